/*
 * Lets the user pick a new portrait from the camera or the image gallery, previews it and uploads
 * it. Both sources end in a crop step returning with request code 1; the camera first writes to a
 * temporary file under external storage whose Uri is kept in cameraUri. onActivityResult keeps the
 * chosen image in portraitBitmap, onClick sends it as JPEG bytes through ApiClient.updatePortrait,
 * and onEvent posts the outcome of event type 23 to the UI thread.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;

import java.io.File;

public class ChangeMyPortrait extends Activity implements View.OnClickListener, EventListener {
	@Override
	public void onEvent(ApiResponse response) {
		switch (response.type) {
		case 23:
			if (response.failed) {
				runOnUiThread(new PortraitUploadFinisher(this, response));
			} else {
				runOnUiThread(new ChangePortraitDoneRunnable(this));
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 1 is the crop result. The bitmap comes from the "data" extra, or else from the
		// file named by "filePath"; that file is deleted in the finally block whether decoding
		// succeeds or throws OutOfMemoryError.
		case 1:
			if (resultCode == RESULT_OK) {
		        Bundle extras = data.getExtras();
		        if (extras != null) {
					portraitBitmap = extras.getParcelable("data");
					if (portraitBitmap == null) {
						String filePath = extras.getString("filePath");
						if (!TextUtils.isEmpty(filePath)) {
							try {
								portraitBitmap = BitmapFactory.decodeFile(filePath);
							} catch (OutOfMemoryError err) {
							} finally {
								new File(filePath).delete();
							}
						}
					}
		
		            // The hint is only hidden once a bitmap exists, so a cancelled or empty pick
		            // leaves the previous preview and portraitBitmap in place.
		            if (portraitBitmap != null) {
		                hintView.setVisibility(View.INVISIBLE);
		            	portraitView.setVisibility(View.VISIBLE);
			            portraitView.setImageBitmap(portraitBitmap);
		            	portraitView.requestLayout();
		            }
		        }
			}

            // Runs for any result code, so the camera's temporary file is removed once its crop
            // step ends and cameraUri is cleared for the next shot.
            if (cameraUri != null) {
            	File f = new File(cameraUri.getPath());
            	if (f.exists()) f.delete();
            	cameraUri = null;
            }
			break;
		// Request 2 is the camera shot saved at cameraUri; success chains into the crop intent
		// with cameraUri as source and the same 256, 256, 1, 1 arguments as the gallery path.
		case 2:
			if (resultCode == RESULT_OK) {
				startActivityForResult(ImageHelper.cropImageIntent(256, 256, 1, 1,
						cameraUri), 1);
			}

			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceLookup.findViewId("wy_b_upload")) {
			if (portraitBitmap == null) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_please_select_portrait"), Toast.LENGTH_SHORT).show();
				return;
			}

			// When the JPEG conversion yields null nothing is sent and no message is shown.
			byte[] image = ImageHelper.bitmapToJpegBytes(portraitBitmap);
			if (image != null) {
				progressPanel.setVisibility(View.VISIBLE);
				ImageHelper.disableViews(mainPanel);
				ApiClient.updatePortrait(image);
			}
		} else if (id == ResourceLookup.findViewId("wy_b_cancel")) {
			finish();
		} else if (id == ResourceLookup.findViewId("wy_ib_camera")) {
			try {
                // The file name uses the current time in milliseconds, e.g. pic_1000.jpg for a
                // clock reading of 1000.
                cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                        "pic_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                startActivityForResult(ImageHelper.captureImageIntent(cameraUri), 2);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_no_camera"), Toast.LENGTH_SHORT).show();
			}
        } else if (id == ResourceLookup.findViewId("wy_ib_images")) {
        	try {
				startActivityForResult(ImageHelper.cropImageIntent(256, 256, 1, 1, null), 1);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_no_image_gallery"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (WiGame.fullScreen) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(ResourceLookup.findLayoutId("wy_activity_change_my_portrait"));
		EventHub.getInstance().addSecondaryListener(this);

		hintView = (TextView) findViewById(ResourceLookup.findViewId("wy_tv_hint"));
		portraitView = (ImageView) findViewById(ResourceLookup.findViewId("wy_iv_portrait"));
		progressPanel = findViewById(ResourceLookup.findViewId("wy_ll_progress_panel"));
		mainPanel = (ViewGroup) findViewById(ResourceLookup.findViewId("wy_ll_main_panel"));

		((Button) findViewById(ResourceLookup.findViewId("wy_b_cancel"))).setOnClickListener(this);
		((Button) findViewById(ResourceLookup.findViewId("wy_b_upload"))).setOnClickListener(this);
		((ImageButton) findViewById(ResourceLookup.findViewId("wy_ib_camera"))).setOnClickListener(this);
		((ImageButton) findViewById(ResourceLookup.findViewId("wy_ib_images"))).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		EventHub.getInstance().removeSecondaryListener(this);
		// Recycling after unregistering frees the bitmap's pixel memory once no event can still
		// post work for this screen.
		if (portraitBitmap != null) {
			portraitBitmap.recycle();
			portraitBitmap = null;
		}
		super.onDestroy();
	}

	private ViewGroup mainPanel;
	private ImageView portraitView;
	private TextView hintView;
	private View progressPanel;
	private Bitmap portraitBitmap;
	private Uri cameraUri;
}
