/*
 * Runs on CropImage's handler after FaceDetectTask and turns its results into HighlightView crop
 * boxes on the image view. Each detected face gets a square box around it, scaled back to full
 * size and shrunk to fit inside the bitmap. With no faces, one box is centred and sized to the
 * requested aspect ratio. A lone box is focused and becomes the crop view, and several faces show
 * a hint toast.
 */
package com.wiyun.game;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.widget.Toast;

import com.wiyun.game.crop.HighlightView;

final class FaceHighlightTask implements Runnable
{
    final FaceDetectTask task;

    FaceHighlightTask(FaceDetectTask task)
    {
        this.task = task;
    }

    public final void run()
    {
        task.cropImage.multiFace = task.faceCount > 1;
        if (task.faceCount > 0)
        {
            for (int i = 0; i < task.faceCount; i++)
            {
                final FaceDetectTask facetask = task;
                FaceDetector.Face detectedface = task.faces[i];
                PointF s = new PointF();
                // Half-width is twice the scaled eye distance: eyesDistance 20 with scale 4 gives
                // 80, so size is 160 and the box is 320 wide.
                int size = (int) (detectedface.eyesDistance() * facetask.scale) * 2;
                detectedface.getMidPoint(s);
                s.x *= facetask.scale;
                s.y *= facetask.scale;
                int midx = (int) s.x;
                int midy = (int) s.y;

                final HighlightView hv = new HighlightView(task.cropImage.imageView);
                int j = facetask.cropImage.bitmap.getWidth();
                int k = facetask.cropImage.bitmap.getHeight();
                Rect photorect = new Rect(0, 0, j, k);
                final RectF facerect = new RectF(midx, midy, midx, midy);
                // Negative insets grow the zero-size rectangle outward by size on every side,
                // centring it on the face midpoint.
                facerect.inset(-size, -size);
                // Each overflow shrinks the box equally on all sides so it stays centred. With
                // midpoint x 100 and size 160, left is -60 and right 260; insetting by 60 gives 0
                // to 200.
                if (facerect.left < 0.0F)
                {
                    facerect.inset(-facerect.left, -facerect.left);
                }
                if (facerect.top < 0.0F)
                {
                    facerect.inset(-facerect.top, -facerect.top);
                }
                if (facerect.right > (float) photorect.right)
                {
                    facerect.inset(facerect.right - (float) photorect.right, facerect.right - (float) photorect.right);
                }
                if (facerect.bottom > (float) photorect.bottom)
                {
                    facerect.inset(facerect.bottom - (float) photorect.bottom, facerect.bottom - (float) photorect.bottom);
                }
                // The last argument is true only when both aspect values are non-zero.
                hv.setup(facetask.imageMatrix, photorect, facerect, facetask.cropImage.circleCrop, facetask.cropImage.aspectX != 0 && facetask.cropImage.aspectY != 0);
                task.cropImage.imageView.add(hv);
            }

        }
        else
        {
            // no face found: centre a crop box of 4/5 of the shorter side
            final FaceDetectTask facetask = task;
            HighlightView hv = new HighlightView(task.cropImage.imageView);
            int j = facetask.cropImage.bitmap.getWidth();
            int k = facetask.cropImage.bitmap.getHeight();
            Rect imageRect = new Rect(0, 0, j, k);
            // For an 800x600 bitmap the base side is 600 * 4 / 5 = 480.
            int cropWidth = Math.min(j, k) * 4 / 5;
            int cropHeight;
            if (facetask.cropImage.aspectX != 0 && facetask.cropImage.aspectY != 0)
            {
                // A wider aspect keeps the width: 16:9 gives height 480 * 9 / 16 = 270.
                if (facetask.cropImage.aspectX > facetask.cropImage.aspectY)
                {
                    cropHeight = (cropWidth * facetask.cropImage.aspectY) / facetask.cropImage.aspectX;
                }
                else
                {
                    // A taller or square aspect keeps the height: 3:4 gives width 480 * 3 / 4 =
                    // 360.
                    cropHeight = cropWidth;
                    cropWidth = (cropHeight * facetask.cropImage.aspectX) / facetask.cropImage.aspectY;
                }
            }
            else
            {
                // With no aspect ratio the box is square.
                cropHeight = cropWidth;
            }
            // Centring in 800x600 with a 480x270 box puts the origin at (160, 165).
            int x = (j - cropWidth) / 2;
            int y = (k - cropHeight) / 2;
            final RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            hv.setup(facetask.imageMatrix, imageRect, cropRect, facetask.cropImage.circleCrop, facetask.cropImage.aspectX != 0 && facetask.cropImage.aspectY != 0);
            task.cropImage.imageView.add(hv);
        }
        task.cropImage.imageView.invalidate();
        // Focus is set only when exactly one box exists; with several faces the user picks one.
        if (task.cropImage.imageView.highlightViews.size() == 1)
        {
            task.cropImage.cropView = (HighlightView) task.cropImage.imageView.highlightViews.get(0);
            task.cropImage.cropView.setFocus(true);
        }
        // multiFace was set above from the same count.
        if (task.faceCount > 1)
        {
            Toast t = Toast.makeText(task.cropImage, "Multi face crop help", Toast.LENGTH_SHORT);
            t.show();
        }
    }
}
