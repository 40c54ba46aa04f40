/*
 * Full-screen, swipeable viewer for a List of Screenshot objects passed as a serializable extra,
 * opening at the "start" index. onCreate builds the fade animations and the two maps and registers
 * an IMAGE_DOWNLOADED receiver. initViews then puts one inflated panel per screenshot on a
 * Workspace screen and stores it in panelViews under its "bscr_" cache key. onPostCreate fills
 * each panel from cached bitmaps held in bitmaps, and onDestroy recycles them. Touches keep the
 * footer on a 3000 ms auto-hide timer driven through uiHandler messages.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.wiyun.game.model.json.Screenshot;
import com.wiyun.game.widget.CellLayout;
import com.wiyun.game.widget.Workspace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FullImageGallery extends Activity implements View.OnClickListener, View.OnLongClickListener, Animation.AnimationListener {

    private List screenshots;
    private int startIndex;
    private Workspace workspace;

    /**
     * panelViews maps ImageHelper.appendUrl("bscr_", url) to that screenshot's panel. bitmaps is
     * the cache map handed to ImageHelper.loadCachedBitmapByUrl and recycled in onDestroy.
     */
    Map panelViews;
    Map bitmaps;

    Animation fadeOut;
    Animation fadeIn;
    /**
     * True while the footer is shown. markControlsHidden clears it, and the end of fadeIn sets it
     * again.
     */
    boolean controlsVisible;
    View footer;

    private Handler uiHandler = new GalleryHandler(this);

    private BroadcastReceiver downloadReceiver = new GalleryImageReceiver(this);
    
    private void initViews() {
        workspace = (Workspace) findViewById(ResourceLookup.findViewId("wy_workspace"));

        footer = findViewById(ResourceLookup.findViewId("wy_ll_footer"));

        // The footer starts visible, so the first hide is queued here for 3000 ms after the screen
        // opens.
        controlsVisible = true;

        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, 3000);

        // Adds size - 1 screens. The next loop pairs each workspace screen with
        // screenshots.get(i); with an empty list the first screen stays without a panel.
        for (int i = 0, ii = screenshots.size() - 1; i < ii; ++i) {
            workspace.addScreen();
        }

        final LayoutInflater inflater = LayoutInflater.from(this);

        // Bounding by both counts keeps get(i) and getScreenAt(i) in range, whichever of the two
        // is smaller.
        for (int i = 0, ii = Math.min(workspace.getScreenCount(), screenshots.size()); i < ii; ++i) {
            final View panel = inflater.inflate(ResourceLookup.findLayoutId("wy_view_full_image_panel"), null);
            final CellLayout cell = workspace.getScreenAt(i);
            cell.setOnLongClickListener(this);
            cell.addView(panel);

            final Screenshot scr = (Screenshot) screenshots.get(i);
            panel.setTag(scr);
            // The key is built the same way ImageHelper builds cache keys with the "bscr_" prefix,
            // so a panel can be found again from an image's URL.
            panelViews.put(ImageHelper.appendUrl("bscr_", scr.getUrl()), panel);
        }

        workspace.setCurrentScreen(startIndex);

        ((Button) findViewById(ResourceLookup.findViewId("wy_b_back"))).setOnClickListener(this);

        final Button prevButton = (Button) findViewById(ResourceLookup.findViewId("wy_b_prev"));
        prevButton.setOnClickListener(this);
        
        final Button nextButton = (Button) findViewById(ResourceLookup.findViewId("wy_b_next"));
        nextButton.setOnClickListener(this);

        // With zero or one screenshot there is nowhere to page to, so both arrows are hidden.
        if (screenshots.size() <= 1) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    static void markControlsHidden(final FullImageGallery gallery) {
        gallery.controlsVisible = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // message 1 hides the footer after a delay, message 2 shows it again
            if (!controlsVisible) {
                footer.clearAnimation();

                uiHandler.removeMessages(2);
                uiHandler.removeMessages(1);

                uiHandler.sendEmptyMessage(2);
                uiHandler.sendEmptyMessageDelayed(1, 3000);
            }else {
                uiHandler.removeMessages(1);

                uiHandler.sendEmptyMessageDelayed(1, 3000);
            }
        }

        // The touch is not consumed, so it still reaches the workspace and the buttons.
        return super.dispatchTouchEvent(ev);
    }

    public void onAnimationEnd(Animation animation) {
        controlsVisible = true;
    }

    public void onAnimationRepeat(Animation animation) {}

    public void onAnimationStart(Animation animation) {}

    public void onClick(View v) {
        final int id = v.getId();
        if (id == ResourceLookup.findViewId("wy_b_back")) {
            finish();
        }else if (id == ResourceLookup.findViewId("wy_b_prev")) {
            // scrollLeft and scrollRight return false when no screen exists in that direction, and
            // a toast reports it.
            if (!workspace.scrollLeft(false)) {
                Toast.makeText(this, ResourceLookup.findStringId("wy_toast_already_first"), Toast.LENGTH_SHORT).show();
            }
        }else if (id == ResourceLookup.findViewId("wy_b_next")) {
            if (!workspace.scrollRight(false)) {
                Toast.makeText(this, ResourceLookup.findStringId("wy_toast_already_last"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(ResourceLookup.findLayoutId("wy_activity_full_image_gallery"));

        final Intent intent = getIntent();

        screenshots = (List) intent.getSerializableExtra("screenshots");
        startIndex = intent.getIntExtra("start", 0);

        // Both maps must exist before initViews runs, because it fills panelViews.
        panelViews = new HashMap();
        bitmaps = new HashMap();

        // Both fades last 300 ms and keep their end state. Only fadeIn has a listener, so
        // controlsVisible becomes true only when a fade-in finishes.
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(this);

        final IntentFilter filter = new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED");
        registerReceiver(downloadReceiver, filter);

        initViews();
    }

    @Override
    protected void onDestroy() {
        workspace.destroy();

        fadeIn = fadeOut = null;

        // Pairs with the registerReceiver call in onCreate; Android reports a leaked receiver if
        // it is left registered.
        unregisterReceiver(downloadReceiver);

        WiGame.releaseResources();

        // Null entries and bitmaps already recycled are skipped, and the map is then emptied.
        for (Iterator it = bitmaps.values().iterator(); it.hasNext();) {
            final Bitmap bitmap = (Bitmap) it.next();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();

        super.onDestroy();
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after initViews. A screenshot with nothing cached gets a null bitmap, and its
        // wy_panel child stays visible; otherwise that child is hidden.
        for (Iterator it = panelViews.entrySet().iterator(); it.hasNext();) {
            final Map.Entry e = (Map.Entry) it.next();
            final View panel = (View) e.getValue();
            final Screenshot scr = (Screenshot) panel.getTag();

            final ImageView imageView = (ImageView) panel.findViewById(ResourceLookup.findViewId("wy_image"));
            final Bitmap bitmap = ImageHelper.loadCachedBitmapByUrl(bitmaps, false, "bscr_", scr.getUrl(), scr.getUrl());
            imageView.setImageBitmap(bitmap);

            panel.findViewById(ResourceLookup.findViewId("wy_panel")).setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
