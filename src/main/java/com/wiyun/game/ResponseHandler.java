/*
 * Receives each parsed API response and updates the shared static state in WiGame, ApiClient and
 * ScoreDatabase in three stages. First, for every type except the login call (type 6), it keeps
 * ApiClient's retry and pending sets in step and reacts to a 401 by dropping the session key and
 * logging in again. Second, a login response either fills in the session and user profile and
 * starts follow-up calls, or reports the failure. Third, while propagate is set, a per-type switch
 * updates user state or forwards the response to WiGame.handler under a success or failure message
 * code.
 */
package com.wiyun.game;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.ResponseListener;
import com.wiyun.game.model.User;
import com.wiyun.game.model.json.Balance;
import com.wiyun.game.model.json.Game;
import com.wiyun.game.model.json.GameDetail;
import com.wiyun.game.model.json.Photo;
import com.wiyun.game.model.json.Player;
import com.wiyun.game.model.json.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own; everything it reads or changes is static on other classes.
 */
final class ResponseHandler implements ResponseListener {
    @Override
    public final void onResponse(ApiResponse response) {
        // When WiGame.initialized is false, the response is dropped entirely, including the
        // message-6 reschedule at the end.
        if (!WiGame.initialized) return;
        if (response.type != 6) {
            if (response.failed) {
                // A 401 clears the session key. If this type is not yet in the retry set, the
                // switch below is skipped (propagate=false) and a new login is started; if it
                // already was a retry, a second 401 ends its retry instead of starting another
                // login.
                if (response.status == 401) {
                    WiGame.setSessionKey(null);
                    if (!ApiClient.isRetrying(response.type)) {
                        response.propagate = false;
                        ApiClient.loginAsUser(WiGame.user.getId());
                    } else {
                        ApiClient.removeFromRetrying(response.type);
                    }
                } else {
                    // Failures other than 401 take the type out of the pending set.
                    ApiClient.removeFromPending(response.type);
                }
            } else {
                // A success clears any retry marker for its type.
                ApiClient.removeFromRetrying(response.type);
            }
        }
        if (response.type == 6) {
            // Cleared first, so the logging-in flag is reset whether the login succeeded or
            // failed.
            WiGame.setLoggingIn(false);

            if (response.failed) {
                // With no session coming, requests held back by a 401 are aborted rather than
                // retried.
                ApiClient.abortUnauthorizedRequests();
                ApiClient.removeFromPending(response.type);
                // A 403 clears the stored login and notifies; a 406 posts 13; any other status
                // posts 2 unless welcome or login messages are suppressed. Every failure also
                // posts 1001.
                if (response.status == 403) {
                    WiGame.clearLogin();
                    WiGame.notifyForbidden();
                } else if (response.status == 406) {
                    WiGame.handler.sendEmptyMessage(13);
                } else if (!WiGame.suppressWelcome && !WiGame.suppressLoginMessages) {
                    WiGame.handler.sendEmptyMessage(2);
                }
                WiGame.handler.sendEmptyMessage(1001);
            } else {
                // On success response.data must be a Game; its session key, id and name feed both
                // the session fields and WiGame.user.
                Game login = (Game) response.data;
                WiGame.setSessionKey(login.getSessionKey());
                WiGame.setMyId(login.getUserId());
                WiGame.setMyName(login.getUserName());
                WiGame.user.setUserId(login.getUserId());
                WiGame.user.setAvatar(login.getAvatarUrl());
                WiGame.user.setUsername(login.getUserName());
                WiGame.user.setPoint(login.getHonor());
                WiGame.user.setAppCount(login.getAppCount());
                WiGame.user.setFriendsCount(login.getFriendCount());
                // Status is forced to 1 here; the next user-info reply (case 19) replaces it with
                // the server's value.
                WiGame.user.setStatus(1);
                WiGame.user.setEmail(login.getEmail());
                WiGame.user.setFemale(login.isFemale());
                WiGame.user.setSignature(login.getSignature());
                WiGame.user.setCoins(login.getCoins());
                WiGame.user.setLastLoginTime(login.getLastLoginTime());
                // Resetting the last-seen counters to 0 means the first case-19 reply after this
                // login compares against zero, so any nonzero pending count can raise the pending
                // toast.
                WiGame.lastAppPendingChallengeCount = 0;
                WiGame.lastPendingFriendCount = 0;
                WiGame.lastUnreadMessageCount = 0;
                WiGame.lastNoticeCount = 0;

                // Stores the current user id as a WebView cookie so web pages loaded for the SDK's
                // domain can see it.
                CookieManager.getInstance().setCookie("http://gamesdk.example", String.format("user_id=%s;domain=%s", WiGame.getCookieUserId(), "gamesdk.example"));
                WiGame.afterLogin();
                // A missing guest parameter gives parseBoolean(null) == false, so it counts as a
                // non-guest login and may post welcome message 1.
                if (!Boolean.parseBoolean(response.getParam("guest")) && !WiGame.suppressWelcome && !WiGame.suppressLoginMessages) {
                    WiGame.handler.sendEmptyMessage(1);
                }
                // Requests held back by a 401 are resent only now that a session key exists; then
                // fresh user info and label are fetched.
                ApiClient.retryUnauthorizedRequests();
                ApiClient.getUserInfo(WiGame.user.getId());
                ApiClient.getLabel();
                ScoreDatabase.resetUid();

                // A cached upload resent above still has its committer waiting for the reply.
                if (!ApiClient.isRetrying(18) && !ApiClient.isRetrying(47) && !ApiClient.isRetrying(59)) {
                    new CacheCommitter().start();
                }
                WiGame.handler.sendEmptyMessage(1000);

                // 5 * 60 * 1000 = 300000 ms, so message 15 fires five minutes after a successful
                // login.
                WiGame.handler.sendEmptyMessageDelayed(15, 5 * 60 * 1000);
            }
            // Set after both outcomes of the login response.
            WiGame.setHideWelcomeBackToast(true);
        }

        // Skipped for a 401 that started a re-login. Cases below that set propagate=false leave it
        // on the response; this method does not read it again.
        if (response.propagate) {
            switch (response.type) {
            case 1:
                // Type 1 with guest=true: response.data is taken as the String to pass to
                // login(..., true).
                if (!response.failed && Boolean.parseBoolean(response.getParam("guest"))) {
                    ApiClient.login((String) response.data, true);
                }
                break;
            case 2:
                if (!response.failed) {
                    String userId = response.getParam("user_id");
                    // Only when the user_id parameter is non-empty and equals the current user's
                    // id does the session end: EXIT is broadcast, the session exits and bound
                    // users are checked again.
                    if (!TextUtils.isEmpty(userId) && WiGame.getMyId().equals(userId)) {
                        Intent intent = new Intent("com.wiyun.game.EXIT");
                        intent.setFlags(0x40000000);
                        WiGame.sendBroadcast(intent);
                        WiGame.exitSession();
                        ApiClient.checkBoundUsers();
                    }
                }
                break;
            case 3:
                // A String in data means no list came back, so boundUsers is only replaced by
                // non-String data.
                if (!response.failed && !(response.data instanceof String)) {
                    WiGame.boundUsers = (ArrayList) response.data;
                }
                break;
            case 4:
                if (!response.failed && !(response.data instanceof String)) {
                    WiGame.boundUsers = (ArrayList) response.data;
                    // The first bound user becomes the current identity, and a login with
                    // getMyId() follows.
                    if (!WiGame.boundUsers.isEmpty()) {
                        User user = (User) WiGame.boundUsers.get(0);
                        WiGame.user.setUsername(user.getName());
                        WiGame.user.setUserId(user.getId());
                        WiGame.user.setAvatar(user.getAvatarUrl());
                        ApiClient.loginAsUser(WiGame.getMyId());
                    }
                }
                // Startup continues even on failure. 1033 is posted when there are no bound users,
                // including when boundUsers was never set and is still null.
                WiGame.boundUsersDone();
                WiGame.continueStartup();
                if (WiGame.boundUsers == null || WiGame.boundUsers.isEmpty()) {
                    WiGame.handler.sendEmptyMessage(1033);
                }
                response.propagate = false;
                break;
            case 7:
                response.propagate = false;
                // lastUserInfoTime is set by a successful case 19, so user info is refetched only
                // when more than 60000 ms have passed; e.g. a fetch 45 s ago skips it, one 90 s
                // ago refetches.
                if (System.currentTimeMillis() - WiGame.lastUserInfoTime > 60000) {
                    ApiClient.getUserInfo(WiGame.getMyId());
                }
                break;
            case 8:
                // Marked answered before parsing. A failed call falls back to remote disabled and
                // offline enabled, and startup continues either way.
                WiGame.configAnswered();
                if (!response.failed) {
                    GameDetail info = (GameDetail) response.data;
                    ModelLookup.users = info.getUsers();
                    ModelLookup.players = info.getPlayers();
                    WiGame.remoteEnabled = info.isRemoteEnabled();
                    WiGame.offlineEnabled = info.isOfflineEnabled();
                    // response.extra holds the raw config text, which parseConfig turns into the
                    // config passed to setConfig.
                    WiGame.setConfig(ImageHelper.parseConfig((String) response.extra));
                } else {
                    WiGame.remoteEnabled = false;
                    WiGame.offlineEnabled = true;
                }
                WiGame.continueStartup();
                break;
            case 9: {
                // Cases 9 to 16 forward the whole response under a pair of codes. For 9 the
                // failure code is the lower one (1017 vs 1018); from 10 on the success code is the
                // lower one, e.g. type 12 gives 1023 on success and 1024 on failure.
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(1017, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(1018, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 10: {
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(1020, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(1019, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 11: {
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(1022, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(1021, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 12: {
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(1024, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(1023, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 13: {
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(1026, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(1025, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 14: {
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(1028, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(1027, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 15: {
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(1030, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(1029, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 16: {
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(1032, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(1031, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 17: {
                // The score record is found by call_id; an unknown call_id makes this case do
                // nothing.
                ScoreRecord record = WiGame.findScoreRecord(response.getParam("call_id"));
                if (record != null) {
                    // done is set only on success, but the record is saved in both branches, so a
                    // failed submission is stored as not done.
                    if (!response.failed) record.done = true;
                    if (!response.failed) {
                        String leaderboardId = response.getParam("leaderboard_id");
                        int score = ImageHelper.parseDecimal(response.getParam("score"));
                        Player player = ModelLookup.findPlayer(leaderboardId);
                        // The local best is kept only for unique leaderboards and only when the
                        // new score beats the stored one; e.g. stored 500 and 650 submitted saves
                        // 650, while 400 leaves 500.
                        if (player != null && player.isUnique() && score > ScoreDatabase.getScore(leaderboardId)) {
                            ScoreDatabase.saveScore(leaderboardId, score);
                        }
                        // 1012 carries the score as arg1, totalCount as arg2 and the leaderboard
                        // id as obj. The notice messages 7 (success) and 8 (failure) are skipped
                        // when score notices are suppressed.
                        Message msg = WiGame.handler.obtainMessage(1012,
                                ImageHelper.parseDecimal(response.getParam("score")),
                                response.totalCount,
                                response.getParam("leaderboard_id"));
                        WiGame.handler.sendMessage(msg);
                        if (!WiGame.suppressScoreNotice) {
                            msg = WiGame.handler.obtainMessage(7, response);
                            WiGame.handler.sendMessage(msg);
                        }
                    } else {
                        if (!WiGame.suppressScoreNotice) {
                            WiGame.handler.sendEmptyMessage(8);
                        }
                    }
                    ScoreDatabase.saveScoreRecord(record);
                }
            }
            break;
            case 19: {
                if (!response.failed) {
                    WiGame.lastUserInfoTime = System.currentTimeMillis();
                    // Only a reply for the current user's id updates WiGame.user; a reply about
                    // another user is still forwarded as 1004.
                    User user = (User) response.data;
                    if (user.getId().equals(WiGame.user.getId())) {
                        WiGame.user.setUsername(user.getName());
                        WiGame.user.setPoint(user.getHonor());
                        WiGame.user.setCoins(user.getCoins());
                        WiGame.user.setAppCount(user.getAppCount());
                        WiGame.user.setStatus(user.getStatus());
                        WiGame.user.setFriendsCount(user.getFriendCount());
                        WiGame.user.setLastLoginTime(user.getLastLoginTime());
                        WiGame.user.setRegisterTime(user.getRegisterTime());
                        WiGame.user.setPendingFriendCount(user.getPendingFriendCount());
                        WiGame.user.setPendingSharingCount(user.getPendingSharingCount());
                        WiGame.user.setUnreadMessageCount(user.getUnreadMessageCount());
                        WiGame.user.setPendingChallengeCount(user.getPendingChallengeCount());
                        WiGame.user.setPendingCurrentChallengeCount(user.getAppPendingChallengeCount());
                        WiGame.user.setNoticeCount(user.getNoticeCount());
                        WiGame.user.setSignature(user.getSignature());
                        WiGame.user.setFemale(user.isFemale());
                        // Here the data must be a UserProfile, since the cast has no check.
                        WiGame.user.setHasUsablePassword(((UserProfile) user).isHasUsablePassword());
                        // The pending toast is considered only when no activity is in the
                        // foreground and at least one count differs from the last seen. The
                        // last-seen counts are updated even when the toast is disabled, so e.g.
                        // friend requests going 0 to 2 are recorded once and a later reply still
                        // at 2 shows nothing.
                        if (WiGame.foregroundActivity == null) {
                            int pendingFriendCount = user.getPendingFriendCount();
                            int pendingChallengeCount = user.getAppPendingChallengeCount();
                            int unreadMessageCount = user.getUnreadMessageCount();
                            int noticeCount = user.getNoticeCount();
                            if (pendingFriendCount != WiGame.lastPendingFriendCount
                                    || pendingChallengeCount != WiGame.lastAppPendingChallengeCount
                                    || unreadMessageCount != WiGame.lastUnreadMessageCount
                                    || noticeCount != WiGame.lastNoticeCount) {
                                WiGame.lastPendingFriendCount = pendingFriendCount;
                                WiGame.lastAppPendingChallengeCount = pendingChallengeCount;
                                WiGame.lastUnreadMessageCount = unreadMessageCount;
                                WiGame.lastNoticeCount = noticeCount;
                                if (!WiGame.pendingToastDisabled) {
                                    WiGame.showPendingToast(WiGame.context);
                                }
                            }
                        }

                        // Null avatar URLs count as "", so null versus "" is no change. On a real
                        // change the cached image stored under appendUrl("p_", id) is deleted so
                        // the new avatar is loaded.
                        String newAvatarUrl = user.getAvatarUrl() == null ? "" : user.getAvatarUrl();
                        String avatarUrl = WiGame.user.getAvatarUrl() == null ? "" : WiGame.user.getAvatarUrl();
                        if (!avatarUrl.equals(newAvatarUrl)) {
                            WiGame.user.setAvatar(newAvatarUrl);
                            String id = WiGame.user.getId();
                            WiGame.imageCache.deleteCachedImage(ImageHelper.appendUrl("p_", id));
                        }
                        WiGame.userInfoChanged();
                    }
                    // 1004 is sent for every successful reply, whichever user it describes; 1005
                    // on failure.
                    Message msg = Message.obtain(WiGame.handler, 1004, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain(WiGame.handler, 1005, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 22: {
                if (!response.failed) {
                    String nick = response.getParam("username");
                    // The username is replaced only when the username parameter is non-empty.
                    if (!TextUtils.isEmpty(nick)) {
                        WiGame.user.setUsername(nick);
                        WiGame.setMyName(nick);
                    }
                }
            }
            break;
            case 23: {
                if (!response.failed) {
                    // response.data is the new avatar URL. The cached avatar is deleted even when
                    // getCurrentUser() returns null.
                    UserProfile user = WiGame.getCurrentUser();
                    if (user != null) {
                        user.setAvatar((String) response.data);
                    }
                    WiGame.imageCache.deleteCachedImage(ImageHelper.appendUrl("p_", WiGame.getMyId()));
                }
            }
            break;
            case 26: {
                if (!response.failed) {
                    Message msg = Message.obtain(WiGame.handler, 1051, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain(WiGame.handler, 1052, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 28: {
                if (!response.failed) {
                    Message msg = Message.obtain(WiGame.handler, 1006, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain(WiGame.handler, 1007, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 30: {
                if (!response.failed) {
                    // Unlike most cases, only the user_id parameter is sent, not the response.
                    Message msg = Message.obtain(WiGame.handler, 1008, response.getParam("user_id"));
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain(WiGame.handler, 1009, response.getParam("user_id"));
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 31: {
                if (!response.failed) {
                    ApiClient.getUserInfo(WiGame.getMyId());
                }
            }
            break;
            case 43: {
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(1034, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(1035, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 46: {
                // done is set only on success, and user info is refreshed only while logged in.
                // The record is saved whatever the outcome and then taken out of
                // pendingAchievements.
                AchievementRecord achievement = WiGame.findAchievement(response.getParam("achievement_id"));
                if (!response.failed && achievement != null) {
                    achievement.done = true;
                    if (WiGame.isLoggedIn()) {
                        ApiClient.getUserInfo(WiGame.getMyId());
                    }
                }
                if (achievement != null) {
                    ScoreDatabase.saveAchievement(achievement);
                }
                response.propagate = false;
                if (WiGame.pendingAchievements != null) {
                    WiGame.pendingAchievements.remove(achievement);
                }
            }
            break;
            case 56: {
                if (!response.failed) {
                    if (WiGame.isLoggedIn()) {
                        ApiClient.getUserInfo(WiGame.getMyId());
                    }
                }
            }
            break;
            case 58: {
                // On failure 5 is posted and the pending challenge is saved locally; on success 4
                // is posted and user info is refreshed if logged in. Both paths then post 1013
                // with the challenge and call challengeResultDone.
                if (response.failed) {
                    WiGame.handler.sendEmptyMessage(5);
                    ScoreDatabase.saveChallenge(WiGame.pendingChallenge);
                } else {
                    WiGame.handler.sendEmptyMessage(4);
                    if (WiGame.isLoggedIn()) {
                        ApiClient.getUserInfo(WiGame.getMyId());
                    }
                }
                Message msg = Message.obtain(WiGame.handler, 1013, WiGame.pendingChallenge);
                WiGame.handler.sendMessage(msg);
                response.propagate = false;
                WiGame.challengeResultDone();
            }
            break;
            case 79: {
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(1043, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(1042, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 81: {
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(1056, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(1057, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 82: {
                if (!response.failed) {
                    // The coin balance arrives in totalCount, not in data.
                    WiGame.user.setCoins(response.totalCount);
                }
            }
            break;
            case 90: {
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(10115, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(10116, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 93: {
                if (!response.failed) {
                    // Each Photo in the list is posted on its own: accepted ones as 10112, the
                    // rest as 1011.
                    for (Photo fr : (List<Photo>) response.data) {
                        if (fr.isAccepted()) {
                            Message msg = WiGame.handler.obtainMessage(10112, fr);
                            WiGame.handler.sendMessage(msg);
                        } else {
                            Message msg = WiGame.handler.obtainMessage(1011, fr);
                            WiGame.handler.sendMessage(msg);
                        }
                    }
                }
            }
            break;
            case 95: {
                if (response.failed) {
                    Message msg = WiGame.handler.obtainMessage(10114, response);
                    WiGame.handler.sendMessage(msg);
                } else {
                    Message msg = WiGame.handler.obtainMessage(10113, response);
                    WiGame.handler.sendMessage(msg);
                }
            }
            break;
            case 97: {
                if (!response.failed) {
                    // The list is created on first use and then refilled in place, so holders of
                    // the existing list see the new channels.
                    if (WiGame.snsChannels == null) {
                        WiGame.snsChannels = new ArrayList<>();
                    }
                    WiGame.snsChannels.clear();
                    WiGame.snsChannels.addAll((ArrayList) response.data);
                }
            }
            break;
            case 100: {
                if (!response.failed) {
                    Balance u = (Balance) response.data;
                    // Only non-empty values overwrite the stored upgrade version and URL; empty
                    // ones keep the previous values.
                    if (!TextUtils.isEmpty(u.version)) {
                        WiGame.upgradeVersion = u.version;
                    }
                    if (!TextUtils.isEmpty(u.url)) {
                        WiGame.upgradeUrl = u.url;
                    }
                }
                response.propagate = false;
            }
            break;
            default:
                break;
            }
        }

        // Any successful response, of any type and even with propagate off, removes pending
        // message 6 and reposts it 1200000 ms (20 minutes) later. So 6 only fires after 20 minutes
        // without a successful response.
        if (!response.failed) {
            WiGame.handler.removeMessages(6);
            WiGame.handler.sendEmptyMessageDelayed(6, 1200000L);
        }
    }
}
