package com.mironix.android.clientapi;

public interface IDownloadListener {

    void onStatusChanged(MironixClient.DownloadStatus status);

}
