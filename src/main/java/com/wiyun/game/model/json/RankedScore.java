/*
 * Turns one JSON leaderboard entry into a Score subclass. The entry must have both an entry id and
 * a user id. The setters here write fields declared in Score, since this class declares none of
 * its own.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import com.wiyun.game.model.Score;

import org.json.JSONObject;

public class RankedScore extends Score
{
    public static RankedScore fromJson(JSONObject j)
    {
        RankedScore rs = new RankedScore();
        String id = j.optString("id");
        String userId = j.optString("user_id");
        // If either id is absent or empty, fromJson returns null, so callers iterating over a JSON
        // array must skip null results.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(userId))
        {
            rs = null;
        }
        else
        {
            rs.setId(id);
            rs.setUserId(userId);
            rs.setUsername(j.optString("username"));
            rs.setCountry(j.optString("country"));
            rs.setScore(j.optInt("score"));
            rs.setCreateTime(j.optLong("create_time"));
            rs.setAvatar(j.optString("avatar"));
            // Latitude and longitude default explicitly to 0 when absent; optDouble without a
            // default would return NaN instead.
            rs.setLat(j.optDouble("lat", 0));
            rs.setLon(j.optDouble("lon", 0));
            // A missing rank, score or status reads as 0.
            rs.setRank(j.optInt("rank"));
            // A missing has_data key gives false.
            rs.setHasData(j.optBoolean("has_data"));
            rs.setStatus(j.optInt("status"));
            // Only "F", in either case, sets female; any other gender, or none, gives false.
            rs.setFemale("F".equalsIgnoreCase(j.optString("gender")));
            // Platform and ext_value are copied as raw strings and are empty when absent.
            rs.setPlatform(j.optString("platform"));
            rs.setExtValue(j.optString("ext_value"));
        }
        return rs;
    }

    public void setLat(double lat)
    {
        this.lat = lat;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public void setHasData(boolean hasData)
    {
        this.hasData = hasData;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setFemale(boolean female)
    {
        this.female = female;
    }

    public void setLon(double lon)
    {
        this.lon = lon;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public void setExtValue(String extValue)
    {
        this.extValue = extValue;
    }
}
