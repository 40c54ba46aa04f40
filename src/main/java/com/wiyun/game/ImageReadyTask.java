/*
 * Runs on the UI thread after a download, loading the image's cached bitmap into portraitCache and
 * then refreshing the challenge's images.
 */
package com.wiyun.game;

final class ImageReadyTask implements Runnable {
	final ImageDownloadedReceiver receiver;
	private final String imageId;

	ImageReadyTask(ImageDownloadedReceiver receiver, String id) {
		this.receiver = receiver;
		this.imageId = id;
	}
	
	@Override
	public final void run() {
		ImageHelper.loadCachedBitmap(receiver.challenge.portraitCache, true, imageId, null);
		receiver.challenge.refreshImages();
	}
}
