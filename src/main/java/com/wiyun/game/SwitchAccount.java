/*
 * Shows the accounts bound to this device as a list and lets the player log in as one, bind
 * another account or create a new one. The list starts from a bound_users intent extra, and only
 * when that is empty does loadData request the bound users. onEvent matches the reply by
 * requestId, then posts a runnable to the UI thread that shows a toast, takes a login path, or
 * appends the users and refreshes. Tapping a row calls loginAsUser. A successful type-6 event sets
 * reloadPending, and a later type-19 response then posts a retrieval runnable. With enable_force
 * set and no accounts, Back cancels the login entirely.
 */
package com.wiyun.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.model.json.UserProfile;
import com.wiyun.game.parser.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the accounts bound to this device and lets the player log in with one of them.
 */
public class SwitchAccount extends SingleListActivity {
    ViewGroup mainPanel;

    View progressPanel;

    private TextView progressHint;

    /**
     * Call id of the bound-users request; type-3 replies with a different callId are ignored.
     */
    private long requestId;

    /**
     * Raw list of UserProfile entries backing the rows; whether it is empty also decides loading
     * on create and forced Back handling.
     */
    private List accounts;

    /**
     * Set when a forced Back press goes down, so only a matching key-up cancels the login.
     */
    private boolean backPending;

    /**
     * Set once a type-6 event succeeds; a later type-19 response then starts the retrieval
     * runnable.
     */
    private boolean reloadPending;
    
    /**
     * Read from the intent; while no accounts are listed it turns Back into a full login cancel.
     */
    boolean enableForce;

    boolean noGuest;

    boolean promptBinding;

    @Override
    protected final void readAppId(Intent i) {
        super.readAppId(i);

        enableForce = i.getBooleanExtra("enable_force", false);
        noGuest = i.getBooleanExtra("no_guest", false);
        promptBinding = i.getBooleanExtra("prompt_binding", false);
    }

    @Override
    protected final boolean needsImageLoader() {
        return false;
    }

    @Override
    protected final boolean wantsBitmapEvents() {
        return true;
    }

    /**
     * True only while accounts is empty, so a non-empty bound_users extra read in initState skips
     * the network request.
     */
    @Override
    protected final boolean shouldLoadOnCreate() {
        return accounts.isEmpty();
    }

    @Override
    protected final void loadData() {
        ImageHelper.disableViews(mainPanel);
        progressPanel.setVisibility(View.VISIBLE);
        progressHint.setText(ResourceLookup.findStringId("wy_progress_checking_account"));

        // Keeps the call id so onEvent can pick this reply out of all type-3 events.
        this.requestId = ApiClient.getBoundUsers();
    }

    @Override
    protected final boolean usesFixedOrientation() {
        return true;
    }

