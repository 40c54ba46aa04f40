/*
 * Lets the signed-in user bind an email address or username to the account and set or change its
 * password. onCreate reads the launch flags, fills the form from WiGame.getCurrentUser() and
 * registers with EventHub. onClick validates the form, shows the progress panel and calls
 * ApiClient.enableAccountRetrieval. The reply comes back through onEvent as type 25, which updates
 * the cached profile and closes the screen. The fromPendingProcess flag makes both exit paths call
 * WiGame.onLoginCompleted, and the forced flag removes every way to leave without submitting.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.crypto.ByteCodec;
import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;

public class AccountRetrieval extends Activity implements View.OnClickListener, EventListener {
	/**
	 * Reacts only to event type 25; other types fall through the switch untouched, and only the
	 * failure branch is posted to the UI thread.
	 */
	@Override
	public void onEvent(ApiResponse response) {
		switch (response.type) {
		case 25:
	        if (response.failed) {
				runOnUiThread(new ShowRetrievalError(this, response));
	        } else {
				// On success the identifier is reread from the input and stored as email when it
				// contains '@', otherwise as username, using the same split as onClick. The
				// profile is then marked as having a usable password, so the next visit shows and
				// requires the old password field.
				com.wiyun.game.model.json.UserProfile up = WiGame.getCurrentUser();
				String u = usernameInput.getText().toString().trim();
				boolean email = u.indexOf('@') != -1;
				if (email) {
					up.setEmail(u);
				} else {
					up.setUsername(u);
				}
				up.setHasUsablePassword(true);
				// Refresh profile
				ApiClient.getUserInfo(WiGame.getMyId());
	        }
	        // Runs after both success and failure, so a failed request still closes the screen
	        // and, when launched with process_pending, still completes the login.
	        if (fromPendingProcess) WiGame.onLoginCompleted();
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceLookup.findViewId("wy_b_submit")) {
			String u = usernameInput.getText().toString().trim();
			boolean email = u.indexOf('@') != -1;
			String oldPwd = oldPasswordInput.getText().toString();
			String pwd = newPasswordInput.getText().toString();
			String confirmPwd = confirmPasswordInput.getText().toString();

			if (TextUtils.isEmpty(u)) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_please_input_bound_info"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (email && !ImageHelper.matchesTextPattern(u)) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_email_is_invalid"), Toast.LENGTH_SHORT).show();
				return;
			}
			// The old password is required only when the profile already has a usable password;
			// onCreate hides that field otherwise, so an empty value is accepted then.
			if (WiGame.getCurrentUser().isHasUsablePassword() && TextUtils.isEmpty(oldPwd)) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_old_password_cannot_be_empty"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_new_password_cannot_be_empty"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(confirmPwd)) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_confirm_password_cannot_be_empty"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!pwd.equals(confirmPwd)) {
				Toast.makeText(this, ResourceLookup.findStringId("wy_toast_two_passwords_not_match"), Toast.LENGTH_SHORT).show();
				return;
			}

			progressPanel.setVisibility(View.VISIBLE);
			ImageHelper.disableViews(mainPanel);
			// Both passwords go out as ByteCodec.digestHex of their UTF-8 bytes; the progress
			// panel stays up until onEvent finishes the activity.
			ApiClient.enableAccountRetrieval(email ? u : null, email ? null : u,
					ByteCodec.digestHex(ImageHelper.stringToUtf8Bytes(oldPwd)),
					ByteCodec.digestHex(ImageHelper.stringToUtf8Bytes(pwd)));
		} else if (id == ResourceLookup.findViewId("wy_b_skip")) {
			if (fromPendingProcess) WiGame.onLoginCompleted();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // Both flags default to false when the extra is absent.
        fromPendingProcess = i.getBooleanExtra("process_pending", false);
        forced = i.getBooleanExtra("force", false);

		setRequestedOrientation(WiGame.screenOrientation);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceLookup.findLayoutId("wy_activity_account_retrieval"));
		// Paired with the removal in onDestroy, so a destroyed activity no longer receives events.
		EventHub.getInstance().addSecondaryListener(this);

		mainPanel = (ViewGroup) findViewById(ResourceLookup.findViewId("wy_ll_main_panel"));

		progressPanel = findViewById(ResourceLookup.findViewId("wy_ll_progress_panel"));

		usernameInput = (EditText) findViewById(ResourceLookup.findViewId("wy_et_username"));
		oldPasswordInput = (EditText) findViewById(ResourceLookup.findViewId("wy_et_old_password"));
		newPasswordInput = (EditText) findViewById(ResourceLookup.findViewId("wy_et_new_password"));
		confirmPasswordInput = (EditText) findViewById(ResourceLookup.findViewId("wy_et_confirm_password"));
		com.wiyun.game.model.json.UserProfile up = WiGame.getCurrentUser();
		// Without a usable password the old password row is hidden and the new password label
		// reads as a plain password label.
		oldPasswordInput.setVisibility(up.isHasUsablePassword() ? View.VISIBLE : View.GONE);
		((TextView) findViewById(ResourceLookup.findViewId("wy_tv_old_password"))).setVisibility(up.isHasUsablePassword() ? View.VISIBLE : View.GONE);
		((TextView) findViewById(ResourceLookup.findViewId("wy_tv_new_password"))).setText(up.isHasUsablePassword() ? ResourceLookup.findStringId("wy_label_new_password_colon") : ResourceLookup.findStringId("wy_label_password_colon"));

		// Email wins over name for the prefill; when both are empty the field starts blank.
		if (!TextUtils.isEmpty(up.getEmail())) {
			usernameInput.setText(up.getEmail());
		} else if (!TextUtils.isEmpty(up.getName())) {
			usernameInput.setText(up.getName());
		}

		((Button) findViewById(ResourceLookup.findViewId("wy_b_submit"))).setOnClickListener(this);
		Button skipBtn = (Button) findViewById(ResourceLookup.findViewId("wy_b_skip"));
		skipBtn.setOnClickListener(this);
		// Hiding skip in forced mode, together with the key handlers below, leaves submit as the
		// only way out.
		skipBtn.setVisibility(forced ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		EventHub.getInstance().removeSecondaryListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In forced mode the first back-key down is swallowed and flagged, and onKeyUp swallows
        // the matching up, so back never closes the screen.
        if (forced && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	backKeyPressed = true;
        	return true;
        }

        return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (forced && keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            return true;
        }

        return super.onKeyUp(keyCode, event);
 	}

	private EditText usernameInput;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	ViewGroup mainPanel;
	View progressPanel;

	private boolean fromPendingProcess;
	private boolean forced;
	private boolean backKeyPressed;
}
