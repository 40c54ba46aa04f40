/*
 * Lets the player sign in with an existing account, either by typing an email or mobile number
 * with a password, or by picking a social channel button that opens OAuth. Submitting calls
 * bindByEmailMobilePassword. A successful type-5 reply leads to loginAsUser, and a successful
 * type-6 event sets loginDone. A later type-19 response then closes the screen: it opens
 * AccountRetrieval when binding should be prompted and the user lacks a usable password, and
 * otherwise reports the login complete. Cancel and a forced Back return to Login or SwitchAccount
 * depending on from_login, carrying the flags along. Listeners are added in onCreate and removed
 * in onDestroy.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.crypto.ByteCodec;
import com.wiyun.game.model.json.AuthInfo;
import com.wiyun.game.model.json.UserProfile;
import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;
import com.wiyun.game.parser.ResponseListener;

import java.util.ArrayList;

/**
 * Use Another Account screen
 */
public class UseAnotherAccount extends Activity implements View.OnClickListener, ResponseListener, EventListener {
    ViewGroup mainPanel;

    private LinearLayout snsPanel;

    private EditText usernameField;

    private EditText passwordField;

    /**
     * True when opened from Login; decides whether Cancel and Back return to Login or to
     * SwitchAccount.
     */
    private boolean fromLogin;

    private boolean force;

    private boolean noGuest;

    private boolean promptBinding;

    /**
     * Set by a successful type-6 event; onResponse waits for it before finishing on a type-19
     * response.
     */
    private boolean loginDone;

    private boolean backPending;

    View progressPanel;

    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(WiGame.screenOrientation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceLookup.findLayoutId("wy_activity_use_another_account"));

        Intent i = getIntent();
        fromLogin = i.getBooleanExtra("from_login", false);
        force = i.getBooleanExtra("force", false);
        noGuest = i.getBooleanExtra("no_guest", false);
        promptBinding = i.getBooleanExtra("prompt_binding", false);

        // Both listeners are registered here and removed in onDestroy.
        EventHub.getInstance().addSecondaryListener(this);
        EventHub.getInstance().addPrimaryListener(this);

        progressPanel = findViewById(ResourceLookup.findViewId("wy_ll_progress_panel"));
        mainPanel = (ViewGroup) findViewById(ResourceLookup.findViewId("wy_ll_main_panel"));
        usernameField = (EditText) findViewById(ResourceLookup.findViewId("wy_et_username"));
        passwordField = (EditText) findViewById(ResourceLookup.findViewId("wy_et_password"));
        snsPanel = (LinearLayout) findViewById(ResourceLookup.findViewId("wy_ll_sns_panel"));
        hintView = (TextView) findViewById(ResourceLookup.findViewId("wy_tv_hint"));

        Button b = (Button) findViewById(ResourceLookup.findViewId("wy_b_cancel"));
        b.setOnClickListener(this);

