package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.wiyun.game.crop.CropImageView;
import com.wiyun.game.crop.HighlightView;
import com.wiyun.game.crop.ImageFile;
import com.wiyun.game.crop.ProgressJob;

import java.io.File;

/**
 * Crops an image: the box is moved and sized over it, Save returns the cut
 * (scaled to outputX x outputY) as "data", or as the file "filePath" when it
 * is too large for an intent; Discard cancels.
 */
public class CropImage extends MonitoredActivity {
	/** Images larger than this go back as a file. */
	private static final int MAX_RETURNED_PIXELS = 256 * 256;

	CropImageView imageView;
	Bitmap bitmap;
	final Handler handler = new Handler();
	ImageFile image;
	Runnable afterLoadTask;
	boolean detectFaces;
	boolean multiFace;
	boolean circleCrop;
	int aspectX;
	int aspectY;
	HighlightView cropView;
	private int outputX;
	private int outputY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceLookup.findLayoutId("wy_activity_crop_image"));
		imageView = (CropImageView) findViewById(ResourceLookup.findViewId("wy_crop_image"));
		findViewById(ResourceLookup.findViewId("wy_b_save")).setOnClickListener(new CropClickListener(this));
		findViewById(ResourceLookup.findViewId("wy_b_discard")).setOnClickListener(new CropCancelListener(this));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String path = extras.getString("image-path");
			if (path != null) {
				image = new ImageFile(path);
				// The second bound is four times the return limit: 4 x 65,536 = 262,144.
				bitmap = image.loadFullBitmap(-1, MAX_RETURNED_PIXELS * 4);
			} else {
				// Without image-path the bitmap comes from the data extra, and may still be null.
				bitmap = (Bitmap) extras.getParcelable("data");
			}
			// Missing extras read as 0; an outputX or outputY of 0 leaves the cut unscaled.
			aspectX = extras.getInt("aspectX");
			aspectY = extras.getInt("aspectY");
			outputX = extras.getInt("outputX");
			outputY = extras.getInt("outputY");
			circleCrop = extras.getBoolean("circleCrop");
			// Face detection is on unless noFaceDetection is set.
			detectFaces = !extras.getBoolean("noFaceDetection");
		}
		afterLoadTask = new FaceDetectTask(this);
		// With no bitmap the view stays empty, but the job below still starts.
		if (bitmap != null) {
			imageView.setBitmap(bitmap, true);
		}
		ProgressJob.start(this, null, ResourceLookup.getString("wy_label_please_wait"), new CropResultTask(this), handler);
	}

	/** Shows b alone, without a crop box. */
	void applyBitmap(Bitmap b) {
		imageView.setBitmap(b, true);
		imageView.center(true, true);
		imageView.highlightViews.clear();
	}

	void onSaveClicked() {
		// Nothing is saved until a crop box exists.
		if (cropView == null) {
			return;
		}
		Rect r = cropView.getCropRect();
		// The rect must lie inside bitmap, in its pixels, or createBitmap throws.
		Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		if (outputX > 0 && outputY > 0) {
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
		runOnUiThread(new CropBitmapSetter(this, cropped));
		Intent result = new Intent();
		// At most 65,536 pixels, e.g. 256 x 256, go in the intent. A larger cut, such as 300 x 300
		// = 90,000, goes as a JPEG file in the cache dir.
		if (cropped.getWidth() * cropped.getHeight() <= MAX_RETURNED_PIXELS) {
			result.putExtra("data", cropped);
		} else {
			// The time in the name keeps the files of repeated saves apart.
			File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
			ImageHelper.writeBytesToFile(file, ImageHelper.bitmapToJpegBytes(cropped));
			result.putExtra("filePath", file.getPath());
		}
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
