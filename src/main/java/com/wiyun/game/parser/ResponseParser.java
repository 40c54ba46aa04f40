/*
 * Converts the body of a server reply into a typed result stored on the ApiResponse passed in.
 * parseResponse is the entry point. It treats any status of 300 or more as failed and keeps the
 * raw body as data. Otherwise it picks a parser by the numeric type, and at the end it rewrites
 * data for every failed response into a message. The private helpers all go through parseJson and
 * write totalCount, extra, appPoint or data on that same ApiResponse, returning nothing, so the
 * caller reads every result from the object after the call.
 */
package com.wiyun.game.parser;

import android.text.TextUtils;

import com.wiyun.game.ResourceLookup;
import com.wiyun.game.model.json.Album;
import com.wiyun.game.model.json.AuthInfo;
import com.wiyun.game.model.json.Balance;
import com.wiyun.game.model.json.Badge;
import com.wiyun.game.model.json.Banner;
import com.wiyun.game.model.json.ChallengeBundle;
import com.wiyun.game.model.json.ChallengeResult;
import com.wiyun.game.model.json.ChatMessage;
import com.wiyun.game.model.json.Conversation;
import com.wiyun.game.model.json.AppDetail;
import com.wiyun.game.model.json.DlcItem;
import com.wiyun.game.model.json.Friend;
import com.wiyun.game.model.json.Game;
import com.wiyun.game.model.json.GameDefinition;
import com.wiyun.game.model.json.GameDetail;
import com.wiyun.game.model.json.GameUpdateInfo;
import com.wiyun.game.model.json.Gift;
import com.wiyun.game.model.json.Message2;
import com.wiyun.game.model.json.Message3;
import com.wiyun.game.model.json.Notice;
import com.wiyun.game.model.json.Pack;
import com.wiyun.game.model.json.Photo;
import com.wiyun.game.model.json.Player;
import com.wiyun.game.model.json.Prize;
import com.wiyun.game.model.json.RankedScore;
import com.wiyun.game.model.json.ResultBundle;
import com.wiyun.game.model.json.ShopItem;
import com.wiyun.game.model.json.Topic;
import com.wiyun.game.model.json.UserInfo;
import com.wiyun.game.model.json.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a response body into apiResponse.data according to apiResponse.type. The list
 * parsers skip entries whose model factory returns null. An entry that is not a JSON object makes
 * getJSONObject throw, which abandons the whole parse. A missing "total_count" gives totalCount 0,
 * and a missing "items" gives an empty list rather than an error.
 */
