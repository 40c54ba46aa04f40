package com.mironix.android.clientapi;

public enum MironixClient$DownloadStatus {
    DOWNLOAD_STATUS_STARTED,
    DOWNLOAD_STATUS_STOPPED,
    DOWNLOAD_STATUS_OK,
    DOWNLOAD_STATUS_FAILED
}
