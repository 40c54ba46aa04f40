/*
 * Mutable record of one download's title, content id, target path and result status.
 */
package com.wiyun.game;

public class DownloadInfo {
    public DownloadResult status;
    public String title;
    public String dlcId;
    public String filePath;
}
