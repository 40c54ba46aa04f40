package com.wiyun.game;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;

final class FaceDetectTask implements Runnable
{
    int faceCount;
    float scale;
    android.media.FaceDetector.Face[] faces;
    Matrix imageMatrix;
    final CropImage cropImage;

    FaceDetectTask(CropImage cropimage)
    {
        this.cropImage = cropimage;
        scale = 1F;
        faces = new android.media.FaceDetector.Face[3];
    }

    public final void run()
    {
        imageMatrix = cropImage.imageView.getImageMatrix();
        Bitmap b1;
        if (cropImage.bitmap == null)
        {
            b1 = null;
        }
        else
        {
            // detect on a copy at most 256 pixels wide
            if (cropImage.bitmap.getWidth() > 256)
            {
                scale = 256F / (float)cropImage.bitmap.getWidth();
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            b1 = Bitmap.createBitmap(cropImage.bitmap, 0, 0, cropImage.bitmap.getWidth(), cropImage.bitmap.getHeight(), matrix, true);
        }
        scale = 1.0F / scale;
        if (b1 != null && cropImage.detectFaces)
        {
            FaceDetector facedetector = new FaceDetector(b1.getWidth(), b1.getHeight(), faces.length);
            faceCount = facedetector.findFaces(b1, faces);
        }
        if (b1 != null && b1 != cropImage.bitmap)
        {
            b1.recycle();
        }
        cropImage.handler.post(new FaceHighlightTask(this));
    }
}
