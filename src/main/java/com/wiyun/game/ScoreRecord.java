/*
 * Serializable score row that writes its fields into ContentValues along with a "sig" column. The
 * signature covers the leaderboard id, score, create time, latitude, longitude and a digest of the
 * blob, joined by colons. That string is digested and the digest is encrypted under the label
 * "wiyun.db".
 */
package com.wiyun.game;

import android.content.ContentValues;

import com.wiyun.game.crypto.ByteCodec;
import com.wiyun.game.support.RequestHelper;

import java.io.Serializable;
import java.util.Arrays;

final class ScoreRecord implements Serializable
{
    String uid;
    String leaderboardId;
    int score;
    long createTime;
    long lastUpdate;
    boolean done;
    boolean pending;
    double latitude;
    double longitude;
    String event;
    byte[] blob;

    /**
     * lastUpdate and pending are never written. uid, done and ev are stored but left out of the
     * signed string.
     */
    public final void toContentValues(ContentValues cv)
    {
        cv.put("uid", uid);
        cv.put("lb_id", leaderboardId);
        cv.put("score", score);
        cv.put("ct", createTime);
        cv.put("done", done);
        cv.put("lat", latitude);
        cv.put("lon", longitude);

        // Optional columns are omitted rather than stored as null.
        if (event != null)
        {
            cv.put("ev", event);
        }
        if (blob != null)
        {
            cv.put("_blob", blob);
        }

        RequestHelper cipher = new RequestHelper();
        cipher.setDeterministic(true);

        // signature over all stored score fields
        final StringBuilder sb = new StringBuilder();
        // A null blob adds an empty last part, so the string ends with a colon; otherwise the
        // blob's digest is appended in Arrays.toString form.
        sb.append(leaderboardId).append(':')
                .append(score).append(':')
                .append(createTime).append(':')
                .append(latitude).append(':')
                .append(longitude).append(':')
                .append(blob == null ? "" : Arrays.toString(ByteCodec.digest(blob)));

        cv.put("sig",
                ImageHelper.encryptBytes(cipher,
                        ByteCodec.digest(ImageHelper.stringToUtf8Bytes(sb.toString())),
                        "wiyun.db"));
    }
}
