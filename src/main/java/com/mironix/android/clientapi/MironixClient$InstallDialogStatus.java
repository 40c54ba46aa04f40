package com.mironix.android.clientapi;

public enum MironixClient$InstallDialogStatus {
        DIALOG_OK,
        DIALOG_CANCEL
}
