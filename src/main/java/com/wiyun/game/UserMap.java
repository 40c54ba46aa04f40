/*
 * Shows users on a map in one of four modes chosen by the intent's mode extra. Mode 1 centers on
 * given coordinates and starts a reverse-geocode task. Mode 2 fetches one user's info, mode 3
 * fetches neighbors around the player's position, and mode 4 fetches nearby leaderboard scores.
 * Replies reach onEvent, which matches callId to requestId, adds markers to the single
 * indicatorOverlay and posts redraws through runnables. A receiver for image-download broadcasts
 * and the static updateMarkerBitmap, which matches bitmaps to markers by image id, let avatars
 * arrive after the markers. onDestroy unregisters the receiver and the listener and recycles
 * marker bitmaps.
 */
package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wiyun.game.model.json.RankedScore;
import com.wiyun.game.model.json.UserProfile;
import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User Map screen
 */
public class UserMap extends MapActivity implements EventListener {
    /**
     * The map view's own overlay list; indicatorOverlay is added to it in onCreate and removed in
     * onDestroy.
     */
    private List overlays;

    UserMapOverlay indicatorOverlay;
    
    InfoBubbleItem myLocationOverlay;

    MapView mapView;
    
    private int zoomLevel;

    private double latitude;
    
    private double longitude;
    
    private String userId;

    private String appId;

    private String leaderboardId;

    private String timespan;

    private int mode;

    /**
     * Call id of the one request made in onPostCreate; onEvent drops replies with a different
     * callId.
     */
    private long requestId;
    
    /**
     * Created only in mode 1, for the reverse-geocode task.
     */
    Geocoder geocoder;
    
    View progressPanel;
    
    /**
     * Registered in onCreate and unregistered first thing in onDestroy.
     */
    private BroadcastReceiver imageReceiver = new ImageDownloadReceiver(this); 

