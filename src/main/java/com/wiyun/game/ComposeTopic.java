package com.wiyun.game;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;

/**
 * Writes a topic for an app's forum (extra app_id), or a reply to one (extra
 * topic_id).
 */
public class ComposeTopic extends Activity implements EventListener, View.OnClickListener {
	View progressBar;
	ViewGroup mainLayout;
	private EditText titleEdit;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceLookup.findLayoutId("wy_activity_compose_topic"));
		progressBar = findViewById(ResourceLookup.findViewId("wy_ll_progress_panel"));
		mainLayout = (ViewGroup) findViewById(ResourceLookup.findViewId("wy_ll_main_panel"));
		titleEdit = (EditText) findViewById(ResourceLookup.findViewId("wy_et_username"));
		contentEdit = (EditText) findViewById(ResourceLookup.findViewId("wy_edit"));
		findViewById(ResourceLookup.findViewId("wy_b_submit")).setOnClickListener(this);
		findViewById(ResourceLookup.findViewId("wy_b_cancel")).setOnClickListener(this);
		// Registered here and removed in onDestroy, so events stop once the screen is gone.
		EventHub.getInstance().addSecondaryListener(this);
	}

	@Override
	protected void onDestroy() {
		EventHub.getInstance().removeSecondaryListener(this);
		super.onDestroy();
	}

	public void onClick(View v) {
		if (v.getId() == ResourceLookup.findViewId("wy_b_cancel")) {
			finish();
			return;
		}
		// Trimmed first, so text of only spaces counts as empty and is refused.
		String text = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, ResourceLookup.findStringId("wy_toast_content_cannot_be_empty"), Toast.LENGTH_SHORT).show();
			return;
		}
		// The form stays disabled until event 63 or 65 arrives; on failure the response goes to
		// ComposeFailureTask.
		progressBar.setVisibility(View.VISIBLE);
		ImageHelper.disableViews(mainLayout);
		String topicId = getIntent().getStringExtra("topic_id");
		String appId = getIntent().getStringExtra("app_id");
		// A topic_id makes this a reply and the title field is then not sent. app_id is passed
		// even when absent, as null.
		if (topicId != null) {
			ApiClient.replyTopic(appId, topicId, text, null);
		} else {
			ApiClient.postTopic(appId, titleEdit.getText().toString().trim(), text, null);
		}
	}

	public void onEvent(ApiResponse response) {
		// Only event types 63 and 65 are handled here; every other type is ignored.
		if (response.type == 63 || response.type == 65) {
			if (response.failed) {
				runOnUiThread(new ComposeFailureTask(this, response));
			} else {
				finish();
			}
		}
	}
}
