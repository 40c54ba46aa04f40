package com.ralrorix.pushads;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

//下载完成后修改icon
final class DownloadHandler extends Handler{
	final AdState state;
	
	DownloadHandler(
			AdState state) {
		this.state = state;
	}
	
	@Override
	public void handleMessage(Message message) {
		Bundle data = message.getData();
		int position = data.getInt("tag");
		String path = data.getString("filePath");
		if (path != null) {
			Bitmap bitmap = AdUtils.loadBitmap(
					this.state.activity, path,
					false);
			if (bitmap != null) {
				if(state.iconView == null){
					return;
				}
				if(position == -1){
					this.state.iconView.setIcon(bitmap);
				}else if(position >= 0 && position < this.state.itemCount){
					this.state.iconView.setItemIcon(
									bitmap, position);
				}
			}
		}
	}

}
