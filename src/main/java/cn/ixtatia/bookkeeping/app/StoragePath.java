/*
 * Resolves the download directory on every call rather than caching it, so a later call can return
 * the external folder once it becomes available.
 */
package cn.ixtatia.bookkeeping.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import cn.ixtatia.bookkeeping.android.BookkeepingApplication;

/**
 * Where downloads (the app's update package) are saved: the app's own external Download folder,
 * or its internal files folder when there is no external storage.
 */
public class StoragePath {
    private static final StoragePath INSTANCE = new StoragePath();

    private StoragePath() {
    }

    /**
     * getPath() uses the application instance, so it must not be called before that instance
     * exists.
     */
    public static StoragePath getInstance() {
        return INSTANCE;
    }

    public String getPath() {
        Context context = BookkeepingApplication.getInstance();
        // getExternalFilesDir returns null when shared storage is unavailable; the folder lies
        // under the app's own directory and needs no storage permission.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            // The internal files folder is the fallback, so the returned path is never null.
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
