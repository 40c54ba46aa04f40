package com.ralrorix.download;

/**
 * Hears a download: the bytes so far, then its end (state 4 done, 5 failed).
 */
public interface DownloadListener {
    /**
     * state is 4 when the download ended whole and 5 when it failed.
     */
    void onStateChanged(DownloadTask task, int state);

    /**
     * size is the total of bytes written so far, not the size of the last chunk.
     */
    void onProgress(DownloadTask task, long size);
}
