package com.mironix.android.clientapi;

public enum MironixStatus {
    ERROR,
    SUCCESS,
    INPROGRESS,
    UPDATING;

    public static MironixStatus fromString(String s) {
        if ("ERROR".equals(s)) {
            return ERROR;
        } else if ("SUCCESS".equals(s)) {
            return SUCCESS;
        } else if ("INPROGRESS".equals(s)) {
            return INPROGRESS;
        } else if ("UPDATING".equals(s)) {
            return UPDATING;
        }
        return null;
    }
	
}
