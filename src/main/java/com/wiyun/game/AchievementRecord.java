package com.wiyun.game;

import android.content.ContentValues;

import com.wiyun.game.codec.ByteCodec;
import com.wiyun.game.util.CipherEngine;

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

        CipherEngine cipher = new CipherEngine();
        cipher.setEncryptMode(true);

        // signature over the achievement id and update time
        final StringBuilder sb = new StringBuilder();
        sb.append(achId).append(':').append(updateTime);

        cv.put("sig",
                ImageHelper.sign(cipher,
                        ByteCodec.encode(ImageHelper.toBytes(sb.toString())),
                        "wiyun.db"));
    }
}
