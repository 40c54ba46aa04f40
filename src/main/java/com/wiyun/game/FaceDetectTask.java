/*
 * Runs face detection for CropImage on a downscaled copy of its bitmap. It then posts
 * FaceHighlightTask to CropImage's handler, which reads this task's fields to place crop boxes.
 * faceCount, faces and scale are the results handed over, and scale is left as the factor that
 * maps detection coordinates back to the full-size bitmap.
 */
package com.wiyun.game;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;

final class FaceDetectTask implements Runnable
{
    /**
     * Stays 0 when there is no bitmap or detection is off, which makes FaceHighlightTask use a
     * centred box.
     */
    int faceCount;
    float scale;
    android.media.FaceDetector.Face[] faces;
    Matrix imageMatrix;
    final CropImage cropImage;

    FaceDetectTask(CropImage cropimage)
    {
        this.cropImage = cropimage;
        scale = 1F;
        // Three slots, so the detector reports at most three faces.
        faces = new android.media.FaceDetector.Face[3];
    }

    public final void run()
    {
        imageMatrix = cropImage.imageView.getImageMatrix();
        Bitmap small;
        if (cropImage.bitmap == null)
        {
            small = null;
        }
        else
        {
            // detect on a copy at most 256 pixels wide
            if (cropImage.bitmap.getWidth() > 256)
            {
                // For a 1024-pixel-wide bitmap the scale is 256/1024 = 0.25; bitmaps 256 pixels
                // wide or narrower keep scale 1.
                scale = 256F / (float)cropImage.bitmap.getWidth();
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            small = Bitmap.createBitmap(cropImage.bitmap, 0, 0, cropImage.bitmap.getWidth(), cropImage.bitmap.getHeight(), matrix, true);
        }
        // Inverting turns the shrink factor into the enlarge factor: 0.25 becomes 4, so a point
        // found at x 50 maps to x 200 on the original.
        scale = 1.0F / scale;
        if (small != null && cropImage.detectFaces)
        {
            FaceDetector facedetector = new FaceDetector(small.getWidth(), small.getHeight(), faces.length);
            faceCount = facedetector.findFaces(small, faces);
        }
        // With scale 1 createBitmap may return the source itself, so only a separate copy is
        // recycled.
        if (small != null && small != cropImage.bitmap)
        {
            small.recycle();
        }
        cropImage.handler.post(new FaceHighlightTask(this));
    }
}
