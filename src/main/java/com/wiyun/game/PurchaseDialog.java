/*
 * Confirms an in-app item purchase for the alias and quantity in the launching intent, and reports
 * the outcome to WiGame's handler. onPostCreate asks for the item's info. A type 89 event carrying
 * a DlcItem fills in the item and starts a check of unfinished transactions. The matching type 94
 * reply decides whether the item is already owned; if not, a user-info request follows, and its
 * type 19 reply updates the screen. The buy button pays with coins when the user has enough, and a
 * type 91 event carries the payment result. Failures and cancels post purchaseItem with message
 * 10111 and an error code, and successes use 1011 or 10112. The ChargeBuy handoff closes without
 * posting anything.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.wiyun.game.model.json.DlcItem;
import com.wiyun.game.model.json.Photo;
import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;

import java.util.List;

public class PurchaseDialog extends Activity implements View.OnClickListener, EventListener {
    /**
     * Id of the latest request this screen issued: first from checkUnfinishedTransactions, then
     * from getUserInfo. Type 94 and type 19 events are acted on only for that call.
     */
    private long requestId;
    /**
     * The item being bought, held in a Photo object. It collects alias, quantity, DlcItem, dlc id,
     * receipt and error code, and it is the payload of every message sent to WiGame's handler.
     */
    Photo purchaseItem;
    View progressPanel;
    View hintPanel;
    TextView hintText;
    Button buyButton;

    @Override
    public void onEvent(ApiResponse e) {
        switch (e.type) {
            case 19:
                if (requestId == e.callId) {
                    if (e.failed) {
                        purchaseItem.setErrorCode(WiGame.IAPErrorCode.E_GENERAL);
                        Message msg = WiGame.getHandler().obtainMessage(10111, purchaseItem);
                        WiGame.getHandler().sendMessage(msg);
                        finish();
                    } else {
                        // A successful user-info reply updates the screen on the UI thread;
                        // nothing is posted until a button or the back key is used.
                        runOnUiThread(new PurchaseUpdateRunnable(this));
                    }
                }
                break;

            case 91:
                // Type 91 is not matched against requestId, so any payment event received while
                // this screen listens is taken as its result.
                if (e.failed) {
                    purchaseItem.setErrorCode(WiGame.IAPErrorCode.E_GENERAL);
                    Message msg = WiGame.getHandler().obtainMessage(10111, purchaseItem);
                    WiGame.getHandler().sendMessage(msg);
                    finish();
                } else {
                    // The Boolean in extra picks the success message: true sends 10112 and false
                    // sends 1011. Both store data, a String, as UTF-8 bytes in the receipt.
                    if ((Boolean) e.extra) {
                        purchaseItem.setErrorCode(WiGame.IAPErrorCode.E_OK);
                        purchaseItem.setReceipt(ImageHelper.stringToUtf8Bytes((String) e.data));
                        Message msg = WiGame.getHandler().obtainMessage(10112, purchaseItem);
                        WiGame.getHandler().sendMessage(msg);
                    } else {
                        purchaseItem.setErrorCode(WiGame.IAPErrorCode.E_OK);
                        purchaseItem.setReceipt(ImageHelper.stringToUtf8Bytes((String) e.data));
                        Message msg = WiGame.getHandler().obtainMessage(1011, purchaseItem);
                        WiGame.getHandler().sendMessage(msg);
                    }
                    finish();
                }
                break;

            case 94:
                if (requestId == e.callId) {
                    if (e.failed) {
                        purchaseItem.setErrorCode(WiGame.IAPErrorCode.E_NO_PRODUCT);
                        Message msg = WiGame.getHandler().obtainMessage(10111, purchaseItem);
                        WiGame.getHandler().sendMessage(msg);
                        finish();
                    } else {
                        // Example for alias "sword": a non-consumable "sword" in the list means
                        // the item is already owned, so its receipt is reused and success 1011 is
                        // posted without paying. A consumable "sword" instead posts E_GENERAL with
                        // 10111 and returns at once. Items with other aliases are skipped either
                        // way.
                        List<Photo> dlc = (List<Photo>) e.data;
                        boolean bought = false;
                        // Stop at the first item whose alias matches the requested one.
                        for (Photo i : dlc) {
                            if (!i.isConsumable()) {
                                if (TextUtils.equals(i.getAlias(), purchaseItem.getAlias())) {
                                    bought = true;
                                    purchaseItem.setReceipt(i.getReceipt());
                                    break;
                                }
                            } else if (TextUtils.equals(i.getAlias(), purchaseItem.getAlias())) {
                                runOnUiThread(new PurchaseAlreadyRunnable(this));
                                bought = false;
                                purchaseItem.setErrorCode(WiGame.IAPErrorCode.E_GENERAL);
                                WiGame.getHandler().sendMessage(WiGame.getHandler().obtainMessage(10111, purchaseItem));
                                finish();
                                return;
                            }
                        }
                        if (bought) {
                            purchaseItem.setErrorCode(WiGame.IAPErrorCode.E_OK);
                            Message msg = WiGame.getHandler().obtainMessage(1011, purchaseItem);
                            WiGame.getHandler().sendMessage(msg);
                            finish();
                        } else {
                            // With no owned match, user info is fetched next. requestId is
                            // replaced so the following type 19 reply is recognised.
                            requestId = ApiClient.getUserInfo(null);
                        }
                    }
                }
                break;

            case 89:
                if (e.failed) {
                    purchaseItem.setErrorCode(WiGame.IAPErrorCode.E_NO_PRODUCT);
                    Message msg = WiGame.getHandler().obtainMessage(10111, purchaseItem);
                    WiGame.getHandler().sendMessage(msg);
                    finish();
                } else {
                    DlcItem info = (DlcItem) e.data;
                    // The quantity from the intent is copied onto the DlcItem, and the DlcItem's
                    // dlc id onto purchaseItem for a later ChargeBuy handoff.
                    purchaseItem.setDlcItem(info);
                    purchaseItem.getDlcItem().setQuantity(purchaseItem.getQuantity());
                    purchaseItem.setDlcId(info.getDlcId());
                    requestId = ApiClient.checkUnfinishedTransactions();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceLookup.findViewId("wy_b_cancel")) {
            purchaseItem.setErrorCode(WiGame.IAPErrorCode.E_CANCELLED);
            Message msg = WiGame.getHandler().obtainMessage(10111, purchaseItem);
            WiGame.getHandler().sendMessage(msg);
            finish();
        } else if (id == ResourceLookup.findViewId("wy_b_buy")) {
            // Compares the user's coin balance with the price on the DlcItem stored by the type 89
            // event; equal amounts count as enough.
            if (WiGame.getCurrentUser().getCoins() >= purchaseItem.getDlcItem().getCoins()) {
                StringBuilder signature = new StringBuilder();
                // The pay signature is alias, quantity and the letter c joined by colons. For
                // example, alias "sword" with quantity 2 gives "sword:2:c".
                signature.append(purchaseItem.getAlias()).append(':').append(purchaseItem.getQuantity()).append(':').append('c');
                ApiClient.pay(signature.toString());
            } else {
                // With too few coins, alias, quantity and dlc id move to ChargeBuy and this screen
                // closes without posting a result to the handler.
                Intent it = new Intent(this, ChargeBuy.class);
                it.putExtra("alias", purchaseItem.getAlias());
                it.putExtra("quantity", purchaseItem.getQuantity());
                it.putExtra("dlc_id", purchaseItem.getDlcId());
                startActivity(it);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(WiGame.screenOrientation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceLookup.findLayoutId("wy_activity_purchase_dialog"));

        Intent intent = getIntent();

        purchaseItem = new Photo();
        purchaseItem.setAlias(intent.getStringExtra("alias"));
        // Quantity defaults to 1 when the intent has no quantity extra.
        purchaseItem.setQuantity(intent.getIntExtra("quantity", 1));

        // Only the secondary listener list is used, which matches the single removal in onDestroy.
        EventHub.getInstance().addSecondaryListener(this);

        progressPanel = findViewById(ResourceLookup.findViewId("wy_ll_progress_panel"));
        hintPanel = findViewById(ResourceLookup.findViewId("wy_panel_hint"));
        hintText = (TextView) findViewById(ResourceLookup.findViewId("wy_tv_hint"));

        progressPanel.setVisibility(View.VISIBLE);

        Button cancelButton = (Button) findViewById(ResourceLookup.findViewId("wy_b_cancel"));
        cancelButton.setOnClickListener(this);

        buyButton = (Button) findViewById(ResourceLookup.findViewId("wy_b_buy"));
        buyButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        EventHub.getInstance().removeSecondaryListener(this);

        super.onDestroy();
    }

    private boolean backPressed;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // Back is consumed on key-down and acted on at key-up, where it reports E_CANCELLED
        // through 10111 just like the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPressed = true;
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res;
        // A key-up without a preceding key-down on this screen leaves backPressed false and falls
        // through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            purchaseItem.setErrorCode(WiGame.IAPErrorCode.E_CANCELLED);
            Message msg = WiGame.getHandler().obtainMessage(10111, purchaseItem);
            WiGame.getHandler().sendMessage(msg);
            finish();
            res = true;
        } else {
            res = super.onKeyUp(keyCode, event);
        }
        return res;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The item lookup starts only after onCreate has built the views and registered the
        // listener.
        ApiClient.getItemInfo(purchaseItem.getAlias());
    }
}
