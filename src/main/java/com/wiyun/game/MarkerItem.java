/*
 * A map overlay item with an empty snippet that also carries a marker bitmap and the image id it
 * was loaded for.
 */
package com.wiyun.game;

import android.graphics.Bitmap;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

class MarkerItem extends OverlayItem
{
    private Bitmap bitmap;
    private String imageId;
    final UserMap map;

    public MarkerItem(UserMap um, GeoPoint point, String title)
    {
        super(point, title, "");
        map = um;
    }

    /**
     * The item owns its bitmap: a replaced bitmap is recycled unless already recycled, so callers
     * must not keep using it.
     */
    final void setBitmap(Bitmap bmp)
    {
        if (bitmap != null)
        {
            if (!bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }
        
        bitmap = bmp;
    }

    final void setImageId(String s)
    {
        imageId = s;
    }


    final Bitmap getBitmap()
    {
        return bitmap;
    }


    final String getImageId()
    {
        return imageId;
    }
}
