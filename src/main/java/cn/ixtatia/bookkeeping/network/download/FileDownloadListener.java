/*
 * Receives one download's lifecycle: onStart first, then any onProgress updates, then onSuccess or
 * onFailure.
 */
package cn.ixtatia.bookkeeping.network.download;

import java.io.File;

/**
 * Callbacks of a FileDownloader, all on the main thread.
 */
public interface FileDownloadListener {

    void onStart();

    /**
     * @param percent 0 to 100
     */
    void onProgress(int percent);

    void onSuccess(File file);

    void onFailure(Throwable throwable);
}
