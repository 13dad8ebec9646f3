/*
 * Runs the storage permission step before the fragment's invite dialog. requestStoragePermission
 * opens the dialog at once when read and write are both held, or asks for them.
 * handlePermissionResult opens it once the answer arrives granted.
 */
package cn.ixtatia.bookkeeping.android.mine;

import android.Manifest;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {

    private static final int REQUEST_STORAGE = 1;

    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private StoragePermissionHelper() {
    }

    static void requestStoragePermission(@NonNull MineFragment fragment) {
        // Passing the hasSelfPermissions check opens the dialog at once. Otherwise both permissions are
        // requested under REQUEST_STORAGE.
        if (PermissionUtils.hasSelfPermissions(fragment.requireActivity(), STORAGE_PERMISSIONS)) {
            fragment.showInviteDialog();
        } else {
            fragment.requestPermissions(STORAGE_PERMISSIONS, REQUEST_STORAGE);
        }
    }

    static void handlePermissionResult(
            @NonNull MineFragment fragment,
            int requestCode,
            int[] grantResults) {
        // Results for other request codes, or with a permission denied, are ignored, so a refusal
        // simply leaves the dialog closed.
        if (requestCode == REQUEST_STORAGE && PermissionUtils.verifyPermissions(grantResults)) {
            fragment.showInviteDialog();
        }
    }
}
