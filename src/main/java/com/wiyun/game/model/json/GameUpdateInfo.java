/*
 * Carries update timestamps, a friend game count and several icon strings read from one JSON
 * object. Every field is optional, so each falls back to an org.json default instead of failing
 * the parse.
 */
package com.wiyun.game.model.json;

import org.json.JSONObject;

public class GameUpdateInfo
{
    /**
     * Unlike the other JSON parsers in this package, there is no required key. Any non-null JSON
     * object yields a new GameUpdateInfo, even an empty one, in which all numbers are 0 and all
     * strings are empty.
     */
    public static final GameUpdateInfo fromJson(JSONObject j)
    {
        GameUpdateInfo ui = new GameUpdateInfo();
        // An absent timestamp becomes 0 through optLong, so a caller comparing times sees it as
        // the oldest possible value.
        ui.setFeaturedGameUpdateTime(j.optLong("featured_game_update_time"));
        ui.setRecommendedGameUpdateTime(j.optLong("recommended_game_update_time"));
        // A missing friend game count reads as 0.
        ui.setFriendGameCount(j.optInt("friend_game_count"));
        // Icons are kept as the raw strings from the JSON. An absent icon is an empty string, not
        // null.
        ui.setFeaturedGameIcon(j.optString("featured_game_icon"));
        ui.setRecommendedGameIcon(j.optString("recommended_game_icon"));
        ui.setFriendGameIcon(j.optString("friend_game_icon"));
        ui.setPopularGameIcon(j.optString("popular_game_icon"));
        ui.setDeveloperAppIcon(j.optString("developer_app_icon"));
        return ui;
    }

    private long featuredGameUpdateTime;
    private long recommendedGameUpdateTime;
    private int friendGameCount;
    private String featuredGameIcon;
    private String recommendedGameIcon;
    private String friendGameIcon;
    private String popularGameIcon;
    private String developerAppIcon;

    public void setFriendGameCount(int friendGameCount)
    {
        this.friendGameCount = friendGameCount;
    }

    public void setFeaturedGameUpdateTime(long featuredGameUpdateTime)
    {
        this.featuredGameUpdateTime = featuredGameUpdateTime;
    }

    public void setRecommendedGameUpdateTime(long recommendedGameUpdateTime)
    {
        this.recommendedGameUpdateTime = recommendedGameUpdateTime;
    }

    public void setFeaturedGameIcon(String featuredGameIcon)
    {
        this.featuredGameIcon = featuredGameIcon;
    }

    public void setPopularGameIcon(String popularGameIcon)
    {
        this.popularGameIcon = popularGameIcon;
    }

    public void setFriendGameIcon(String friendGameIcon)
    {
        this.friendGameIcon = friendGameIcon;
    }

    public void setRecommendedGameIcon(String recommendedGameIcon)
    {
        this.recommendedGameIcon = recommendedGameIcon;
    }

    public void setDeveloperAppIcon(String developerAppIcon)
    {
        this.developerAppIcon = developerAppIcon;
    }
}
