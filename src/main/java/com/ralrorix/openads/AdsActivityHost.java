package com.ralrorix.openads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrorix.navigation.Page;

import java.util.List;

/**
 * The offer wall page: the offers as a list (a tap opens the offer's page), a close button, and a
 * retry dialog when the offers could not be loaded.
 */
final class AdsActivityHost extends Page implements AdsListListener, AdapterView.OnItemClickListener {
    /**
     * Results are posted to the main looper, so the views are touched only on the UI thread,
     * whatever thread delivers them.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    ArrayAdapter<AdsOffer> adapter;

    AdsActivityHost(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        adapter = new ArrayAdapter<AdsOffer>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Height 0 with weight 1 lets the list fill whatever space the close button leaves.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new CloseButtonListener(this));
        layout.addView(close);
        return layout;
    }

    void retry() {
        AdsManager.getInstance(context).loadOffers(this);
    }

    @Override
    public void onOffersLoaded(final List<AdsOffer> offers) {
        // null means the load failed; retrying goes through loadOffers again with this page as the
        // listener.
        if (offers == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage("加载失败，请检查网络")
                    .setPositiveButton("重试", new RetryDialogListener(this))
                    .setNegativeButton("退出", new ExitDialogListener(this));
            ui.post(new ShowDialogRunnable(this, builder));
            return;
        }
        ui.post(new Runnable() {
            @Override
            public void run() {
                // The list is replaced rather than appended to, so a retry shows no duplicates.
                adapter.clear();
                for (AdsOffer o : offers) {
                    adapter.add(o);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds the AdsOffer objects themselves and shows each by its toString; a tap
        // opens the offer's url in whatever app handles it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(position).url)));
    }
}
