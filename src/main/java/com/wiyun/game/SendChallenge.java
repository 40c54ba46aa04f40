package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.model.json.GameDefinition;
import com.wiyun.game.model.json.UserProfile;
import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a challenge of the game, a score with a bet, to players picked from
 * three tabs: the closest competitors, the players around me, my friends.
 * Extras: challenge_definition_id, leaderboard_id, score, blob, message.
 */
public class SendChallenge extends Activity implements EventListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * 1 competitors, 2 players around me, 3 friends, as set in onClick.
	 */
	int tabMode = 1;
	final List competitors = new ArrayList();
	final List neighbors = new ArrayList();
	final List friends = new ArrayList();
	/**
	 * The server's total of neighbours; "load more" fetches pages while fewer rows than this are
	 * held.
	 */
	int neighborTotal;
	/**
	 * Keyed by user id, so a second tap deselects and submit can join the keys.
	 */
	final Map selectedUsers = new HashMap();
	/**
	 * Portraits by key; kept for the life of the screen.
	 */
	final Map portraitCache = new HashMap();
	View progressLayout;
	ViewGroup progressView;
	long userInfoRequest;
	TextView challengeNameView;
	TextView scoreAndBetView;
	GameDefinition bidConfig;
	int score;
	int bid;
	private String definitionId;
	private String leaderboardId;
	private String message;
	private byte[] blob;
	/**
	 * Call id of the competitor request, so only its type-27 answer is taken.
	 */
	private long competitorRequest;
	private boolean neighborsLoaded;
	private boolean friendsLoaded;
	private SendChallengeAdapter adapter;
	private ImageDownloadedReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceLookup.findLayoutId("wy_activity_send_challenge"));
		Intent i = getIntent();
		definitionId = i.getStringExtra("challenge_definition_id");
		leaderboardId = i.getStringExtra("leaderboard_id");
		score = i.getIntExtra("score", 0);
		blob = i.getByteArrayExtra("blob");
		message = i.getStringExtra("message");
		progressLayout = findViewById(ResourceLookup.findViewId("wy_ll_progress_panel"));
		progressView = (ViewGroup) findViewById(ResourceLookup.findViewId("wy_ll_main_panel"));
		challengeNameView = (TextView) findViewById(ResourceLookup.findViewId("wy_tv_name"));
		scoreAndBetView = (TextView) findViewById(ResourceLookup.findViewId("wy_tv_hint"));
		for (String id : new String[] { "wy_button", "wy_button2", "wy_button3", "wy_b_bet", "wy_b_submit", "wy_b_cancel" }) {
			findViewById(ResourceLookup.findViewId(id)).setOnClickListener(this);
		}
		ListView list = (ListView) findViewById(ResourceLookup.findViewId("wy_list"));
		adapter = new SendChallengeAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		receiver = new ImageDownloadedReceiver(this);
		// Unregistered in onDestroy; each register needs exactly one unregister.
		registerReceiver(receiver, new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED"));
		// Removed in onDestroy, or answers keep reaching a finished screen.
		EventHub.getInstance().addSecondaryListener(this);
		// The progress panel blocks input until the first answers arrive.
		progressLayout.setVisibility(View.VISIBLE);
		ImageHelper.disableViews(progressView);
		ApiClient.getChallengeDefinition(definitionId);
		// Asks for competitors near this score; the call id is kept so other screens' answers are
		// skipped.
		competitorRequest = ApiClient.getBestCompetitor(leaderboardId, score);
	}

	@Override
	protected void onDestroy() {
		EventHub.getInstance().removeSecondaryListener(this);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** 1 friend, 2 help text, 3 neighbour, 4 competitor, 5 "load more". */
	int getItemType(int position) {
		switch (tabMode) {
		case 1:
			// With no competitors every position is the help text, so the list should hold a
			// single row.
			return competitors.isEmpty() ? 2 : 4;
		case 2:
			// Positions past the loaded neighbours are the "load more" row; tab 2 never shows help
			// text.
			return position < neighbors.size() ? 3 : 5;
		default:
			// Tab 3, and any other mode, shows friends.
			return friends.isEmpty() ? 2 : 1;
		}
	}

	Object getItem(int position) {
		switch (getItemType(position)) {
		case 4:
			return competitors.get(position);
		case 3:
			return neighbors.get(position);
		case 1:
			return friends.get(position);
		case 2:
			// Tab 1 says no competitor; the only other way to get here is an empty friends tab.
			return getString(ResourceLookup.findStringId(tabMode == 1 ? "wy_label_no_competitor" : "wy_label_no_friend"));
		default:
			return null;
		}
	}

	void updateView() {
		adapter.notifyDataSetChanged();
	}

	void refreshImages() {
		adapter.notifyDataSetChanged();
	}

	private void loadNeighbors(int offset) {
		progressLayout.setVisibility(View.VISIBLE);
		ImageHelper.disableViews(progressView);
		// Pages of 25, starting at the number of rows already held.
		ApiClient.getNeighbors(WiGame.getLatitude(), WiGame.getLongitude(), offset, 25);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceLookup.findViewId("wy_button")) {
			tabMode = 1;
		} else if (id == ResourceLookup.findViewId("wy_button2")) {
			tabMode = 2;
			// Loaded only on the first visit; later visits reuse the rows.
			if (!neighborsLoaded) {
				neighborsLoaded = true;
				loadNeighbors(0);
			}
		} else if (id == ResourceLookup.findViewId("wy_button3")) {
			tabMode = 3;
			if (!friendsLoaded) {
				friendsLoaded = true;
				progressLayout.setVisibility(View.VISIBLE);
				ImageHelper.disableViews(progressView);
				// Only the first 100 friends, with no "load more" row.
				ApiClient.getFriends(WiGame.getMyId(), 0, 100);
			}
		} else if (id == ResourceLookup.findViewId("wy_b_bet")) {
			// The picker opens only after the challenge definition has given the point range.
			if (bidConfig != null) {
				Intent i = new Intent(this, BidPicker.class);
				i.putExtra("min", bidConfig.getMinPoint());
				i.putExtra("max", bidConfig.getMaxPoint());
				i.putExtra("init", bid);
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(i, 1);
			}
		} else if (id == ResourceLookup.findViewId("wy_b_submit")) {
			// At least one player must be picked before anything is sent.
			if (selectedUsers.isEmpty()) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_select_players"), Toast.LENGTH_SHORT).show();
				return;
			}
			progressLayout.setVisibility(View.VISIBLE);
			ImageHelper.disableViews(progressView);
			// Ids are joined with commas, e.g. "a1,b2"; HashMap order is not fixed.
			ApiClient.sendChallenge(definitionId, message, TextUtils.join(",", selectedUsers.keySet()), score, bid, blob);
		} else if (id == ResourceLookup.findViewId("wy_b_cancel")) {
			finish();
		}
		// Refreshes after every click, so switching tabs redraws the list.
		updateView();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int type = getItemType(position);
		if (type == 5) {
			// Example: 25 of 60 held, so the next page starts at offset 25; once all 60 are held,
			// taps do nothing.
			if (neighbors.size() < neighborTotal) {
				loadNeighbors(neighbors.size());
			}
		} else if (type != 2) {
			UserProfile user = (UserProfile) getItem(position);
			// remove gives null when the user was not picked, so the tap toggles the pick.
			if (selectedUsers.remove(user.getId()) == null) {
				selectedUsers.put(user.getId(), user);
			}
			updateView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 0 when the picker returns no value.
			bid = data.getIntExtra("value", 0);
			// Run directly, because onActivityResult is already on the main thread.
			new SendChallengeLabelRunnable(this).run();
		}
	}

	/** Adds a reply's rows on the main thread, where the list reads them, then refreshes. */
	private void addRows(final List rows, final Object data, final Runnable refresh) {
		runOnUiThread(new Runnable() {
			public void run() {
				rows.addAll((List) data);
				refresh.run();
			}
		});
	}

	public void onEvent(ApiResponse response) {
		switch (response.type) {
		case 55:
			if (response.failed) {
				// A failed definition closes the screen, since there is nothing to bet on.
				runOnUiThread(new SendChallengeFinishRunnable(this, response));
			} else {
				bidConfig = (GameDefinition) response.data;
				// The bet starts at the lowest allowed point.
				bid = bidConfig.getMinPoint();
				runOnUiThread(new SendChallengeLabelRunnable(this));
			}
			break;
		case 27:
			if (response.callId == competitorRequest) {
				if (response.failed) {
					// A competitor failure only toasts; the other tabs still work.
					runOnUiThread(new SendChallengeToastRunnable(this, response));
				} else {
					addRows(competitors, response.data, new SendChallengeRefreshRunnable(this));
				}
			}
			break;
		case 26:
			if (response.failed) {
				runOnUiThread(new SendChallengeFinishRunnable(this, response));
			} else {
				// The total comes with each page and drives the "load more" check.
				neighborTotal = response.totalCount;
				addRows(neighbors, response.data, new SendChallengeRefreshRunnable(this));
			}
			break;
		case 28:
			if (response.failed) {
				runOnUiThread(new SendChallengeFinishRunnable(this, response));
			} else {
				addRows(friends, response.data, new SendChallengeRefreshRunnable(this));
			}
			break;
		case 19:
			if (response.callId == userInfoRequest) {
				// Hides progress only for this screen's own user-info call.
				runOnUiThread(new SendChallengeHideRunnable(this));
			}
			break;
		case 56:
			if (response.failed) {
				runOnUiThread(new SendChallengeErrorRunnable(this, response));
			} else {
				// The data is replaced with the success text, so the finish runnable shows that
				// text and not the server's data.
				response.data = getString(ResourceLookup.findStringId("wy_toast_challenge_sent"));
				runOnUiThread(new SendChallengeFinishRunnable(this, response));
			}
			break;
		default:
			break;
		}
	}
}
