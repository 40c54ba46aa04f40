/*
 * Runs on the UI thread after an image download: calls loadCachedBitmap on the activity's images
 * map for the id, then refreshList so the rows redraw.
 */
package com.wiyun.game;

final class ListImageRefreshTask implements Runnable {
    final SingleListReceiver receiver;
    private final String imageId;

    ListImageRefreshTask(SingleListReceiver receiver, String imageId) {
        this.receiver = receiver;
        this.imageId = imageId;
    }

    @Override
    public final void run() {
        ImageHelper.loadCachedBitmap(receiver.activity.images,
                true, imageId, null);
        receiver.activity.refreshList();
    }
}