    @Override
    protected final int getLayoutId() {
        return ResourceLookup.findLayoutId("wy_activity_switch_account");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void initState() {
        super.initState();

        accounts = new ArrayList();

        Intent i = getIntent();
        // UseAnotherAccount's navigateBack passes the cached bound users in this extra, so
        // returning to this screen can show them without a request.
        ArrayList<UserProfile> users = i.getParcelableArrayListExtra("bound_users");
        if (users != null && !users.isEmpty()) {
            accounts.addAll(users);
        }
    }

    @Override
    protected final void setupList() {
        super.setupList();

        mainPanel = (ViewGroup) findViewById(ResourceLookup.findViewId("wy_ll_main_panel"));
        progressPanel = findViewById(ResourceLookup.findViewId("wy_ll_progress_panel"));
        progressHint = (TextView) findViewById(ResourceLookup.findViewId("wy_tv_progress_hint"));
    }

    @Override
    protected final void setupViews() {
        Button b;

        b = (Button) findViewById(ResourceLookup.findViewId("wy_b_use_bound_account"));
        b.setOnClickListener(this);

        b = (Button) findViewById(ResourceLookup.findViewId("wy_b_cancel"));
        b.setOnClickListener(this);

        b = (Button) findViewById(ResourceLookup.findViewId("wy_b_new_account"));
        b.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Sends from_login false so UseAnotherAccount's Cancel and Back lead here instead of to
        // Login. Finishing removes this screen from the back stack.
        if (id == ResourceLookup.findViewId("wy_b_use_bound_account")) {
            Intent i = new Intent(SwitchAccount.this, UseAnotherAccount.class);
            i.putExtra("from_login", false);
            i.putExtra("prompt_binding", promptBinding);
            startActivity(i);

            finish();
        } else if (id == ResourceLookup.findViewId("wy_b_cancel")) {
            WiGame.onLoginCancelled();
            finish();
        } else if (id == ResourceLookup.findViewId("wy_b_new_account")) {
            Intent i = new Intent(SwitchAccount.this, Login.class);
            i.putExtra("prompt_binding", promptBinding);
            i.putExtra("no_guest", noGuest);
            startActivity(i);

            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Fetches the social channel list if nothing is cached, because UseAnotherAccount builds
        // its sign-in buttons from WiGame.snsChannels.
        if (WiGame.snsChannels == null || WiGame.snsChannels.isEmpty()) {
            ApiClient.getSnsChannels();
        }
    }

    @Override
    protected final int getItemCount() {
        return accounts.size();
    }

    private Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    protected final int getItemTag() {
        // Every row uses this single tag, which createItemView checks before reusing a view.
        return 13;
    }

    @Override
    protected final View createItemView(int tag, int position, View view) {
        switch (tag) {
        case 13: {
            UserProfile p = (UserProfile) getItem(position);
            // A recycled view is reused only when its holder carries tag 13; otherwise a fresh row
            // is inflated and its child views are cached in a new holder.
            if (view == null || ((ListItemHolder) view.getTag()).tag != 13) {
                view = LayoutInflater.from(this).inflate(ResourceLookup.findLayoutId("wy_list_item_account"), null);
                ListItemHolder holder = new ListItemHolder();
                holder.tag = 13;
                holder.title = (TextView) view.findViewById(ResourceLookup.findViewId("wy_tv_name"));
                holder.subtitle = (TextView) view.findViewById(ResourceLookup.findViewId("wy_tv_hint"));
                holder.badge = (TextView) view.findViewById(ResourceLookup.findViewId("wy_tv_honor"));
                holder.icon = (ImageView) view.findViewById(ResourceLookup.findViewId("wy_iv_portrait"));
                view.setTag(holder);
            }

            ListItemHolder holder = (ListItemHolder) view.getTag();
            holder.title.setText(p.getName());
            // The last-played line is hidden when the profile has a null or empty last app name;
            // otherwise the name is filled into the localized format string.
            if (TextUtils.isEmpty(p.getLastAppName())) {
                holder.subtitle.setVisibility(View.GONE);
            } else {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(String.format(ResourceLookup.getString("wy_label_last_played_x"), p.getLastAppName()));
            }
            holder.badge.setText(String.valueOf(p.getHonor()));

            // The cache key is p_ joined with the user id through appendUrl, the same form UserMap
            // uses for its marker image ids.
            holder.icon.setImageBitmap(ImageHelper.loadCachedBitmapOrDefault(images, false, ImageHelper.appendUrl("p_", p.getId()), p.getAvatarUrl(), p.isFemale()));
            return view;
        }
        default:
            throw new IllegalArgumentException("unknown tag");
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final UserProfile user = (UserProfile) getItem(position);
        ImageHelper.disableViews(mainPanel);
        progressPanel.setVisibility(View.VISIBLE);
        progressHint.setText(ResourceLookup.findStringId("wy_progress_logging_in"));
        // Disables the panel and shows the logging-in hint while the request runs; no call id is
        // stored for this call.
        ApiClient.loginAsUser(user.getId());
    }

    @Override
    public void onEvent(final ApiResponse response) {
        switch (response.type) {
        case 3:

            // Type-3 replies for any other call pass through untouched.
            if (response.callId == requestId) {
                if (response.failed) {
                    runOnUiThread(new SwitchAccountToastRunnable(this, response));
                    return;
                }

                // A String payload instead of a list takes the login path rather than filling the
                // list.
                if (response.data instanceof String) {
                    runOnUiThread(new SwitchAccountLoginRunnable(this));
                    return;
                }

                final List totalList = (List) response.data;
                // Appends to the list on the UI thread, where the adapter reads it; loadData only
                // runs on create when that list was empty.
                runOnUiThread(new Runnable() {
                    public void run() {
                        accounts.addAll(totalList);
                        new SwitchAccountRefreshRunnable(SwitchAccount.this).run();
                    }
                });
            }

            break;
        case 6: {
            if (response.failed) {
                runOnUiThread(new SwitchAccountFailureRunnable(this, response));
            } else {
                reloadPending = true;
            }
            // Marks the response as not to propagate, whether it failed or not.
            response.propagate = false;
        }
            break;
        }
    }

    @Override
    public void onResponse(ApiResponse response) {
        switch (response.type) {
        case 19: {
            // Acts only after a successful type-6 event has set reloadPending.
            if (reloadPending) {
                runOnUiThread(new SwitchAccountRetrieveRunnable(this));
            }
        }
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Forced mode applies only when no accounts are listed. The first key-down of Back is
        // swallowed and remembered, while auto-repeat events fall through to the default handling.
        if (accounts.isEmpty() && enableForce) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                backPending = true;
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (accounts.isEmpty() && enableForce) {
            if (keyCode == KeyEvent.KEYCODE_BACK && backPending) {
                backPending = false;

                // Cancels the login, closes this screen and then calls handleForcedCancel, in that
                // order.
                WiGame.onLoginCancelled();
                finish();

                WiGame.handleForcedCancel();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }
}
