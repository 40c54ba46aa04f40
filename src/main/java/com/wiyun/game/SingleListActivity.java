package com.wiyun.game;

import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;

import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;
import com.wiyun.game.parser.ResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen with one list. Subclasses give its layout, rows and data; it
 * listens for the service's answers while it lives.
 */
abstract class SingleListActivity extends ListActivity implements View.OnClickListener, EventListener,
        ResponseListener {
    /** The rows' images, by image id. */
    Map images = new HashMap();
    /** The id of the app the screen was opened for, if any. */
    String appId;
    private BaseAdapter adapter;
    private SingleListReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout, so the screen is not first drawn in the other orientation.
        if (usesFixedOrientation()) {
            setRequestedOrientation(WiGame.screenOrientation);
        }
        // appId and the subclass state are ready before getLayoutId and the list code can read
        // them.
        readAppId(getIntent());
        initState();
        // Android needs window features requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // The adapter exists before setupViews, so views set up there can already refresh the
        // list.
        setupList();
        setupViews();
        // Both kinds of listener are removed again in onDestroy.
        EventHub.getInstance().addPrimaryListener(this);
        EventHub.getInstance().addSecondaryListener(this);
        if (wantsBitmapEvents()) {
            // Created only when wanted; onDestroy unregisters it only when it is non-null.
            receiver = new SingleListReceiver(this);
            registerReceiver(receiver, new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED"));
        }
        // Loading comes last, after the listeners, so no answer can arrive before they are
        // registered.
        if (shouldLoadOnCreate()) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        EventHub.getInstance().removePrimaryListener(this);
        EventHub.getInstance().removeSecondaryListener(this);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    protected void readAppId(Intent i) {
        appId = i.getStringExtra("app_id");
    }

    protected void initState() {
    }

    protected void setupList() {
        adapter = new BaseAdapter() {
            public int getCount() {
                return getItemCount();
            }

            public Object getItem(int position) {
                // Rows are drawn from subclass state in createItemView, so no item objects are
                // handed out.
                return null;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row gets the same tag from getItemTag.
                return createItemView(getItemTag(), position, convertView);
            }
        };
        setListAdapter(adapter);
    }

    protected void setupViews() {
    }

    protected abstract int getLayoutId();

    protected abstract void loadData();

    protected boolean shouldLoadOnCreate() {
        return true;
    }

    /**
     * Not read here; subclasses may read it.
     */
    protected boolean needsImageLoader() {
        return true;
    }

    protected boolean wantsBitmapEvents() {
        return false;
    }

    protected boolean usesFixedOrientation() {
        return false;
    }

    protected abstract int getItemCount();

    protected abstract int getItemTag();

    protected abstract View createItemView(int tag, int position, View convertView);

    public void onClick(View v) {
    }

    void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void onEvent(ApiResponse response) {
    }

    public void onResponse(ApiResponse response) {
    }
}
