/*
 * Reacts to the SDK's action broadcasts on behalf of a Home screen by matching the intent action
 * against fixed strings. Reset, exit, reload, cache-cleared and blob-downloaded actions each act
 * on Home directly. Image-downloaded broadcasts are routed by the image id's prefix: achievement
 * icons refresh the newest list on the UI thread, and the current user's picture refreshes the
 * profile. Any other action is ignored.
 */
package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.wiyun.game.parser.EventHub;

final class ActionBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Read by AdapterRefreshTask through this receiver to reach the list views and icon cache.
     */
    final Home home;

    ActionBroadcastReceiver(Home home)
    {
        this.home = home;
    }

    public final void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("com.wiyun.game.RESET".equals(action))
        {
            // Listeners are cleared and the session reset before the screen closes.
            EventHub.getInstance().clearListeners();
            WiGame.resetSession();
            home.finish();
        }
        else if ("com.wiyun.game.EXIT".equals(action))
        {
            home.finish();
        }
        else if ("com.wiyun.game.RELOAD".equals(action))
        {
            // beforeReload runs before either reload path; an empty or missing "url" extra reloads
            // the current page, otherwise that URL is loaded.
            home.beforeReload();
            String url = intent.getStringExtra("url");
            if (TextUtils.isEmpty(url))
            {
                home.webView.reload();
            }
            else
            {
                home.webView.loadUrl(url);
            }
        }
        else if ("com.wiyun.game.CACHE_CLEARED".equals(action))
        {
            home.webView.reload();
        }
        else if ("com.wiyun.game.BLOB_DOWNLOADED".equals(action))
        {
            // The bytes are stored on home.blob first, then handleBlob is called.
            byte[] bytes = intent.getByteArrayExtra("blob");
            home.blob = bytes;
            home.handleBlob();
        }
        else
        {
            if ("com.wiyun.game.IMAGE_DOWNLOADED".equals(action))
            {
                final String imageId = intent.getStringExtra("image_id");
                // Only the "ach_" and "p_" prefixes act; any other prefix does nothing.
                final String prefix = ImageHelper.detectPrefix(imageId);
                if ("ach_".equals(prefix))
                {
                    // The refresh touches views, so it is posted to the UI thread instead of
                    // running on the receiver's thread.
                    home.runOnUiThread(new AdapterRefreshTask(this, imageId));
                }
                else if ("p_".equals(prefix))
                {
                    // For an id like "p_123" the compared user id is what remains after the prefix
                    // is stripped.
                    final String uid = ImageHelper.stripPrefix(imageId);
                    if (WiGame.getMyId().equals(uid))
                    {
                        // Only a visible profile is refreshed; a hidden one is left untouched.
                        if (home.profileView.getVisibility() == View.VISIBLE) home.refreshProfile();
                    }
                }
            }
        }
    }
}
