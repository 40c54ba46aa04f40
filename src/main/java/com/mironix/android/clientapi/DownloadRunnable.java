package com.mironix.android.clientapi;

import com.mironix.android.clientapi.impl.FileManager;

final class DownloadRunnable implements Runnable{
	final MironixClient client;

	DownloadRunnable(MironixClient client){
		this.client = client;
	}
	
	@Override
	public void run() {
		try {
			client.fileManager = new FileManager(client);
			boolean res = client.fileManager.download(client.apkName);
			if (res) {
				client.downloadStatus = MironixClient.DownloadStatus.DOWNLOAD_STATUS_OK;
				client.statusMessage = "Mironix Application downloaded successfully!";
				client.handler.post(new DownloadNotifier(client, client.downloadStatus));
			} else {
				client.downloadStatus = MironixClient.DownloadStatus.DOWNLOAD_STATUS_FAILED;
				client.statusMessage = client.fileManager.getErrorMessage();
				client.handler.post(new DownloadNotifier(client, client.downloadStatus));
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			client.downloadStatus =  MironixClient.DownloadStatus.DOWNLOAD_STATUS_FAILED;
			client.statusMessage = ex.getLocalizedMessage();
			client.handler.post(new DownloadNotifier(client, client.downloadStatus));
		}
		client.handler.post(new StatusCheckRunnable(client));
	}
	

}
