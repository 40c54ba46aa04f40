/*
 * Uploads rows cached in ScoreDatabase on a low-priority daemon thread, one row at a time, in
 * three passes: pending challenge results, then undone scores, then undone achievements. For each
 * row whose column 2 is 0, run() rebuilds a signature from the row's fields and sends the row only
 * when it equals the stored blob; rows that fail the check are marked done without being sent.
 * After each send the worker blocks until onResponse, registered with EventHub as a primary
 * listener, settles the row and sets signaled, or sets aborted on a status of 500 or more. The
 * cursor field is shared, so onResponse acts on the row the worker is waiting on.
 */
package com.wiyun.game;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.ResponseListener;
import com.wiyun.game.crypto.ByteCodec;
import com.wiyun.game.support.RequestHelper;

import java.util.Arrays;

final class CacheCommitter implements ResponseListener, Runnable {
	/**
	 * Set only by the success branches for types 47 and 59; after all passes it makes run()
	 * request the user's info if a player is logged in.
	 */
	private boolean scoreChanged;
	/**
	 * signaled ends the worker's wait for one row and aborted ends the current pass; both are set
	 * under this object's monitor with notify, and each pass's finally block clears them.
	 */
	private boolean signaled;
	private boolean aborted;
	/**
	 * onResponse reads the row id and fail count from this cursor, so run() must not move it until
	 * the reply for that row has arrived.
	 */
	private Cursor cursor;
	
