/*
 * Represents a user profile that can be filled from a server JSON object or passed between Android
 * components as a Parcel. fromJson requires a user id and copies the remaining keys with org.json
 * defaults. writeToParcel and the Parcel constructor move one fixed sequence of fields in matching
 * order. Many fields, such as userId, point and lat, are declared in User and are set here through
 * setters.
 */
package com.wiyun.game.model.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.wiyun.game.model.User;

import org.json.JSONObject;

public class UserProfile extends User implements Parcelable
{
    /**
     * Returns null when user_id is absent or empty. Otherwise it returns a profile with every
     * listed key copied. Absent keys get the org.json defaults (0 for numbers, false for flags,
     * empty string for text), except where an explicit default is passed below.
     */
    public static UserProfile fromJson(JSONObject j)
    {
        UserProfile u = new UserProfile();
        String userId = j.optString("user_id");
        if (TextUtils.isEmpty(userId))
        {
            u = null;
        }
        else
        {
            u.setUserId(userId);
            u.setUsername(j.optString("username"));
            u.setPoint(j.optInt("point"));
            u.setCoins(j.optInt("coins"));
            u.setAppPoint(j.optInt("app_point"));
            u.setAvatar(j.optString("avatar"));
            // Both sharing flags default to true when the key is missing, the same as the
            // constructor, so JSON that omits them leaves sharing enabled.
            u.setShareLocation(j.optBoolean("share_location", true));
            u.setShareStatus(j.optBoolean("share_status", true));
            u.setAppCount(j.optInt("app_count"));
            u.setFriendsCount(j.optInt("friends_count"));
            u.setMyFriend(j.optBoolean("is_my_friend"));
            u.setLastAppName(j.optString("last_app_name"));
            u.setLastAppId(j.optString("last_app_id"));
            u.setStatus(j.optInt("status"));
            u.setPendingFriendCount(j.optInt("pending_friend_count"));
            u.setPendingSharingCount(j.optInt("pending_sharing_count"));
            u.setPendingChallengeCount(j.optInt("pending_challenge_count"));
            u.setPendingCurrentChallengeCount(j.optInt("pending_current_challenge_count"));
            u.setUnreadMessageCount(j.optInt("unread_message_count"));
            u.setNoticeCount(j.optInt("notice_count"));
            u.setHasUsablePassword(j.optBoolean("has_usable_password"));
            // Coordinates default to 0.0 when absent, and hasLocation() then reports that the
            // profile has no location.
            u.setLat(j.optDouble("lat", 0.0));
            u.setLon(j.optDouble("lon", 0.0));
            u.setScore(j.optInt("score"));
            u.setPlatform(j.optString("platform"));
            // Brand and model fall back to the literal "unknown" instead of an empty string.
            u.setBrand(j.optString("brand", "unknown"));
            u.setModel(j.optString("model", "unknown"));
            // Only "F", in any case, marks the user female; any other gender, or a missing one,
            // gives false.
            u.setFemale("F".equalsIgnoreCase(j.optString("gender")));
        }
        return u;
    }

    private boolean shareStatus;
    private boolean shareLocation;
    private int score;
    private int appPoint;
    private boolean hasUsablePassword;
    private String country;
    private String city;
    private String platform;
    private String brand;
    private String model;
    private String extraInfo;

    /**
     * Sharing of location and status starts enabled, so a profile built without JSON or parcel
     * data shares both.
     */
    public UserProfile()
    {
    	this.shareLocation = true;
    	this.shareStatus = true;
    }

    public void setLat(double lat)
    {
        this.lat = lat;
    }

    public void setUnreadMessageCount(int unreadMessageCount)
    {
        this.unreadMessageCount = unreadMessageCount;
    }

