package com.mironix.android.clientapi;

public enum MironixClient$InitializeResult {

    OK,
    INTERNET_CONNECTION_NOT_AVAILABLE,
    MIRONIX_APP_DOWNLOADING

}
