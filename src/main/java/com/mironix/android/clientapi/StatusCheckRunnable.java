package com.mironix.android.clientapi;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.mironix.android.clientapi.impl.Languages;

import java.util.Locale;

final class StatusCheckRunnable implements Runnable{
	final MironixClient client;
	
	
	StatusCheckRunnable(MironixClient client){
		this.client = client;
	}
	@Override
	public void run() {
		try {
				switch (client.downloadStatus) {
				case DOWNLOAD_STATUS_OK:
					String language = Locale.getDefault().getLanguage();
					
					String installDlgMsg = Languages.getText("installMessage", language);
					String ok = Languages.getText("ok", language);

					if (TextUtils.isEmpty(installDlgMsg)) {
						installDlgMsg = Languages.getEnglishText("installMessage");
						ok = Languages.getEnglishText("ok");
					}
					
					try {
		                new AlertDialog.Builder(client.activity)
	                    .setMessage(installDlgMsg)
                        .setPositiveButton(ok, new InstallDialogClickListener(client))
	                    .setCancelable(false)
	                    .show();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					break;
				case DOWNLOAD_STATUS_FAILED:
					Log.e("DOWNLAOD ERROR", "Download error, " + client.fileManager.getErrorMessage());
					break;
				case DOWNLOAD_STATUS_STOPPED:
					break;
				default:
					break;
				}
	} catch(Exception ex) {
		ex.printStackTrace();
	}

}
}
