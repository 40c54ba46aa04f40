package com.ralrorix.pushads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorix.download.DownloadTask;

import java.io.File;

/**
 * The screen of a pushed ad (extra "adInfo"): its icon and pictures, its texts, and the download,
 * share, desktop shortcut and close buttons.
 */
public class PushAdsActivity extends Activity {
    AdInfo adInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adInfo = (AdInfo) getIntent().getSerializableExtra("adInfo");
        AdState state = new AdState();
        state.activity = this;
        state.adInfo = adInfo;
        state.handler = new DownloadHandler(state);
        // Without imageUrls there are no pictures; otherwise the icon view gets one slot per URL.
        state.itemCount = adInfo.imageUrls == null ? 0 : adInfo.imageUrls.length;
        state.iconView = new AdIconView(this, state.itemCount);
        state.downloadListener = new AdDownloadNotifier(state);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(state.iconView);
        TextView title = new TextView(this);
        title.setText(adInfo.title);
        layout.addView(title);
        TextView content = new TextView(this);
        content.setText(adInfo.content + "\n" + adInfo.summary);
        layout.addView(content);
        LinearLayout buttons = new LinearLayout(this);
        String[] labels = { "下载", "分享", "发送到桌面", "关闭" };
        // Each button's tag is the action ButtonClickListener reads; labels and tags pair by
        // index.
        int[] tags = { 1, 11, 0, 2 };
        for (int i = 0; i < tags.length; i++) {
            Button b = new Button(this);
            b.setText(labels[i]);
            b.setTag(Integer.valueOf(tags[i]));
            b.setOnClickListener(new ButtonClickListener(state));
            buttons.addView(b);
        }
        layout.addView(buttons);
        setContentView(layout);

        // The icon goes under tag -1 and pictures under their index, which tells the listener
        // which view to fill.
        if (adInfo.iconUrl != null) {
            downloadPicture(state, adInfo.iconUrl, -1);
        }
        for (int i = 0; i < state.itemCount; i++) {
            downloadPicture(state, adInfo.imageUrls[i], i);
        }
    }

    private void downloadPicture(AdState state, String url, int tag) {
        // There is one cache file per ad and slot, so ad 12's icon is ad_12_-1, and pictures of
        // different ads never share a file.
        DownloadTask task = new DownloadTask(url, new File(getCacheDir(), "ad_" + adInfo.notifyId + "_" + tag));
        task.setTag(Integer.valueOf(tag));
        NotificationHelper.startDownload(this, task, state.downloadListener);
    }

    /** Puts a desktop shortcut that opens this screen for the ad. */
    static void addShortcut(Context context, AdInfo ad) {
        // With "duplicate" set to false, the launcher is asked not to add a second shortcut of the
        // same name.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, ad.title);
        // The shortcut carries the whole serialized ad, so it opens without the saved copy.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context, PushAdsActivity.class).putExtra("adInfo", ad));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, android.R.drawable.sym_def_app_icon));
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }

    /** A downloaded ad app is offered for install. */
    static void handleDownloadedFile(Context context, String path, AdInfo ad) {
        AdUtils.installApk(context, path, ad.packageName, ad.versionCode);
    }
}
