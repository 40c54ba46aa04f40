/*
 * Fills the purchase dialog once the item and user are known: it formats the buy hint, swaps the
 * progress panel for the hint and the buy button, and relabels the button when coins run short.
 */
package com.wiyun.game;

import android.view.View;

final class PurchaseUpdateRunnable implements Runnable {
    final PurchaseDialog dialog;

    PurchaseUpdateRunnable(PurchaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // The arguments are item name, quantity, total cost, coin name and current balance; for
        // example, 3 items at 20 coins give a total of 60.
        dialog.hintText.setText(String.format(ResourceLookup.getString("wy_label_buy_item"),
                dialog.purchaseItem.getDlcItem().getName(), dialog.purchaseItem.getQuantity(),
                dialog.purchaseItem.getDlcItem().getCoins() * dialog.purchaseItem.getQuantity(), WiGame.coinName, WiGame.getCurrentUser().getCoins()));

        dialog.hintPanel.setVisibility(View.VISIBLE);
        dialog.progressPanel.setVisibility(View.GONE);
        dialog.buyButton.setVisibility(View.VISIBLE);
        // Compares the balance with one item's price: a balance of 15 against a price of 20
        // switches the label to charge-and-buy.
        if (WiGame.getCurrentUser().getCoins() < dialog.purchaseItem.getDlcItem().getCoins()) {
            dialog.buyButton.setText(ResourceLookup.findStringId("wy_button_charge_and_buy"));
        }
    }
}
