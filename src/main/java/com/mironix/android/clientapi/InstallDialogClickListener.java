package com.mironix.android.clientapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

final class InstallDialogClickListener implements DialogInterface.OnClickListener{
	final MironixClient client;
	
	InstallDialogClickListener(MironixClient client){
		this.client = client;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			   Intent i = new Intent();
				   
			   final File location = client.activity.getFilesDir();
			   final String locationPath = "file://" + location + "/" + client.fileManager.getFileName(); 
			   

			   File f = new File(location, client.fileManager.getFileName());
			   
			   if(f.exists()){
				   Log.d("FILE_EXISTS", locationPath +  " length = " + f.length());
			   } else {
				   Log.d("FILE_NOT_THERE", ""+locationPath);
			   }
			   
			   Log.v("FILE_PATH", "" + f.getAbsolutePath());
	            i.setAction(android.content.Intent.ACTION_VIEW);
	            i.setDataAndType(Uri.parse("file://"+f.getAbsolutePath()),"application/vnd.android.package-archive"); //start installer

	            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            client.activity.startActivityForResult(i, -1);
			}
			catch(Exception ex) {
					ex.printStackTrace();
			}
	}

}
