package com.wiyun.game;

import java.util.Comparator;

import org.apache.http.NameValuePair;

/**
 * Orders form fields by name.
 */
class NameComparator implements Comparator<NameValuePair> {
    /**
     * Only names are compared, so equal names give 0; a null name throws.
     */
    public int compare(NameValuePair a, NameValuePair b) {
        return a.getName().compareTo(b.getName());
    }
}