	final void start() {
		Thread thread = new Thread(this);
		thread.setName("Cache Committer");
		thread.setDaemon(true);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	@Override
	public final void onResponse(ApiResponse rsp) {
		// Every case follows one rule: status 500 or higher aborts the pass and leaves the row
		// undone, 404 marks the row done, other failures raise the row's fail count until it
		// reaches 3 and then mark it done, and success marks it done.
		switch (rsp.type) {
		case 47:
			if (rsp.failed) {
				if (rsp.status >= 500) {
					synchronized (this) {
						aborted = true;
						notify();
					}
				} else if (rsp.status == 404) {
					ScoreDatabase.markAchievementDone(cursor.getLong(0));
					synchronized (this) {
						signaled = true;
						notify();
					}
				} else {
					// Column 5 of an achievement row holds its fail count: a count of 2 goes to
					// incrementAchievementFailCount and the row is tried on a later run, while a
					// count of 3 marks the row done.
					int retry = cursor.getInt(5);
					long id = cursor.getLong(0);
					if (retry < 3) {
						ScoreDatabase.incrementAchievementFailCount(id, retry);
					} else {
						ScoreDatabase.markAchievementDone(id);
					}
					synchronized (this) {
						signaled = true;
						notify();
					}
				}
			} else {
				ScoreDatabase.markAchievementDone(cursor.getLong(0));
				this.scoreChanged = true;
				synchronized (this) {
					signaled = true;
					notify();
				}
			}
			break;
		case 18:
			if (rsp.failed) {
				if (rsp.status >= 500) {
					synchronized (this) {
						aborted = true;
						notify();
					}
				} else if (rsp.status == 404) {
					ScoreDatabase.markScoreDone(cursor.getLong(0));
					synchronized (this) {
						signaled = true;
						notify();
					}
				} else {
					int retry = cursor.getInt(7);
					long id = cursor.getLong(0);
					if (retry < 3) {
						ScoreDatabase.incrementScoreFailCount(id, retry);
					} else {
						ScoreDatabase.markScoreDone(id);
					}
					synchronized (this) {
						signaled = true;
						notify();
					}
				}
			} else {
				ScoreDatabase.markScoreDone(cursor.getLong(0));
				synchronized (this) {
					signaled = true;
					notify();
				}
			}
			break;
		case 59:
			// This type has no 404 branch, so every failure below 500 goes through the fail-count
			// rule, read from column 7.
			if (rsp.failed) {
				if (rsp.status >= 500) {
					synchronized (this) {
						aborted = true;
						notify();
					}
				} else {
					int retry = cursor.getInt(7);
					long id = cursor.getLong(0);
					if (retry < 3) {
						ScoreDatabase.incrementPcrFailCount(id, retry);
					} else {
						ScoreDatabase.markPcrDone(id);
					}
					synchronized (this) {
						signaled = true;
						notify();
					}
				}
			} else {
				ScoreDatabase.markPcrDone(cursor.getLong(0));
				this.scoreChanged = true;
				synchronized (this) {
					signaled = true;
					notify();
				}
			}

			break;
		}
	}

	@Override
	public final void run() {
		// The listener is added before any request is sent, so no reply is missed, and it is
		// removed before the database closes at the end.
		ScoreDatabase.open(WiGame.appContext);
		EventHub.getInstance().addPrimaryListener(this);

		ScoreDatabase.deleteDonePcr();
		
		// submit cached PCR
		try {
			cursor = ScoreDatabase.queryPendingChallenges();
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					// A row that is not sent has no reply to wait for.
					boolean sent = false;
					// Rows whose column 2 is not 0 send nothing, so sent stays false and the wait
					// below is skipped.
					if (cursor.getInt(2) == 0) {
						RequestHelper helper = new RequestHelper();
						helper.setDeterministic(true);
						
						String puid = cursor.getString(1);

						boolean verified = false;
						int score = 0;
						int gainedPoints = 0;
						byte[] signature = null;
						byte[] extData = null;
						
						if (!TextUtils.isEmpty(puid)) {
							score = cursor.getInt(3);
							gainedPoints = cursor.getInt(4);
							signature = cursor.getBlob(5);
							extData = cursor.getBlob(6);
							
							byte[] eb = extData;
							StringBuilder sb = new StringBuilder();
							// The signed text is puid:score:points:digest, where digest is
							// Arrays.toString of the extData digest, or empty when extData is
							// null. For example, puid p1, score 120, points 5 and no extData give
							// p1:120:5: and the encrypted UTF-8 digest of that text must equal
							// column 5.
							sb.append(puid).append(':').append(score).append(':').append(gainedPoints)
								.append(':')
								.append(eb == null ? "" : Arrays.toString(ByteCodec.digest(eb)));
							byte[] t = ImageHelper.encryptBytes(helper, ByteCodec.digest(ImageHelper.stringToUtf8Bytes(sb.toString())), "wiyun.db");
							verified = Arrays.equals(signature, t);
						}
						
						if (verified) {
							ApiClient.submitCachedChallengeResult(puid, gainedPoints, score, extData);
							sent = true;
						} else {
							ScoreDatabase.markPcrDone(cursor.getLong(0));
						}
					}
					synchronized (this) {
						// The worker re-checks the flags every 2 seconds until a reply sets one of
						// them; a timeout or interrupt only loops again, so a reply that never
						// comes keeps the worker waiting.
						while (sent && !signaled && !aborted) {
							try {
								wait(2000);
							} catch (InterruptedException e) {
							}
						}
						// Abort skips the rest of this pass; its finally block clears the flags,
						// so the next pass still runs.
						if (aborted) {
							break;
						}
						signaled = false;
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// Any exception ends this pass; the rows not yet reached stay undone for a later run.
			Log.w("GameSdk", "failed to submit all cached PCR");
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			aborted = false;
			signaled = false;
		}
		
		try {
			cursor = ScoreDatabase.queryUndoneScores();
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					boolean sent = false;
					if (cursor.getInt(2) == 0) {
						String puid = cursor.getString(1);
						int score = cursor.getInt(3);
						long gainedCoins = cursor.getLong(4);
						byte[] signature = cursor.getBlob(5);
						byte[] extData = cursor.getBlob(6);
						double lat = cursor.getDouble(8);
						double lng = cursor.getDouble(9);
						
						RequestHelper helper = new RequestHelper();
						helper.setDeterministic(true);
						StringBuilder sb = new StringBuilder();
						// Score rows also sign the coordinates from columns 8 and 9, in the order
						// puid:score:coins:lat:lng:digest.
						sb.append(puid).append(':').append(score).append(':').append(gainedCoins)
								.append(':').append(lat).append(':').append(lng).append(':')
								.append(extData == null ? "" : Arrays.toString(ByteCodec.digest(extData)));
						byte[] t = ImageHelper.encryptBytes(helper, ByteCodec.digest(ImageHelper.stringToUtf8Bytes(sb.toString())), "wiyun.db");
						if (Arrays.equals(signature, t)) {
							ApiClient.submitCachedScore(puid, score, extData, lat, lng);
							sent = true;
						} else {
							ScoreDatabase.markScoreDone(cursor.getLong(0));
						}
					}
					synchronized (this) {
						while (sent && !signaled && !aborted) {
							try {
								wait(2000);
							} catch (InterruptedException e) {
							}
						}
						if (aborted) {
							break;
						}
						signaled = false;
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.w("GameSdk", "failed to submit cached scores");
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			aborted = false;
			signaled = false;
		}
		
		try {
			cursor = ScoreDatabase.queryUndoneAchievements();
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					boolean sent = false;
					if (cursor.getInt(2) == 0) {
						String achId = cursor.getString(1);
						long time = cursor.getLong(3);
						byte[] signature = cursor.getBlob(4);

						RequestHelper helper = new RequestHelper();
						helper.setDeterministic(true);
						StringBuilder sb = new StringBuilder();
						sb.append(achId).append(':').append(time);
						byte[] t = ImageHelper.encryptBytes(helper, ByteCodec.digest(ImageHelper.stringToUtf8Bytes(sb.toString())), "wiyun.db");
						if (Arrays.equals(signature, t)) {
							ApiClient.unlockCachedAchievement(achId);
							sent = true;
						} else {
							ScoreDatabase.markAchievementDone(cursor.getLong(0));
						}
					}
					synchronized (this) {
						while (sent && !signaled && !aborted) {
							try {
								wait(2000);
							} catch (InterruptedException e) {
							}
						}
						if (aborted) {
							break;
						}
						signaled = false;
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.w("GameSdk", "failed to submit cached scores");
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			aborted = false;
			signaled = false;
		}
		
		if (this.scoreChanged && WiGame.isLoggedIn()) {
			ApiClient.getUserInfo(WiGame.getMyId());
		}
		
		EventHub.getInstance().removePrimaryListener(this);
		ScoreDatabase.close();
	}
}
