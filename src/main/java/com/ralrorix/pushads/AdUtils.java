package com.ralrorix.pushads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.ralrorix.http.HttpConnection;
import com.ralrorix.http.HttpConnectionPool;
import com.ralrorix.http.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Helpers of the push ads: files, install, click reports to the ad server, the kept ads.
 */
final class AdUtils {
    /** The action reported for a button of the ad's screen. */
    static int clickAction = 1;

    private static final HttpConnectionPool pool = new HttpConnectionPool();

    private AdUtils() {
    }

    static Intent getInstallIntent(File file) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /** Opens the installer, unless that version or a newer one is installed already. */
    static void installApk(Context context, String path, String packageName, int versionCode) {
        try {
            // The installer is skipped when the installed versionCode is equal or higher; a
            // missing package falls through to install.
            if (context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= versionCode) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        context.startActivity(getInstallIntent(new File(path)));
    }

    /**
     * Reports a click on the ad (view: what was clicked, not read; position -1 outside a list) to
     * the ad server, in the background when async.
     */
    static void reportClick(Context context, View view, int position, AdInfo ad, int action, boolean fromList,
            boolean async) {
        HttpRequest request = new HttpRequest("http://adserver.example/gw/ads.action");
        request.addParam("method", "click");
        request.addParam("adId", Integer.valueOf(ad.notifyId));
        request.addParam("type", Integer.valueOf(ad.type));
        request.addParam("action", Integer.valueOf(action));
        request.addParam("position", Integer.valueOf(position));
        request.addParam("from", fromList ? "list" : "detail");
        HttpConnection connection = new HttpConnection(request);
        // Without async, the request runs on the calling thread and blocks until the answer comes
        // or a 10 s connect or read timeout passes.
        if (async) {
            pool.submit(connection);
        } else {
            connection.execute();
        }
    }

    /** The saved ads, by notification id; DownloadRecords reads its queue from them. */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ralrorix_ads", Context.MODE_PRIVATE);
    }

    static void saveAdInfo(Context context, AdInfo ad) {
        // Entries are keyed by notification id, so saving the same ad again replaces it.
        prefs(context).edit().putString(String.valueOf(ad.notifyId), toText(ad)).commit();
    }

    static String toText(AdInfo ad) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(ad);
            out.close();
            // The ad is Java-serialized, then Base64 encoded without line breaks, which is what
            // fromText decodes.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static AdInfo fromText(String text) {
        try {
            return (AdInfo) new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).readObject();
        } catch (Exception e) {
            return null;
        }
    }

    static File getDownloadFile(String fileName, int notifyId) {
        // For example, notifyId 7 and "a.b.apk" give ralrorix/7/a.b.apk on external storage.
        return new File(Environment.getExternalStorageDirectory(), "ralrorix/" + notifyId + "/" + fileName);
    }

    /** The picture in the file; the file is removed after reading when delete. */
    static Bitmap loadBitmap(Context context, String path, boolean delete) {
        // decodeFile gives null for a missing or unreadable picture; the file is deleted even
        // then.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (delete) {
            new File(path).delete();
        }
        return bitmap;
    }

    /** Download messages go to the debug log. */
    static void log(String msg) {
        Log.d("AdUtils", msg);
    }
}
