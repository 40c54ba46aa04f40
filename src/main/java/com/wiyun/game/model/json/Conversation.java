/*
 * Builds a conversation summary from one JSON object, keyed by the other user's id. The object is
 * rejected when that id is missing. Everything else is copied with org.json defaults for absent
 * keys.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class Conversation
{
    public static Conversation fromJson(JSONObject j)
    {
        Conversation c = new Conversation();
        String userId = j.optString("user_id");
        // An absent or empty user_id makes fromJson return null instead of a partly filled object.
        if (TextUtils.isEmpty(userId))
        {
            c = null;
        }
        else
        {
            c.setUserId(userId);
            c.setAvatar(j.optString("avatar"));
            c.setUsername(j.optString("username"));
            // A missing unread count or last sent time reads as 0.
            c.setUnreadCount(j.optInt("unread_message_count"));
            c.setLastSentTime(j.optLong("last_sent_time"));
            c.setLastMessage(j.optString("last_message"));
            // Only "F", in any case, marks the user female; any other value gives false.
            c.setFemale("F".equalsIgnoreCase(j.optString("gender")));
        }
        return c;
    }

    private String userId;
    private String username;
    private String avatar;
    private String lastMessage;
    private int unreadCount;
    private long lastSentTime;
    private boolean female;

    public void setUnreadCount(int unreadCount)
    {
        this.unreadCount = unreadCount;
    }

    public void setLastSentTime(long lastSentTime)
    {
        this.lastSentTime = lastSentTime;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setFemale(boolean female)
    {
        this.female = female;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public void setLastMessage(String lastMessage)
    {
        this.lastMessage = lastMessage;
    }
}