    /**
     * Sets a downloaded avatar on the marker whose label matches.
     */
    @SuppressWarnings("unchecked")
    static void updateMarkerBitmap(UserMap map, Bitmap bitmap, String label) {
        // Null bitmaps are ignored. label must be non-null, and only the first MarkerItem whose
        // image id equals it is updated.
        if (bitmap != null) {
            for (OverlayItem item : (ArrayList<OverlayItem>) map.indicatorOverlay.getItems()) {
                if (item instanceof MarkerItem) {
                    MarkerItem mItem = (MarkerItem) item;
                    if (label.equals(mItem.getImageId())) {
                        mItem.setBitmap(bitmap);
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (WiGame.fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(ResourceLookup.findLayoutId("wy_activity_usermap"));

        Intent i = getIntent();
        mode = i.getIntExtra("mode", 0);
        // Each mode reads only its own extras; mode 3 needs none, because it uses the player's
        // stored position later.
        switch (mode) {
        case 1:
            latitude = i.getDoubleExtra("latitude", 0);
            longitude = i.getDoubleExtra("longitude", 0);
            break;
        case 2:
            userId = i.getStringExtra("user_id");
            break;
        case 3:
            break;
        case 4:
            leaderboardId = i.getStringExtra("leaderboard_id");
            timespan = i.getStringExtra("timespan");
            appId = i.getStringExtra("app_id");
            break;
        default:
            finish();
            break;
        }
        
        IntentFilter f = new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED");
        registerReceiver(imageReceiver, f);
        
        EventHub.getInstance().addSecondaryListener(this);

        mapView = (MapView) findViewById(ResourceLookup.findViewId("wy_mapview"));
        progressPanel = findViewById(ResourceLookup.findViewId("wy_ll_progress_panel"));
        mapView.setBuiltInZoomControls(true);

        MapController controller = mapView.getController();
        // Starts at two thirds of the maximum zoom using integer division; for example, a maximum
        // of 20 gives 40 / 3 = 13.
        zoomLevel = 2 * mapView.getMaxZoomLevel() / 3;
        controller.setZoom(zoomLevel);

        overlays = mapView.getOverlays();

        Drawable marker = getResources().getDrawable(ResourceLookup.findDrawableId("wy_screen_indicator_on"));
        indicatorOverlay = new UserMapOverlay(this, marker);
        overlays.add(indicatorOverlay);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the image receiver before the marker bitmaps are recycled.
        unregisterReceiver(imageReceiver);
        
        overlays.remove(indicatorOverlay);
        
        @SuppressWarnings("unchecked")
        ArrayList<OverlayItem> items = indicatorOverlay.getItems();
        for (OverlayItem item : items) {
            if (item instanceof MarkerItem) {
                MarkerItem mItem = (MarkerItem) item;
                Bitmap bitmap = mItem.getBitmap();
                // Bitmaps already recycled are skipped, and every marker's bitmap reference is
                // cleared afterwards.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                mItem.setBitmap(null);
            }
        }
        
        EventHub.getInstance().removeSecondaryListener(this);
        
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        MapController controller = mapView.getController();
        switch (mode) {
        case 1:
            progressPanel.setVisibility(View.VISIBLE);
            geocoder = new Geocoder(this);
            ReverseGeocodeTask t = new ReverseGeocodeTask(this, latitude, longitude);
            t.start();
            // Degrees become GeoPoint microdegrees by multiplying by 1E6 and truncating; for
            // example, 31.2304 becomes 31230400.
            controller.animateTo(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
            break;
        case 2:
            // Mode 2 does not move the map yet; the type-19 reply zooms in and centers on the
            // user.
            progressPanel.setVisibility(View.VISIBLE);
            requestId = ApiClient.getUserInfo(userId);
            break;
        case 3:
            progressPanel.setVisibility(View.VISIBLE);
            requestId = ApiClient.getNeighbors(WiGame.getLatitude(), WiGame.getLongitude(), 0, 25);
            controller.animateTo(new GeoPoint((int) (WiGame.getLatitude() * 1E6), (int) (WiGame.getLongitude() * 1E6)));
            break;
        case 4:
            progressPanel.setVisibility(View.VISIBLE);
            requestId = ApiClient.getScoresNear(appId, leaderboardId, timespan, WiGame.getLatitude(), WiGame.getLongitude(), 0, 25);
            controller.animateTo(new GeoPoint((int) (WiGame.getLatitude() * 1E6), (int) (WiGame.getLongitude() * 1E6)));
            break;
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onEvent(final ApiResponse response) {
        switch (response.type) {
        case 26: {
            if (requestId != response.callId) {
                return;
            }
            
            if (response.failed) {
                runOnUiThread(new UserMapCloseRunnable(this, response));
                return;
            }
            
            List users = (List) response.data;
            
            // The overlay is hidden while markers are added and shown again afterwards, and the
            // redraw is posted to the UI thread.
            indicatorOverlay.hide();
            
            for (Object element : users) {
                UserProfile p = (UserProfile) element;
                addMarker(p);
            }
            
            indicatorOverlay.show();
            runOnUiThread(new UserMapInvalidateRunnable(this));
        }
            break;
        case 19: {
            if (requestId != response.callId) {
                return;
            }
            
            if (response.failed) {
                runOnUiThread(new UserMapCloseRunnable(this, response));
                return;
            }
            
            UserProfile p = (UserProfile) response.data;
            addMarker(p);
            
            MapController controller = mapView.getController();
            // Zooms to the maximum level and centers on the single user's coordinates.
            controller.setZoom(mapView.getMaxZoomLevel());
            controller.animateTo(new GeoPoint((int) (p.getLatitude() * 1E6), (int) (p.getLongitude() * 1E6))); 

            runOnUiThread(new UserMapHideRunnable(this)); 
        }
            break;
        case 10: {
            if (requestId != response.callId) {
                return;
            }
            
            if (response.failed) {
                runOnUiThread(new UserMapCloseRunnable(this, response));
                return;
            }
            
            List<RankedScore> scores = (List<RankedScore>) response.data;
            
            indicatorOverlay.hide();
            
            // only the first score of each user gets a marker
            Map<String, String> occupiedIds = new HashMap<String, String>();
            
            // Scores are read in list order, so users A, B, A give markers for A and B, using A's
            // first score; only the map's keys are checked.
            for (RankedScore s : scores) {
                if (!occupiedIds.containsKey(s.getUserId())) {
                    RankedUserItem item = new RankedUserItem(this, new GeoPoint((int) (s.getLatitude() * 1E6), (int) (s.getLongitude() * 1E6)), s.getUsername(), s);
                    Bitmap bitmap = ImageHelper.loadCachedBitmapOrDefault(null, false, ImageHelper.appendUrl("p_", s.getUserId()), s.getAvatarUrl(), s.isFemale());
                    if (bitmap != null) {
                        item.setBitmap(bitmap);
                    }
                    item.setImageId(ImageHelper.appendUrl("p_", s.getUserId()));
                    indicatorOverlay.addItem(item);
                    occupiedIds.put(s.getUserId(), s.getUserId());
                }
            }
            
            indicatorOverlay.show();
            runOnUiThread(new UserMapInvalidateRunnable(this));
        } 
            break;
        }
    }
    
    /**
     * Builds a marker labeled with the profile name at its coordinates, uses a cached or default
     * avatar, and sets the image id to the p_ key that updateMarkerBitmap matches against.
     */
    private void addMarker(UserProfile p) {
        UserMarkerItem item = new UserMarkerItem(this, new GeoPoint((int) (p.getLatitude() * 1E6), (int) (p.getLongitude() * 1E6)), p.getName(), p);
        Bitmap bitmap = ImageHelper.loadCachedBitmapOrDefault(null, false, ImageHelper.appendUrl("p_", p.getId()), p.getAvatarUrl(), p.isFemale());
        if (bitmap != null) {
            item.setBitmap(bitmap);
        }
        item.setImageId(ImageHelper.appendUrl("p_", p.getId()));
        indicatorOverlay.addItem(item);
    }
}
