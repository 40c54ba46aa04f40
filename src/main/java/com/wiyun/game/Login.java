/*
 * First-time sign-in screen: the user enters a nickname, picks male or female and chooses one of
 * five portraits, the fifth being a picture cropped by another activity. Submit calls
 * ApiClient.bindByUsername. The event hub then delivers type 1 to onEvent, which on success logs
 * in as the returned username, and then type 6, which sets loggedIn and uploads the chosen
 * portrait. A response of type 19 reaches onResponse and, once loggedIn is set, either completes
 * login or opens AccountRetrieval before finishing. The intent flags force, no_guest and
 * prompt_binding decide whether a guest button appears and what Back does.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;
import com.wiyun.game.parser.ResponseListener;

import java.io.File;

public class Login extends Activity implements View.OnClickListener, ResponseListener, EventListener {

    /**
     * While a submit is pending, mainPanel is disabled and progressPanel is shown.
     */
    ViewGroup mainPanel;
    View progressPanel;

    private EditText nicknameInput;
    private Button maleButton;
    private Button femaleButton;

    private ImageButton portrait1Button;
    private ImageButton portrait2Button;
    private ImageButton portrait3Button;
    private ImageButton portrait4Button;
    private ImageButton portrait5Button;

    private View genderIndicator;
    private View hookView;

    /**
     * 1,2,3,4,5
     */
    private int portraitIndex;

    /**
     * Set only when event 6 succeeds. It gates onResponse, so a type 19 response that arrives
     * earlier does nothing.
     */
    private boolean loggedIn;
    private String pendingUsername;
    /**
     * Full-size cropped picture for portrait 5, owned by this activity. It is recycled when
     * replaced, after being encoded for upload, and in onDestroy.
     */
    private Bitmap customPortrait;

    /**
     * Copied from the intent in onCreate and passed on unchanged to UseAnotherAccount.
     */
    private boolean forceLogin;
    private boolean noGuest;
    private boolean promptBinding;

    /**
     * Set by a first Back key-down, so onKeyUp acts only on a press that started in this activity.
     */
    private boolean backPressed;

    /**
     * Moves the hook marker under the chosen button, with left margin = 40 + (index - 1) * 50 dp.
     * Index 1 sits at 40 dp and index 5 at 240 dp, converted to pixels with the screen density.
     */
    private void selectPortrait(final int index) {
        portraitIndex = index;

        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) hookView.getLayoutParams();
        lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40 + (portraitIndex - 1) * 50, getResources().getDisplayMetrics());
        hookView.requestLayout();

        // Choosing 5 asks for a 256 x 256 crop with a 1:1 aspect under request code 1, answered in
        // onActivityResult. If no activity can handle the intent, only a toast is shown.
        if (index == 5) {
            try {
                final Intent intent = ImageHelper.cropImageIntent(256, 256, 1, 1, null);
                startActivityForResult(intent, 1);
            } catch (final ActivityNotFoundException anfe) {
                Toast.makeText(this, ResourceLookup.findStringId("wy_toast_no_image_gallery"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onResponse(final ApiResponse response) {
        // Only type 19 is handled; other types fall through and nothing happens.
        switch (response.type) {
        case 19:
            if (loggedIn) {
                // With prompt_binding set and a current user who has no usable password,
                // AccountRetrieval is opened with process_pending instead of reporting that login
                // is complete.
                if (promptBinding && !WiGame.getCurrentUser().isHasUsablePassword()) {
                    final Intent intent = new Intent(this, AccountRetrieval.class);
                    intent.putExtra("process_pending", true);
                    startActivity(intent);
                }else {
                    WiGame.onLoginCompleted();
                }

                finish();
            }
            break;
        }
    }

    public void onEvent(final ApiResponse response) {
        // Failures are handed to runOnUiThread, so their runnables run on the UI thread.
        switch (response.type) {
        case 1:
            if (response.failed) {
                runOnUiThread(new LoginErrorRunnable(this, response));
            }else {
                pendingUsername = (String) response.data;

                ApiClient.loginAsUser(pendingUsername);
            }
            break;

        case 6:
            if (response.failed) {
                runOnUiThread(new LoginFailRunnable(this, response));
            }else {
                loggedIn = true;

                // The custom picture is encoded to JPEG and recycled before upload, so it cannot
                // be used again afterwards.
                if (portraitIndex == 5) {
                    final byte[] jpg = ImageHelper.bitmapToJpegBytes(customPortrait);
                    customPortrait.recycle();
                    customPortrait = null;

                    ApiClient.updatePortrait(jpg);
                }else {
                    String hash;

                    // Built-in portraits are not uploaded. The drawable named for the gender and
                    // index, e.g. wy_portrait_female_3, is read as raw bytes and passed through
                    // ImageHelper.toHexDigest, and only that string is sent.
                    if (maleButton.isSelected()) {
                        hash = String.format("wy_portrait_male_%d", portraitIndex);
                    }else {
                        hash = String.format("wy_portrait_female_%d", portraitIndex);
                    }

                    hash = ImageHelper.toHexDigest(ImageHelper.readRawResource(this, ResourceLookup.findDrawableId(hash)));

                    ApiClient.updatePortraitUrl(hash);
                }
            }
            // Set on both success and failure of type 6.
            response.propagate = false;
            break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 comes from selectPortrait(5); all other codes go to the superclass.
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    // A previous custom picture is recycled before the new result is read, so each
                    // crop replaces the one before.
                    if (customPortrait != null) {
                        customPortrait.recycle();
                        customPortrait = null;
                    }

                    // The thumbnail edge is 36 dp; on a screen with density 1.5 that is 54 px.
                    final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
                    // The crop result is read first from the "data" parcelable. If that is absent,
                    // the file named by "filePath" is decoded and then deleted, whether decoding
                    // worked or ran out of memory.
                    customPortrait = (Bitmap) extras.getParcelable("data");
                    if (customPortrait == null) {
                        final String fileName = extras.getString("filePath");
                        if (!TextUtils.isEmpty(fileName)) {
                            try {
                                customPortrait = BitmapFactory.decodeFile(fileName);
                            }catch(final OutOfMemoryError ex) {}
                            finally {
                                new File(fileName).delete();
                            }
                        }
                    }

                    // Only a scaled thumbnail goes on the button; the full bitmap stays in
                    // customPortrait for upload.
                    if (customPortrait != null) {
                        final Bitmap thumbnail = ImageHelper.scaleBitmap(customPortrait, size, size);

                        portrait5Button.setImageBitmap(thumbnail);
                    }
                }
            }
            // Cancelling, or a crop that gives no picture, with no earlier custom picture reverts
            // to portrait 1. An earlier picture keeps index 5.
            if (customPortrait == null) {
                selectPortrait(1);
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    public void onClick(final View view) {
        final int id = view.getId();
        if (id == ResourceLookup.findViewId("wy_b_male")) {
            // Choosing a gender moves the indicator (-20 dp for male, 70 dp for female) and swaps
            // the four built-in portraits. portraitIndex and portrait 5 are left unchanged.
            maleButton.setSelected(true);
            femaleButton.setSelected(false);

            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) genderIndicator.getLayoutParams();
            lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -20, getResources().getDisplayMetrics());
            genderIndicator.requestLayout();

            portrait1Button.setImageResource(ResourceLookup.findDrawableId("wy_portrait_male_1"));
            portrait2Button.setImageResource(ResourceLookup.findDrawableId("wy_portrait_male_2"));
            portrait3Button.setImageResource(ResourceLookup.findDrawableId("wy_portrait_male_3"));
            portrait4Button.setImageResource(ResourceLookup.findDrawableId("wy_portrait_male_4"));
        }else if (id == ResourceLookup.findViewId("wy_b_female")) {
            maleButton.setSelected(false);
            femaleButton.setSelected(true);

            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) genderIndicator.getLayoutParams();
            lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
            genderIndicator.requestLayout();

            portrait1Button.setImageResource(ResourceLookup.findDrawableId("wy_portrait_female_1"));
            portrait2Button.setImageResource(ResourceLookup.findDrawableId("wy_portrait_female_2"));
            portrait3Button.setImageResource(ResourceLookup.findDrawableId("wy_portrait_female_3"));
            portrait4Button.setImageResource(ResourceLookup.findDrawableId("wy_portrait_female_4"));
        }else if (id == ResourceLookup.findViewId("wy_b_guest")) {
            // Guest play binds with an empty name and gender "M", then finishes at once without
            // waiting for a reply.
            ApiClient.bindByUsername("", "M", true);

            finish();
        }else if (id == ResourceLookup.findViewId("wy_b_submit")) {
            // The nickname is trimmed, so input made only of spaces counts as empty.
            final String nickname = nicknameInput.getText().toString().trim();

            if (TextUtils.isEmpty(nickname)) {
                Toast.makeText(this, ResourceLookup.findStringId("wy_toast_nickname_cannot_be_empty"), Toast.LENGTH_SHORT).show();
            }else {
                progressPanel.setVisibility(View.VISIBLE);
                // Disabling the main panel keeps a second submit from being sent while this one is
                // pending.
                ImageHelper.disableViews(mainPanel);

                ApiClient.bindByUsername(nickname, maleButton.isSelected() ? "M" : "F", false);
            }
        }else if (id == ResourceLookup.findViewId("wy_b_use_bound_account")) {
            // Hands this activity's flags to UseAnotherAccount, with from_login set, and closes
            // this screen.
            Intent intent = new Intent(this, UseAnotherAccount.class);
            intent.putExtra("from_login", true);
            intent.putExtra("force", forceLogin);
            intent.putExtra("no_guest", noGuest);
            intent.putExtra("prompt_binding", promptBinding);
            startActivity(intent);

            finish();
        }else if (id == ResourceLookup.findViewId("wy_ib_portrait_1")) {
            selectPortrait(1);
        }else if (id == ResourceLookup.findViewId("wy_ib_portrait_2")) {
            selectPortrait(2);
        }else if (id == ResourceLookup.findViewId("wy_ib_portrait_3")) {
            selectPortrait(3);
        }else if (id == ResourceLookup.findViewId("wy_ib_portrait_4")) {
            selectPortrait(4);
        }else if (id == ResourceLookup.findViewId("wy_ib_portrait_5")) {
            selectPortrait(5);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(WiGame.screenOrientation);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceLookup.findLayoutId("wy_activity_login"));

        final Intent intent = getIntent();

        forceLogin = intent.getBooleanExtra("force", false);
        noGuest = intent.getBooleanExtra("no_guest", false);
        promptBinding = intent.getBooleanExtra("prompt_binding", false);

        // Portrait 1 is the starting choice. The male button is selected further down, so the
        // gender sent on submit starts as "M".
        portraitIndex = 1;

        // Registered as both a secondary and a primary listener on the event hub; onDestroy
        // removes both.
        EventHub.getInstance().addSecondaryListener(this);
        EventHub.getInstance().addPrimaryListener(this);

        maleButton = (Button) findViewById(ResourceLookup.findViewId("wy_b_male"));
        femaleButton = (Button) findViewById(ResourceLookup.findViewId("wy_b_female"));

        progressPanel = findViewById(ResourceLookup.findViewId("wy_ll_progress_panel"));
        mainPanel = (ViewGroup) findViewById(ResourceLookup.findViewId("wy_ll_main_panel"));
        nicknameInput = (EditText) findViewById(ResourceLookup.findViewId("wy_et_username"));
        genderIndicator = findViewById(ResourceLookup.findViewId("wy_iv_indicator"));
        hookView = findViewById(ResourceLookup.findViewId("wy_iv_hook"));
        portrait1Button = (ImageButton) findViewById(ResourceLookup.findViewId("wy_ib_portrait_1"));
        portrait2Button = (ImageButton) findViewById(ResourceLookup.findViewId("wy_ib_portrait_2"));
        portrait3Button = (ImageButton) findViewById(ResourceLookup.findViewId("wy_ib_portrait_3"));
        portrait4Button = (ImageButton) findViewById(ResourceLookup.findViewId("wy_ib_portrait_4"));
        portrait5Button = (ImageButton) findViewById(ResourceLookup.findViewId("wy_ib_portrait_5"));

        portrait1Button.setOnClickListener(this);
        portrait2Button.setOnClickListener(this);
        portrait3Button.setOnClickListener(this);
        portrait4Button.setOnClickListener(this);
        portrait5Button.setOnClickListener(this);

        maleButton.setSelected(true);

        findViewById(ResourceLookup.findViewId("wy_b_male")).setOnClickListener(this);
        findViewById(ResourceLookup.findViewId("wy_b_female")).setOnClickListener(this);

        final Button guestButton = (Button) findViewById(ResourceLookup.findViewId("wy_b_guest"));
        guestButton.setOnClickListener(this);
        // The guest button is removed when login is forced or guests are not allowed.
        guestButton.setVisibility(forceLogin || noGuest ? View.GONE : View.VISIBLE);

        findViewById(ResourceLookup.findViewId("wy_b_submit")).setOnClickListener(this);
        findViewById(ResourceLookup.findViewId("wy_b_use_bound_account")).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (customPortrait != null) {
            customPortrait.recycle();
            customPortrait = null;
        }

        EventHub.getInstance().removeSecondaryListener(this);
        EventHub.getInstance().removePrimaryListener(this);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is acted on only at key-up. Repeated key-down events from a held key go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPressed = true;

            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;

            // When login is forced, Back closes the screen and cancels login through
            // WiGame.onLoginCancelled. Otherwise Back binds as a guest, unless guests are not
            // allowed, and then closes.
            if (forceLogin) {
                finish();

                WiGame.onLoginCancelled();
            }else {
                if (!noGuest) {
                    ApiClient.bindByUsername("", "M", true);
                }

                finish();
            }

            return true;
        }else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The channel list is requested only when WiGame holds none yet.
        if (WiGame.snsChannels == null || WiGame.snsChannels.isEmpty()) {
            ApiClient.getSnsChannels();
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

}
