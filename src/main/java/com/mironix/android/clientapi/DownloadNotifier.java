package com.mironix.android.clientapi;

import android.util.Log;

final class DownloadNotifier implements Runnable{
	final MironixClient client;
	final MironixClient.DownloadStatus status;
	
	DownloadNotifier(MironixClient client, MironixClient.DownloadStatus status){
		this.client = client;
		this.status = status;
	}

	@Override
	public void run() {
		if (client.listeners != null) {
			try{
				MironixClient.listenerNotifying = true;
				for (IDownloadListener l : client.listeners) {
					l.onStatusChanged(status);
					Log.d(MironixClient.TAG, "listener notified");
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			finally {
				MironixClient.listenerNotifying = false;
			}
		}
	}

}
