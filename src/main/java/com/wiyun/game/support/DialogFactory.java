/*
 * Builds an AlertDialog whose icon, title, message and two buttons are each left out when given a
 * zero id or a null string. Button listeners receive the context, dialog id and callback, while
 * the cancel listener is always attached and receives only the context and id.
 */
package com.wiyun.game.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class DialogFactory {
    public static Dialog create(Context context, int id, int iconId, String title, String message,
        int positiveId, int negativeId, DialogCallback callback) {
        final AlertDialog.Builder ads = new AlertDialog.Builder(context);

        if (iconId != 0) {
            ads.setIcon(iconId);
        }
        if (title != null) {
            ads.setTitle(title);
        }
        if (message != null) {
            ads.setMessage(message);
        }
        if (positiveId != 0) {
            ads.setPositiveButton(positiveId, new DialogClickListener(context, id, callback));
        }
        if (negativeId != 0) {
            ads.setNegativeButton(negativeId, new NegativeClickListener(context, id, callback));
        }

        ads.setOnCancelListener(new DialogCancelListener(context, id));

        return ads.create();
    }
}
