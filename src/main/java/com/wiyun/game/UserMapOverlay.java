/*
 * Draws the user map's items on a MapView itself: marker items as their bitmaps and info bubbles
 * as a stretched marker drawable with white text. Items live in a private list that createItem and
 * size expose to ItemizedOverlay, and each addition calls populate so the base class sees the new
 * count. Tapping a user or ranked marker replaces the single bubble kept in the map's
 * myLocationOverlay field with a new one above that marker. The draw, onTap and addItem methods
 * synchronize on the overlay, and hide and show toggle a flag that makes draw skip everything.
 */
package com.wiyun.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

final class UserMapOverlay extends ItemizedOverlay {
    public UserMapOverlay(UserMap map, Drawable marker) {
        // boundCenterBottom anchors the default marker with its bottom center on the point,
        // matching how draw places the bitmaps.
        super(boundCenterBottom(marker));
        this.map = map;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // Text size is 14 sp converted to pixels for this display.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                map.getResources().getDisplayMetrics()));

        // The items list is already set here, since field initializers run right after the super
        // call, so populate starts from zero items.
        populate();
    }

    /**
     * Returns the live list itself, so changes made through it bypass populate and the overlay
     * lock.
     */
    final ArrayList getItems() {
        return items;
    }

    /**
     * populate must follow each add so ItemizedOverlay rereads size and createItem.
     */
    final synchronized void addItem(OverlayItem item) {
        items.add(item);
        populate();
    }

    final void hide() {
        hidden = true;
    }

    final void show() {
        hidden = false;
    }

    @Override
    protected OverlayItem createItem(int i) {
        // Called back by ItemizedOverlay after populate, with i from 0 to size() minus 1.
        return (OverlayItem) items.get(i);
    }

    @Override
    public synchronized void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // hidden only suppresses drawing; the items stay in the list.
        if (hidden) {
            return;
        }

        Projection projection = mapView.getProjection();
        Point p = new Point();

        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        for (Object o : items) {
            OverlayItem overlayItem = (OverlayItem) o;

            // p is reused for each item and receives its screen pixel position.
            projection.toPixels(overlayItem.getPoint(), p);

            if (overlayItem instanceof UserMarkerItem) {
                UserMarkerItem userItem = (UserMarkerItem) overlayItem;
                final Bitmap bm = userItem.getBitmap();
                if (bm != null) {
                    final int w = bm.getWidth();
                    final int h = bm.getHeight();
                    // The bitmap's bottom center sits on the point: a 40x60 bitmap at (200,300)
                    // has its top left at (180,240).
                    canvas.drawBitmap(bm, p.x - w / 2, p.y - h, paint);
                }
            } else if (overlayItem instanceof InfoBubbleItem) {
                InfoBubbleItem bubbleItem = (InfoBubbleItem) overlayItem;

                // The color is set to white here and stays white for any later items.
                paint.setColor(Color.WHITE);
                String text = overlayItem.getTitle();

                final Drawable marker = map.getResources().getDrawable(
                        ResourceLookup.findDrawableId("wy_location_marker"));

                float w = paint.measureText(text);

                // The bubble is the text width plus 15 px each side, centered on the point; for
                // text 100 px wide at x 200 it spans 135 to 265. The offset, minus the marker
                // bitmap height from onTap, lifts it above the marker.
                final int x = (int) (p.x - w / 2 - 15);
                int y = (p.y - marker.getIntrinsicHeight() + bubbleItem.getOffset());
                marker.setBounds(x, y,
                        (int) (p.x + w / 2 + 15), p.y + bubbleItem.getOffset());

                marker.draw(canvas);

                // The baseline is the bubble top minus the (negative) font ascent plus 10, so
                // glyph tops sit about 10 px below the bubble top.
                canvas.drawText(text, p.x - w / 2, p.y - marker.getIntrinsicHeight() - fontMetrics.ascent + 10 + bubbleItem.getOffset(), paint);
            } else if (overlayItem instanceof RankedUserItem) {
                RankedUserItem rankedUserItem = (RankedUserItem) overlayItem;
                final Bitmap bm = rankedUserItem.getBitmap();
                if (bm != null) {
                    final int w = bm.getWidth();
                    final int h = bm.getHeight();
                    canvas.drawBitmap(bm, p.x - w / 2, p.y - h, paint);
                }
            }
        }
    }

    @Override
    protected synchronized boolean onTap(int i) {
        OverlayItem tapped = getItem(i);

        if (tapped instanceof UserMarkerItem) {
            UserMarkerItem userItem = (UserMarkerItem) tapped;

            final Bitmap bm = userItem.getBitmap();
            // The bubble offset is minus the bitmap height so it sits above the drawn marker; with
            // no bitmap it sits at the point itself.
            final int deltaY = bm != null ? -bm.getHeight() : 0;

            // Only one bubble is kept: the previous one is removed before the new one is added,
            // and addItem's populate covers that removal too.
            if (map.myLocationOverlay != null) {
                items.remove(map.myLocationOverlay);
                map.myLocationOverlay = null;
            }
            map.myLocationOverlay = new InfoBubbleItem(map, userItem.getPoint(), userItem.getTitle(), deltaY);
            addItem(map.myLocationOverlay);
        } else if (tapped instanceof RankedUserItem) {
            RankedUserItem rankedUserItem = (RankedUserItem) tapped;

            final Bitmap bm = rankedUserItem.getBitmap();
            final int deltaY = bm != null ? -bm.getHeight() : 0;

            if (map.myLocationOverlay != null) {
                items.remove(map.myLocationOverlay);
                map.myLocationOverlay = null;
            }
            // The ranked bubble text formats the marker title and the score's rank.
            map.myLocationOverlay = new InfoBubbleItem(map, rankedUserItem.getPoint(),
                    String.format(ResourceLookup.getString("wy_name_x_rank_y"),
                            rankedUserItem.getTitle(), rankedUserItem.getRankedUser().getRank()),
                    deltaY);
            addItem(map.myLocationOverlay);
        }

        // The base onTap runs after the bubble has been added.
        return super.onTap(i);
    }

    @Override
    public int size() {
        // Size comes from the private list, matching what createItem indexes.
        return items.size();
    }


    /**
     * Owning activity; supplies resources and holds the current bubble in myLocationOverlay.
     */
    final UserMap map;
    /**
     * Holds OverlayItem objects; the raw type means every read is cast.
     */
    private ArrayList items = new ArrayList();
    private Paint paint;
    /**
     * Set by hide, cleared by show, and read only in draw.
     */
    private boolean hidden;
}