public class ResponseParser {
    /**
     * Serves type 29 and builds ChatMessage entries; totalCount comes from the reply's own count,
     * not the list size, so a page of 20 entries out of 300 gives totalCount 300 and a 20-element
     * list.
     */
    private static void parseAchievementPage(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<ChatMessage> data = new ArrayList<ChatMessage>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final ChatMessage fromJson = ChatMessage.fromJson(items.getJSONObject(i));
                if (fromJson != null) {
                    data.add(fromJson);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves types 10, 11 and 12. Each kept score gets a 1-based rank from its array position
     * counted before skipping, so if index 1 yields null, the scores at indexes 0 and 2 get ranks
     * 1 and 3 and rank 2 goes unused.
     */
    private static void parseRankings(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final ArrayList<RankedScore> data = new ArrayList<RankedScore>();
        final JSONArray items = json.optJSONArray("items");
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final RankedScore fromJson = RankedScore.fromJson(items.getJSONObject(i));
                if (fromJson != null) {
                    fromJson.setRank(i + 1);
                    data.add(fromJson);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 9, building Player objects with parseLeaderboard; total_count is not read.
     */
    private static void parseCategories(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        final ArrayList<Player> data = new ArrayList<Player>();
        final JSONArray items = json.optJSONArray("items");
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Player parseLeaderboard = Player.parseLeaderboard(items.getJSONObject(i));
                if (parseLeaderboard != null) {
                    data.add(parseLeaderboard);
                }
            }
        }
        // An empty result, from a missing or empty array or from every entry yielding null, counts
        // as failure. The status is below 300 here, so parseResponse later swaps this server error
        // text for the body's "msg" value, which is "" when that key is absent.
        if (data.isEmpty()) {
            apiResponse.failed = true;
            apiResponse.data = ResourceLookup.getString("wy_toast_server_error");
        }
        else {
            apiResponse.data = data;
        }
    }
    
    // A bare JSON array is wrapped so that it can be read through the "items" key.
    private static JSONObject parseJson(final String s) throws JSONException {
        // Only the first character is checked, so a body with whitespace before "[" reaches the
        // JSONObject constructor and throws JSONException. Example: [{"id":1}] becomes
        // {"items":[{"id":1}]}, so a helper finds one item and reads totalCount 0.
        if (s.startsWith("[")) {
            return new JSONObject("{\"items\":" + s + "}");
        }
        return new JSONObject(s);
    }
    
    /**
     * JSON errors and any other exception raised while parsing are caught and only set failed; the
     * block after the catches then decides what data holds for a failed response.
     */
    public static void parseResponse(final String s, final ApiResponse apiResponse) {
        try {
            try {
                // A status of 300 or more skips parsing and keeps the body as data so the failure
                // step can pull "msg" from it: a 404 with {"msg":"not found"} ends with data "not
                // found", while a 500 ends with the server error string.
                if (apiResponse.status >= 300) {
                    apiResponse.data = s;
                    apiResponse.failed = true;
                }
                else {
                    // Types not listed fall to default and leave data and failed untouched, so the
                    // caller sees whatever the object held before.
                    switch (apiResponse.type) {
                        case 1:
                            // optString gives "" when user_id is missing, which the emptiness test
                            // turns into a failure.
                            apiResponse.data = parseJson(s).optString("user_id");
                            if (TextUtils.isEmpty((String) apiResponse.data)) {
                                apiResponse.failed = true;
                            }
                            break;
                        case 3:
                        case 4: {
                            final JSONObject json = parseJson(s);
                            // A true "new" flag returns the username string, defaulting to "", so
                            // data is a String in that case and a list of UserProfile otherwise.
                            if (json.optBoolean("new")) {
                                apiResponse.data = json.optString("username", "");
                                break;
                            }
                            final ArrayList<UserProfile> data = new ArrayList<UserProfile>();
                            final JSONArray items = json.optJSONArray("items");
                            if (items != null) {
                                for (int length = items.length(), i = 0; i < length; ++i) {
                                    final UserProfile fromJson = UserProfile.fromJson(items.getJSONObject(i));
                                    if (fromJson != null) {
                                        data.add(fromJson);
                                    }
                                }
                            }
                            // An empty profile list is reported as "" rather than as an empty
                            // list, and is not marked failed.
                            if (data.isEmpty()) {
                                apiResponse.data = "";
                                break;
                            }
                            apiResponse.data = data;
                            break;
                        }
                        case 5:
                            // When a model factory returns null here, failed is set and data stays
                            // null, so the failure step substitutes the server error string.
                            apiResponse.data = UserProfile.fromJson(parseJson(s));
                            if (apiResponse.data == null) {
                                apiResponse.failed = true;
                            }
                            break;
                        case 6:
                            apiResponse.data = Game.fromJson(parseJson(s));
                            if (apiResponse.data == null) {
                                apiResponse.failed = true;
                            }
                            break;
                        case 8:
                            apiResponse.data = GameDetail.fromJson(parseJson(s));
                            // The raw body is kept in extra beside the parsed detail, even when
                            // the detail is null.
                            apiResponse.extra = s;
                            if (apiResponse.data == null) {
                                apiResponse.failed = true;
                            }
                            break;
                        case 9:
                            parseCategories(s, apiResponse);
                            break;
                        case 10:
                        case 11:
                        case 12:
                            parseRankings(s, apiResponse);
                            break;
                        case 13:
                            // A null score leaves data null without setting failed; types 87, 89
                            // and 100 behave the same way.
                            apiResponse.data = RankedScore.fromJson(parseJson(s));
                            break;
                        case 17:
                            // The rank number is returned through totalCount, not data; a missing
                            // "rank" gives 0.
                            apiResponse.totalCount = parseJson(s).optInt("rank");
                            break;
                        case 19:
                            // Type 19 is parsed exactly as type 5 is.
                            apiResponse.data = UserProfile.fromJson(parseJson(s));
                            if (apiResponse.data == null) {
                                apiResponse.failed = true;
                            }
                            break;
                        case 23:
                            // String lookups like this give "" for a missing key and do not set
                            // failed.
                            apiResponse.data = parseJson(s).optString("avatar");
                            break;
                        case 26:
                            parseUserListPage(s, apiResponse);
                            break;
                        case 27:
                            parseUserList(s, apiResponse);
                            break;
                        case 28:
                            parseUserArray(s, apiResponse);
                            break;
                        case 29:
                            parseAchievementPage(s, apiResponse);
                            break;
                        case 36:
                        case 77:
                            parseBadgeList(s, apiResponse);
                            break;
                        case 37:
                            parseFirstBadge(s, apiResponse);
                            break;
                        case 38:
                            parseGifts(s, apiResponse);
                            break;
                        case 43:
                        case 44:
                            parseRewards(s, apiResponse);
                            break;
                        case 45:
                            parseVideos(s, apiResponse);
                            break;
                        case 48:
                            parseBanners(s, apiResponse);
                            break;
                        case 50:
                            parsePacks(s, apiResponse);
                            break;
                        case 52:
                            parseReviews(s, apiResponse);
                            break;
                        case 53:
                            parseFriends(s, apiResponse);
                            break;
                        case 54:
                            parseOrderWithItems(s, apiResponse);
                            break;
                        case 55:
                            apiResponse.data = GameDefinition.parseDetailed(parseJson(s));
                            if (apiResponse.data == null) {
                                apiResponse.failed = true;
                            }
                            break;
                        case 62:
                            parseNotices(s, apiResponse);
                            break;
                        case 64:
                            parseTopicWithItems(s, apiResponse);
                            break;
                        case 68:
                            parseUsersWithPoints(s, apiResponse);
                            break;
                        case 69:
                            parseUserInfoList(s, apiResponse);
                            break;
                        case 70:
                            parseComments(s, apiResponse);
                            break;
                        case 71:
                            parseLeaderboards(s, apiResponse);
                            break;
                        case 73:
                            apiResponse.data = Message3.parseMessage(parseJson(s));
                            if (apiResponse.data == null) {
                                apiResponse.failed = true;
                            }
                            break;
                        case 74:
                            parseAlbums(s, apiResponse);
                            break;
                        case 76:
                            apiResponse.data = GameUpdateInfo.fromJson(parseJson(s));
                            if (apiResponse.data == null) {
                                apiResponse.failed = true;
                            }
                            break;
                        case 78:
                            apiResponse.data = AppDetail.parseAppDetail(parseJson(s));
                            if (apiResponse.data == null) {
                                apiResponse.failed = true;
                            }
                            break;
                        case 82:
                            apiResponse.data = parseJson(s).optString("order_id");
                            break;
                        case 83:
                        case 84:
                        case 85:
                            // Types 83, 84 and 85 are handled identically, each returning the
                            // "redirect_url" string.
                            apiResponse.data = parseJson(s).optString("redirect_url");
                            break;
                        case 86:
                            parseMessages(s, apiResponse);
                            break;
                        case 87:
                            apiResponse.data = Message2.fromJson(parseJson(s));
                            break;
                        case 88:
                            parseTags(s, apiResponse);
                            break;
                        case 89:
                            apiResponse.data = DlcItem.fromJson(parseJson(s));
                            break;
                        case 90:
                            parseFeeds(s, apiResponse);
                            break;
                        case 91: {
                            final JSONObject json = parseJson(s);
                            // Only the first transaction id is used, read as a string. With a
                            // missing or empty array, data keeps its earlier value, while extra
                            // still receives the "restore" flag as a Boolean, false when absent.
                            final JSONArray transactionIds = json.optJSONArray("transaction_id");
                            if (transactionIds != null && transactionIds.length() > 0) {
                                apiResponse.data = transactionIds.optString(0);
                            }
                            apiResponse.extra = json.optBoolean("restore");
                            break;
                        }
                        case 93:
                        case 94:
                            parsePhotos(s, apiResponse);
                            break;
                        case 97:
                            parseBookmarks(s, apiResponse);
                            break;
                        case 98:
                            // The body is passed through unparsed, so this type succeeds even when
                            // the body is not JSON.
                            apiResponse.data = s;
                            break;
                        case 99:
                            // Type 99 reads "msg" on success too, the same key the failure step
                            // reads.
                            apiResponse.data = parseJson(s).optString("msg");
                            break;
                        case 100:
                            apiResponse.data = Balance.parseBalance(parseJson(s));
                            break;
                        default:
                            break;
                    }
                }
            }
            catch (JSONException ex) {
                // Both catches only set failed. A helper's earlier writes stay in place, such as a
                // totalCount stored before a non-object entry made getJSONObject throw; data is
                // then not assigned by that helper.
                apiResponse.failed = true;
            }
        }
        catch (Exception ex) {
            apiResponse.failed = true;
        }
        // The failure step keys on data. Non-null data with any status except 500 is replaced by
        // the body's "msg" string, or by "" when that key is missing. If the body cannot be
        // parsed, the empty catch leaves data as it was, such as the raw body of a 404. Null data,
        // or status 500, gives the server error string.
        if (apiResponse.failed) {
            if (apiResponse.data != null && apiResponse.status != 500) {
                try {
                    apiResponse.data = parseJson(s).optString("msg");
                }
                catch (JSONException ex) {
                }
            }
            else {
                apiResponse.data = ResourceLookup.getString("wy_toast_server_error");
            }
        }
    }
    
    /**
     * Serves type 90, building DlcItem entries, the model type 89 returns singly, and reads
     * total_count.
     */
    private static void parseFeeds(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<DlcItem> data = new ArrayList<DlcItem>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final DlcItem item = DlcItem.fromJson(items.getJSONObject(i));
                if (item != null) {
                    data.add(item);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves types 93 and 94; total_count is not read, so totalCount keeps its prior value.
     */
    private static void parsePhotos(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONArray items = parseJson(s).optJSONArray("items");
        final ArrayList<Photo> data = new ArrayList<Photo>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Photo photo = Photo.fromJson(items.getJSONObject(i));
                if (photo != null) {
                    data.add(photo);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 97, building AuthInfo entries; like parsePhotos, it leaves totalCount untouched.
     */
    private static void parseBookmarks(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONArray items = parseJson(s).optJSONArray("items");
        final ArrayList<AuthInfo> data = new ArrayList<AuthInfo>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final AuthInfo fromJson = AuthInfo.fromJson(items.getJSONObject(i));
                if (fromJson != null) {
                    data.add(fromJson);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 88; entries come from Prize.parsePrize, and totalCount is not set.
     */
    private static void parseTags(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONArray items = parseJson(s).optJSONArray("items");
        final ArrayList<Prize> data = new ArrayList<Prize>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Prize parsePrize = Prize.parsePrize(items.getJSONObject(i));
                if (parsePrize != null) {
                    data.add(parsePrize);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 86. Besides the count, it stores the "items_sig" string in extra ("" when
     * absent) before reading the list, so extra is set even if an entry later throws.
     */
    private static void parseMessages(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        apiResponse.extra = json.optString("items_sig");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<Message2> data = new ArrayList<Message2>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Message2 message = Message2.fromJson(items.getJSONObject(i));
                if (message != null) {
                    data.add(message);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 27 and returns profiles without any count, whereas type 26 uses
     * parseUserListPage, which also reads total_count.
     */
    private static void parseUserList(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONArray items = parseJson(s).optJSONArray("items");
        final ArrayList<UserProfile> data = new ArrayList<UserProfile>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final UserProfile fromJson = UserProfile.fromJson(items.getJSONObject(i));
                if (fromJson != null) {
                    data.add(fromJson);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 37 and keeps only the first entry that yields a Badge, stopping the scan there.
     * When none does, data is never assigned, and totalCount is not read.
     */
    private static void parseFirstBadge(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONArray items = parseJson(s).optJSONArray("items");
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Badge badge = Badge.fromJson(items.getJSONObject(i));
                if (badge != null) {
                    apiResponse.data = badge;
                    break;
                }
            }
        }
    }
    
    /**
     * Serves type 74 with Album entries and total_count.
     */
    private static void parseAlbums(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<Album> data = new ArrayList<Album>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Album album = Album.fromJson(items.getJSONObject(i));
                if (album != null) {
                    data.add(album);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 71, building Message3 entries with parseMessage, the factory type 73 applies to
     * a single object, and reads total_count.
     */
    private static void parseLeaderboards(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<Message3> data = new ArrayList<Message3>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Message3 message = Message3.parseMessage(items.getJSONObject(i));
                if (message != null) {
                    data.add(message);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 70 with Conversation entries and total_count.
     */
    private static void parseComments(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<Conversation> data = new ArrayList<Conversation>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Conversation fromJson = Conversation.fromJson(items.getJSONObject(i));
                if (fromJson != null) {
                    data.add(fromJson);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 69, producing UserProfile entries with total_count, the same result shape
     * parseUserListPage gives type 26.
     */
    private static void parseUserInfoList(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<UserProfile> data = new ArrayList<UserProfile>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final UserProfile fromJson = UserProfile.fromJson(items.getJSONObject(i));
                if (fromJson != null) {
                    data.add(fromJson);
                }
            }
        }
        apiResponse.data = data;
    }
    
    private static void parseUsersWithPoints(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        // app_point is copied into appPoint, 0 when absent, before the list is read, so it
        // survives a failure inside the loop.
        apiResponse.appPoint = json.optInt("app_point");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<UserProfile> data = new ArrayList<UserProfile>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final UserProfile fromJson = UserProfile.fromJson(items.getJSONObject(i));
                if (fromJson != null) {
                    data.add(fromJson);
                }
            }
        }
        apiResponse.data = data;
    }
    
    // The "topic" object, if present, comes first, followed by the items.
    private static void parseTopicWithItems(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        final ArrayList<Topic> data = new ArrayList<Topic>();
        final JSONObject topicJson = json.optJSONObject("topic");
        // A topic that yields null is dropped, so the first element is then an item rather than
        // the topic; the list is empty when neither the topic nor any item produces an object.
        if (topicJson != null) {
            final Topic topic = Topic.fromJson(topicJson);
            if (topic != null) {
                data.add(topic);
            }
        }
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Topic item = Topic.fromJson(items.getJSONObject(i));
                if (item != null) {
                    data.add(item);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 62 with Notice entries and total_count.
     */
    private static void parseNotices(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final ArrayList<Notice> data = new ArrayList<Notice>();
        final JSONArray items = json.optJSONArray("items");
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Notice notice = Notice.fromJson(items.getJSONObject(i));
                if (notice != null) {
                    data.add(notice);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 54. The top-level object itself builds the ResultBundle, and each parsed item is
     * attached through addEntry, so data is one bundle rather than a list. If the bundle cannot be
     * built, the items are never read, data becomes null and failed is set, which ends with the
     * server error string.
     */
    private static void parseOrderWithItems(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        final ResultBundle fromJson = ResultBundle.fromJson(json);
        if (fromJson != null) {
            final JSONArray items = json.optJSONArray("items");
            if (items != null) {
                for (int length = items.length(), i = 0; i < length; ++i) {
                    final ChallengeResult entry = ChallengeResult.parseFull(items.getJSONObject(i));
                    if (entry != null) {
                        fromJson.addEntry(entry);
                    }
                }
            }
        }
        apiResponse.data = fromJson;
        if (apiResponse.data == null) {
            apiResponse.failed = true;
        }
    }
    
    /**
     * Serves type 53 with Friend entries and total_count.
     */
    private static void parseFriends(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<Friend> data = new ArrayList<Friend>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Friend friend = Friend.fromJson(items.getJSONObject(i));
                if (friend != null) {
                    data.add(friend);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 52; each entry is built by ChallengeBundle.parseCombined, and total_count is
     * read.
     */
    private static void parseReviews(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<ChallengeBundle> data = new ArrayList<ChallengeBundle>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final ChallengeBundle parseCombined = ChallengeBundle.parseCombined(items.getJSONObject(i));
                if (parseCombined != null) {
                    data.add(parseCombined);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 50 with Pack entries and total_count.
     */
    private static void parsePacks(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<Pack> data = new ArrayList<Pack>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Pack pack = Pack.fromJson(items.getJSONObject(i));
                if (pack != null) {
                    data.add(pack);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 48 with Banner entries and total_count.
     */
    private static void parseBanners(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<Banner> data = new ArrayList<Banner>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Banner banner = Banner.fromJson(items.getJSONObject(i));
                if (banner != null) {
                    data.add(banner);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 45; entries come from UserInfo.parseUser, and total_count is read.
     */
    private static void parseVideos(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<UserInfo> data = new ArrayList<UserInfo>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final UserInfo parseUser = UserInfo.parseUser(items.getJSONObject(i));
                if (parseUser != null) {
                    data.add(parseUser);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Types 43 and 44 share this parser; entries come from ShopItem.parseAchievement, and
     * total_count is read.
     */
    private static void parseRewards(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<ShopItem> data = new ArrayList<ShopItem>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final ShopItem parseAchievement = ShopItem.parseAchievement(items.getJSONObject(i));
                if (parseAchievement != null) {
                    data.add(parseAchievement);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 26: UserProfile entries plus total_count.
     */
    private static void parseUserListPage(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<UserProfile> data = new ArrayList<UserProfile>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final UserProfile fromJson = UserProfile.fromJson(items.getJSONObject(i));
                if (fromJson != null) {
                    data.add(fromJson);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 28 and builds the same profile list as parseUserList does for type 27, without
     * reading any count.
     */
    private static void parseUserArray(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONArray items = parseJson(s).optJSONArray("items");
        final ArrayList<UserProfile> data = new ArrayList<UserProfile>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final UserProfile fromJson = UserProfile.fromJson(items.getJSONObject(i));
                if (fromJson != null) {
                    data.add(fromJson);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves type 38 with Gift entries and total_count.
     */
    private static void parseGifts(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<Gift> data = new ArrayList<Gift>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Gift gift = Gift.fromJson(items.getJSONObject(i));
                if (gift != null) {
                    data.add(gift);
                }
            }
        }
        apiResponse.data = data;
    }
    
    /**
     * Serves types 36 and 77; unlike parseFirstBadge for type 37, it keeps every badge and reads
     * total_count.
     */
    private static void parseBadgeList(final String s, final ApiResponse apiResponse) throws JSONException {
        final JSONObject json = parseJson(s);
        apiResponse.totalCount = json.optInt("total_count");
        final JSONArray items = json.optJSONArray("items");
        final ArrayList<Badge> data = new ArrayList<Badge>();
        if (items != null) {
            for (int length = items.length(), i = 0; i < length; ++i) {
                final Badge badge = Badge.fromJson(items.getJSONObject(i));
                if (badge != null) {
                    data.add(badge);
                }
            }
        }
        apiResponse.data = data;
    }
}