    public void setLastSeenTime(long lastSeenTime)
    {
        this.lastSeenTime = lastSeenTime;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public void setShareLocation(boolean shareLocation)
    {
        this.shareLocation = shareLocation;
    }

    public boolean isShareLocation()
    {
        return shareLocation;
    }

    public void setLon(double lon)
    {
        this.lon = lon;
    }

    public void setFriendsCount(int friendsCount)
    {
        this.friendsCount = friendsCount;
    }

    public void setLastAppName(String lastAppName)
    {
        this.lastAppName = lastAppName;
    }

    public void setShareStatus(boolean shareStatus)
    {
        this.shareStatus = shareStatus;
    }

    public boolean isShareStatus()
    {
        return shareStatus;
    }

    public void setAppCount(int appCount)
    {
        this.appCount = appCount;
    }

    public void setLastAppId(String lastAppId)
    {
        this.lastAppId = lastAppId;
    }

    public void setMyFriend(boolean myFriend)
    {
        this.myFriend = myFriend;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public void setHasUsablePassword(boolean hasUsablePassword)
    {
        this.hasUsablePassword = hasUsablePassword;
    }

    public boolean isHasUsablePassword()
    {
        return hasUsablePassword;
    }

    public int getScore()
    {
        return score;
    }

    public void setAppPoint(int appPoint)
    {
        this.appPoint = appPoint;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setFemale(boolean female)
    {
        this.female = female;
    }

    public String getCity()
    {
        return city;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCoins(int coins)
    {
        this.coins = coins;
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    public void setPoint(int point)
    {
        this.point = point;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    /**
     * Returns true if the UserProfile has a location.
     *
     * @return true if the UserProfile has a location
     */
    @Override
    public boolean hasLocation()
    {
        // A profile counts as located only when both coordinates are nonzero. A missing lat or
        // lon, which fromJson stores as 0.0, therefore reads as no location. So does any point
        // whose latitude or longitude is exactly 0.
        return lat != 0 && lon != 0;
    }

    public void setNoticeCount(int noticeCount)
    {
        this.noticeCount = noticeCount;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setPendingChallengeCount(int pendingChallengeCount)
    {
        this.pendingChallengeCount = pendingChallengeCount;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setPendingCurrentChallengeCount(int pendingCurrentChallengeCount)
    {
        this.pendingCurrentChallengeCount = pendingCurrentChallengeCount;
    }

    public void setPendingFriendCount(int pendingFriendCount)
    {
        this.pendingFriendCount = pendingFriendCount;
    }

    public void setPendingSharingCount(int pendingSharingCount)
    {
        this.pendingSharingCount = pendingSharingCount;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Writes 29 values in a fixed order that the Parcel constructor reads back one for one,
        // with booleans written as 1 or 0 ints. Values set only through setCountry, setCity and
        // setLastSeenTime are not written, so they do not survive a parcel round trip.
        out.writeString(userId);
        out.writeString(username);
        out.writeInt(point);
        out.writeInt(coins);
        out.writeInt(appPoint);
        out.writeString(avatar);
        out.writeInt(shareLocation ? 1 : 0);
        out.writeInt(shareStatus ? 1 : 0);
        out.writeInt(hasUsablePassword ? 1 : 0);
        out.writeInt(friendsCount);
        out.writeInt(appCount);
        out.writeInt(myFriend ? 1 : 0);
        out.writeString(lastAppName);
        out.writeString(lastAppId);
        out.writeInt(status);
        // fromJson never sets extraInfo, so for a profile built from JSON this writes null.
        out.writeString(extraInfo);
        out.writeInt(pendingFriendCount);
        out.writeInt(pendingSharingCount);
        out.writeInt(pendingChallengeCount);
        out.writeInt(pendingCurrentChallengeCount);
        out.writeInt(unreadMessageCount);
        out.writeInt(noticeCount);
        out.writeDouble(lat);
        out.writeDouble(lon);
        out.writeInt(score);
        out.writeString(platform);
        out.writeString(brand);
        out.writeString(model);
        out.writeInt(female ? 1 : 0);
    }

    /**
     * Android looks up this public static CREATOR field by name when it recreates UserProfile
     * instances from a Parcel.
     */
    public static final Creator CREATOR = new ProfileCreator();

    public UserProfile(Parcel in)
    {
        this.shareLocation = true;
        this.shareStatus = true;

        // Reads each value in the same position as writeToParcel writes it. Adding, removing or
        // reordering a field on either side shifts every later value.
        userId = in.readString();
        username = in.readString();
        point = in.readInt();
        coins = in.readInt();
        appPoint = in.readInt();
        avatar = in.readString();
        // Each boolean comes back true only if its int is exactly 1, matching the 1 or 0 written
        // by writeToParcel.
        shareLocation = in.readInt() == 1;
        shareStatus = in.readInt() == 1;
        hasUsablePassword = in.readInt() == 1;
        friendsCount = in.readInt();
        appCount = in.readInt();
        myFriend = in.readInt() == 1;
        lastAppName = in.readString();
        lastAppId = in.readString();
        status = in.readInt();
        extraInfo = in.readString();
        pendingFriendCount = in.readInt();
        pendingSharingCount = in.readInt();
        pendingChallengeCount = in.readInt();
        pendingCurrentChallengeCount = in.readInt();
        unreadMessageCount = in.readInt();
        noticeCount = in.readInt();
        // Coordinates are written and read as doubles, so they round-trip exactly.
        lat = in.readDouble();
        lon = in.readDouble();
        score = in.readInt();
        platform = in.readString();
        brand = in.readString();
        model = in.readString();
        female = in.readInt() == 1;
    }
}
