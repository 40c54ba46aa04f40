/*
 * Builds a chat message from one JSON object, rejecting entries that lack a message id or a sender
 * id. The other fields are copied through setters, and absent keys get the org.json defaults.
 */
package com.wiyun.game.model.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChatMessage
{
    public static ChatMessage fromJson(JSONObject j)
    {
        ChatMessage cm = new ChatMessage();
        String messageId = j.optString("id");
        String senderId = j.optString("user_id");
        // Both ids are required. If either is absent or empty, fromJson returns null, so callers
        // must check the result.
        if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(senderId))
        {
            cm = null;
        }
        else
        {
            cm.setMessageId(messageId);
            cm.setSenderId(senderId);
            cm.setUsername(j.optString("username"));
            cm.setAvatar(j.optString("avatar"));
            // Missing or unparseable numeric keys read as 0, so point and sentTime are 0 rather
            // than an error.
            cm.setPoint(j.optInt("point"));
            cm.setMessage(j.optString("message"));
            cm.setSentTime(j.optLong("sent"));
            // Gender becomes a flag: only "F" in either case sets female, and any other value or a
            // missing key gives false.
            cm.setFemale("F".equalsIgnoreCase(j.optString("gender")));
        }
        return cm;
    }

    private String messageId;
    private String senderId;
    private String username;
    private int point;
    private String message;
    private long sentTime;
    private String avatar;
    private boolean female;

    public void setPoint(int point)
    {
        this.point = point;
    }

    public void setSentTime(long sentTime)
    {
        this.sentTime = sentTime;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public void setFemale(boolean female)
    {
        this.female = female;
    }

    public void setSenderId(String senderId)
    {
        this.senderId = senderId;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }
}
