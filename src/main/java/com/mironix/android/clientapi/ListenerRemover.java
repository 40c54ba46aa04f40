package com.mironix.android.clientapi;

import android.util.Log;

final class ListenerRemover implements Runnable{
	final MironixClient client;
	final IDownloadListener listener;
	
	ListenerRemover(MironixClient client, IDownloadListener listener){
		this.client = client;
		this.listener = listener;
	}
	
	@Override
	public void run() {
        // wait until listeners are no longer being notified
        while (MironixClient.listenerNotifying) {
			try {
				Thread.sleep(50);
			} catch(Exception ignored) { }
		}
        client.listeners.remove(listener);
        Log.d(MironixClient.TAG, "download listener removed");
	}

}
