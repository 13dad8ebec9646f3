package cn.ixtatia.bookkeeping.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens app stores and the system package installer.
 */
public class ApkInstaller {

    /**
     * Opens the store page of appId, in the store marketPackage when one is given.
     */
    public static void openDetail(Context context, String appId, String marketPackage) {
        openMarket(context, Uri.parse("market://details?id=" + appId), marketPackage);
    }

    /**
     * Opens a store search for keyword, in the store marketPackage when one is given.
     */
    public static void openSearch(Context context, String marketPackage, String keyword) {
        // The keyword is percent-encoded so spaces or '&' cannot break the query; the appId in
        // openDetail is inserted as given.
        openMarket(context, Uri.parse("market://search?q=" + Uri.encode(keyword)), marketPackage);
    }

    /**
     * Hands the apk to the system installer through a content uri of the FileProvider
     * "<package>.fileprovider", which the manifest declares.
     */
    public static void install(Context context, File apk) {
        // getUriForFile throws IllegalArgumentException when apk lies outside the paths the
        // provider is configured to share.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content uri, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void openMarket(Context context, Uri uri, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!TextUtils.isEmpty(marketPackage)) {
            intent.setPackage(marketPackage);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
