/*
 * Copies an achievement row's fields into ContentValues and adds a "sig" column. The signature is
 * built from the achievement id and update time joined by a colon; that string is digested and the
 * digest is encrypted with a RequestHelper under the label "wiyun.db".
 */
package com.wiyun.game;

import android.content.ContentValues;

import com.wiyun.game.crypto.ByteCodec;
import com.wiyun.game.support.RequestHelper;

final class AchievementRecord
{
    String uid;
    String achId;
    long updateTime;
    boolean done;

    public final void toContentValues(ContentValues cv)
    {
        cv.put("uid", uid);
        cv.put("ach_id", achId);
        cv.put("ut", updateTime);
        cv.put("done", done);

        RequestHelper cipher = new RequestHelper();
        cipher.setDeterministic(true);

        // signature over the achievement id and update time
        final StringBuilder sb = new StringBuilder();
        // For achId "a1" and updateTime 1000 the signed text is "a1:1000"; uid and done are stored
        // but are not part of it.
        sb.append(achId).append(':').append(updateTime);

        cv.put("sig",
                ImageHelper.encryptBytes(cipher,
                        ByteCodec.digest(ImageHelper.stringToUtf8Bytes(sb.toString())),
                        "wiyun.db"));
    }
}