        b = (Button) findViewById(ResourceLookup.findViewId("wy_b_submit"));
        b.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after setContentView in onCreate, so snsPanel and hintView exist when the buttons
        // are added.
        this.addSnsButtons();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceLookup.findViewId("wy_b_submit")) {
            String s = usernameField.getText().toString().trim();
            boolean isEmail = s.indexOf('@') != -1;

            String password = passwordField.getText().toString().trim();

            // Checks run in order: empty account text, malformed email, then empty password. The
            // first failure shows a toast and stops.
            if (TextUtils.isEmpty(s)) {
                Toast.makeText(UseAnotherAccount.this, ResourceLookup.findStringId("wy_toast_please_input_bound_info"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (isEmail && !ImageHelper.matchesTextPattern(s)) {
                Toast.makeText(UseAnotherAccount.this, ResourceLookup.findStringId("wy_toast_email_is_invalid"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                Toast.makeText(UseAnotherAccount.this, ResourceLookup.findStringId("wy_toast_password_cannot_be_empty"), Toast.LENGTH_SHORT).show();
                return;
            }

            progressPanel.setVisibility(View.VISIBLE);
            ImageHelper.disableViews(mainPanel);
            // Exactly one of email and mobile is non-null. The password is not sent as typed: it
            // is passed as ByteCodec's hex digest of its UTF-8 bytes.
            ApiClient.bindByEmailMobilePassword(isEmail ? s : null, isEmail ? null : s, ByteCodec.digestHex(ImageHelper.stringToUtf8Bytes(password)));
        } else if (id == ResourceLookup.findViewId("wy_b_cancel")) {
            navigateBack();
            finish();
        } else if (id >= 10000) {
            AuthInfo i = (AuthInfo) WiGame.snsChannels.get(id - 10000);

            Intent intent = new Intent(UseAnotherAccount.this, OAuth.class);
            intent.putExtra("type", i.getType());
            intent.putExtra("login", true);
            intent.putExtra("prompt_binding", this.promptBinding);
            intent.putExtra("from_use_another_account", true);
            startActivity(intent);

            finish();
        }
    }

    final void addSnsButtons() {
        // With no channels cached, no buttons are added and the hint view stays visible.
        if (WiGame.snsChannels == null || WiGame.snsChannels.isEmpty()) {
            return;
        }

        int id = 0;

        hintView.setVisibility(View.GONE);
        // A channel type with no matching icon still gets a button, showing only the background.
        for (AuthInfo i : (ArrayList<AuthInfo>) WiGame.snsChannels) {
            ImageButton button = new ImageButton(this);
            button.setBackgroundResource(ResourceLookup.findDrawableId("wy_sns_button_bg"));

            String type = i.getType();
            if ("sina".equals(type)) {
                button.setImageResource(ResourceLookup.findDrawableId("wy_sns_sina"));
            } else if ("qq".equals(type)) {
                button.setImageResource(ResourceLookup.findDrawableId("wy_sns_qq"));
            } else if ("sohu".equals(type)) {
                button.setImageResource(ResourceLookup.findDrawableId("wy_sns_sohu"));
            } else if ("renren".equals(type)) {
                button.setImageResource(ResourceLookup.findDrawableId("wy_sns_renren"));
            } else if ("kaixin".equals(type)) {
                button.setImageResource(ResourceLookup.findDrawableId("wy_sns_kaixin"));
            } else if ("douban".equals(type)) {
                button.setImageResource(ResourceLookup.findDrawableId("wy_sns_douban"));
            } else if ("139".equals(type)) {
                button.setImageResource(ResourceLookup.findDrawableId("wy_sns_139"));
            }

            // ids from 10000 up map back to the index in the channel list
            button.setId(id++ + 10000);
            button.setOnClickListener(this);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                                                         LinearLayout.LayoutParams.FILL_PARENT,
                                                                         LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 on each button splits the panel width evenly; for example, four channels
            // get a quarter each.
            lp.weight = 1;
            snsPanel.addView(button, lp);
        }
    }

    @Override
    public void onResponse(ApiResponse response) {
        switch (response.type) {
        case 19: {
            if (loginDone) {
                // With prompt_binding set and no usable password on the current user, the flow
                // continues to AccountRetrieval with process_pending. Otherwise the login is
                // reported complete.
                if (promptBinding && !WiGame.getCurrentUser().isHasUsablePassword()) {
                    Intent i = new Intent(UseAnotherAccount.this, AccountRetrieval.class);
                    i.putExtra("process_pending", true);
                    startActivity(i);
                } else {
                    WiGame.onLoginCompleted();
                }

                finish();
            }
        }
        }
    }

    @Override
    public void onEvent(ApiResponse response) {
        switch (response.type) {
        case 5: {
            if (response.failed) {
                runOnUiThread(new UseAnotherAccountFailureRunnable(this, response));
                break;
            }

            // A successful bind reply carries the UserProfile, and logging in as its id continues
            // the flow.
            ApiClient.loginAsUser(((UserProfile) response.data).getId());
        }
            break;
        case 97: {
            // Marked not to propagate even when it failed; only a success posts the runnable.
            response.propagate = false;
            if (!response.failed) {
                runOnUiThread(new UseAnotherAccountRunnable(this));
            }
        }
            break;
        case 6: {
            if (response.failed) {
                runOnUiThread(new UseAnotherAccountFailureRunnable(this, response));
            } else {
                loginDone = true;
            }

            // Marked not to propagate in both outcomes.
            response.propagate = false;
        }
        }
    }

    @Override
    protected void onDestroy() {
        EventHub.getInstance().removeSecondaryListener(this);
        EventHub.getInstance().removePrimaryListener(this);
        super.onDestroy();
    }

    private void navigateBack() {
        Intent i = new Intent(UseAnotherAccount.this, fromLogin ? Login.class : SwitchAccount.class);
        // If the target activity is already in the task, CLEAR_TOP removes the activities above it
        // instead of stacking a second copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Going back to SwitchAccount passes the cached bound users, which lets it skip its own
        // request. When none are cached, prompt_binding is not passed either.
        if (!fromLogin && WiGame.boundUsers != null) {
            i.putParcelableArrayListExtra("bound_users", WiGame.boundUsers);
            i.putExtra("prompt_binding", promptBinding);
        }
        if (fromLogin) {
            i.putExtra("force", force);
            i.putExtra("no_guest", noGuest);
            i.putExtra("prompt_binding", promptBinding);
        }
        startActivity(i);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In forced mode, the first Back key-down is swallowed and remembered. onKeyUp then
        // returns to the previous screen rather than only closing this one.
        if (force) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                backPending = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (force) {
            if (keyCode == KeyEvent.KEYCODE_BACK && backPending) {
                backPending = false;

                navigateBack();
                finish();

                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
