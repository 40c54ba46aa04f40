/*
 * Runs a coin purchase through the Mironix client library as its own screen. onCreate reads the
 * coin amount, button id and app secret from the launching intent, and creates a MironixClient
 * only when a button id is present. onPostCreate then initializes that client and either starts
 * the purchase at once, registers a download listener, or gives up. startPurchase builds the
 * request and hands it to the client. The outcome comes back through onActivityResult, which shows
 * a toast and closes the screen, and onDestroy detaches the listener and releases the client.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.mironix.android.clientapi.IDownloadListener;
import com.mironix.android.clientapi.IMironixPurchase;
import com.mironix.android.clientapi.IMironixResult;
import com.mironix.android.clientapi.MironixClient;
import com.mironix.android.clientapi.MironixPurchaseFactory;
import com.mironix.android.clientapi.MironixStatus;
import com.mironix.android.clientapi.PurchaseParam;
import com.mironix.android.clientapi.impl.MironixCommonData;

public class Mironix extends Activity implements View.OnClickListener {
    /**
     * Coin count parsed from the "wicoins" extra; it is used only to build the product name.
     */
    private int wiCoins;
    private String buttonId;
    private String appSec;

    View downloadPanel;
    View continuePanel;

    /**
     * Created in onCreate only when a button id was given and left null otherwise; onPostCreate
     * and onDestroy both test for null.
     */
    private MironixClient client;
    /**
     * Assigned only when initialization reports MIRONIX_APP_DOWNLOADING, so onDestroy checks it
     * for null before removing it.
     */
    private IDownloadListener downloadListener;

    private void startPurchase() {
        IMironixPurchase purchase = MironixPurchaseFactory.create(appSec, buttonId);
        // The id joins the user id and the current time in milliseconds with a semicolon. For
        // example, user "u1" at 5000 ms gives "u1;5000", so repeated purchases by one user differ
        // by their timestamp.
        purchase.putParam(PurchaseParam.MY_ID, WiGame.getMyId() + ";" + System.currentTimeMillis());
        // For example, wiCoins 100 gives the product name "100 WiCoins".
        purchase.putParam(PurchaseParam.PRODUCT_NAME, String.format("%d WiCoins", wiCoins));
        purchase.putParam(PurchaseParam.SERVICE_NAME, "WiGame");
        // A false return is the only failure checked here; the screen shows a toast and closes
        // rather than staying open.
        if (!client.startPurchase(purchase)) {
            Toast.makeText(this, ResourceLookup.findStringId("wy_toast_failed_to_start_mironix"), Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        // Only results with request code 123 are handled, and each branch inside finishes the
        // activity whatever the status.
        if (aRequestCode==123){
            IMironixResult result=MironixCommonData.handleActivityResult(aRequestCode, aResultCode, aData);
            MironixStatus status=result.getStatus();
            result.getTransactionId();
            result.getReceiptCode();
            result.getExtraInfo1();
            result.getExtraInfo2();
            if (MironixStatus.SUCCESS.equals(status)){
                Toast.makeText(this, ResourceLookup.findStringId("wy_toast_mironix_payment_is_ongoing"), Toast.LENGTH_SHORT).show();
                this.finish();
            }else{
                if (MironixStatus.ERROR.equals(status)){
                    result.getTimestamp();
                    String codeDescription=result.getDescription();
                    result.getQuantity();
                    // A null description becomes an empty string before formatting, so the message
                    // still renders with an empty detail.
                    Toast.makeText(this, String.format(ResourceLookup.getString("wy_toast_mironix_payment_failed"), codeDescription == null ? "" : codeDescription), Toast.LENGTH_SHORT).show();
                    this.finish();
                } else {
                    Toast.makeText(this, ResourceLookup.findStringId("wy_toast_mironix_payment_is_ongoing"), Toast.LENGTH_SHORT).show();
                    this.finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == ResourceLookup.findViewId("wy_btn_cancel")) {
            finish();
        } else if (vid == ResourceLookup.findViewId("wy_btn_continue")) {
            startPurchase();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag and the no-title request both come before setContentView, because
        // Android rejects requestWindowFeature once content has been set.
        if (WiGame.fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceLookup.findLayoutId("wy_activity_mironix"));

        Intent intent = getIntent();
        wiCoins = ImageHelper.parseDecimal(intent.getStringExtra("wicoins"));
        buttonId = intent.getStringExtra("button_id");
        appSec = intent.getStringExtra("app_sec");
        // A missing or empty secret falls back to a fixed default string. An empty button id, by
        // contrast, aborts the screen.
        if (TextUtils.isEmpty(appSec)) {
            appSec = "YOUR_MIRONIX_APP_SECRET";
        }
        if (TextUtils.isEmpty(buttonId)) {
            Toast.makeText(this, ResourceLookup.findStringId("wy_toast_cannot_use_mironix"), Toast.LENGTH_SHORT).show();
            // finish() does not stop onCreate, so the panel and button setup below still runs.
            finish();
        } else {
            client = new MironixClient(this);
        }

        downloadPanel = findViewById(ResourceLookup.findViewId("wy_ll_download_panel"));
        continuePanel = findViewById(ResourceLookup.findViewId("wy_ll_continue_panel"));

        // Setup the cancel button action.
        Button btn = (Button) findViewById(ResourceLookup.findViewId("wy_btn_cancel"));
        btn.setOnClickListener(this);

        // Setup the continue button action.
        btn = (Button) findViewById(ResourceLookup.findViewId("wy_btn_continue"));
        btn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (client != null) {
            if (downloadListener != null) {
                // The listener is removed before release(). Setting client to null afterwards
                // makes the block a no-op if it is reached again.
                client.removeListener(downloadListener);
            }
            client.release();
            client = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without a button id no client was created and the activity is already finishing.
        if (client == null) {
            return;
        }
        MironixClient.InitializeResult result = client.initialize();
        // OK hides both panels and starts the purchase right away, without waiting for the
        // continue button.
        if (result == MironixClient.InitializeResult.OK) {
            downloadPanel.setVisibility(View.INVISIBLE);
            continuePanel.setVisibility(View.INVISIBLE);
            startPurchase();
        } else if (result == MironixClient.InitializeResult.MIRONIX_APP_DOWNLOADING) {
            continuePanel.setVisibility(View.INVISIBLE);
            downloadListener = new MironixDownloadListener(this);
            client.addListener(downloadListener);
        } else {
            Toast.makeText(this, ResourceLookup.findStringId("wy_toast_mironix_initialization_failed"), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
