package com.wiyun.game;

import android.webkit.JavascriptInterface;

/**
 * What a screen's page may call from its script: the ajax calls only, handed on to the screen.
 */
final class AjaxBridge {
    /** A screen that answers its page's ajax calls. */
    interface Page {
        void ajax(String url, String method, String params, String id);

        void ajax(String url, String method, String params, String id, String strict);
    }

    private final Page page;

    AjaxBridge(Page page) {
        this.page = page;
    }

    /**
     * On API 17 and later, only methods with this annotation can be called from script, so the
     * page reaches nothing but these two calls.
     */
    @JavascriptInterface
    public void ajax(String url, String method, String params, String id) {
        page.ajax(url, method, params, id);
    }

    @JavascriptInterface
    public void ajax(String url, String method, String params, String id, String strict) {
        page.ajax(url, method, params, id, strict);
    }
}
