/*
 * Runnable that passes its ChargeBuy, item id and forced flag to ImageHelper.showToast when run.
 */
package com.wiyun.game;

final class ChargeBuyTask implements Runnable {
    final ChargeBuy buy;
    private String itemId;
    private boolean forced;

    public ChargeBuyTask(ChargeBuy buy, String itemId, boolean forced) {
        this.buy = buy;
        this.itemId = itemId;
        this.forced = forced;
    }

    @Override
    public final void run() {
        ImageHelper.showToast(buy, itemId, forced);
    }
}
