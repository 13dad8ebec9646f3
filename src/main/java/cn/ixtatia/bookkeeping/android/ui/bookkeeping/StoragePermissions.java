/*
 * Checks the storage read and write permissions before DetailActivity's share panel opens. It asks
 * for them when they are missing and opens the panel once the request comes back fully granted.
 */
package cn.ixtatia.bookkeeping.android.ui.bookkeeping;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissions {

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Lets onPermissionsResult ignore results that belong to other requests.
     */
    private static final int REQUEST_CODE = 0;

    private StoragePermissions() {
        // do nothing
    }

    static void requestStoragePermission(@NonNull DetailActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.showSharePanel();
            return;
        }

        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE);
    }

    static void onPermissionsResult(@NonNull DetailActivity activity, int requestCode,
                                    int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }

        // Passes only if every result is granted; otherwise nothing happens and the panel stays
        // closed.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.showSharePanel();
            return;
        }

    }
}
