package com.ralrorix.pushads;

import java.io.Serializable;

/**
 * A pushed ad: its notification id, texts, the app it offers (download URL, package, version),
 * its icon and pictures, its type (1, 3, 5 and 7 offer a download) and its state (2 downloading,
 * 0 idle).
 */
public class AdInfo implements Serializable {
    /**
     * This is kept fixed because ads are stored serialized in preferences and in shortcut intents,
     * and those copies must read back.
     */
    private static final long serialVersionUID = 1L;

    public int notifyId;
    public String title;
    public String content;
    public String summary;
    public String url;
    public String packageName;
    public int versionCode;
    public int type;
    public int state;
    public String iconUrl;
    public String[] imageUrls;
}
