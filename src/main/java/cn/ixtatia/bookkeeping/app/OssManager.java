/*
 * Creates one OSS client eagerly, when the class is initialised, from four values in the default
 * shared preferences, each with a fallback when unset. Because INSTANCE is built in a static
 * initialiser, the application instance must already exist when any member is first touched. Later
 * changes to those preferences reach the client only in a new process.
 */
package cn.ixtatia.bookkeeping.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.ixtatia.bookkeeping.android.BookkeepingApplication;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;

/**
 * Holds the object storage client that photos and avatars are uploaded with. The endpoint, bucket
 * and keys are read from the settings once, when the class is first used.
 */
public class OssManager {

    /**
     * Key names in the default shared preferences; whatever stores these settings must use the
     * same strings.
     */
    public static final String KEY_ENDPOINT = "oss_endpoint";
    public static final String KEY_BUCKET = "oss_bucket";
    public static final String KEY_ACCESS_KEY_ID = "oss_access_key_id";
    public static final String KEY_ACCESS_KEY_SECRET = "oss_access_key_secret";

    /**
     * Set when the class is first used, so callers may read it before getInstance().
     */
    public static String bucketName;

    private static final OssManager INSTANCE = new OssManager();

    private final OSS oss;

    private OssManager() {
        Context context = BookkeepingApplication.getInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Written to the static field from inside the constructor, so it is set as soon as the
        // class initialises and never changed afterwards by this code.
        bucketName = settings.getString(KEY_BUCKET, "bookkeeping");
        String endpoint = settings.getString(KEY_ENDPOINT, "https://oss.example");
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
                settings.getString(KEY_ACCESS_KEY_ID, "key"),
                settings.getString(KEY_ACCESS_KEY_SECRET, "secret"));
        // The one client of the process; getOss() returns this same object on every call.
        oss = new OSSClient(context, endpoint, credentialProvider);
    }

    public static OssManager getInstance() {
        return INSTANCE;
    }

    public OSS getOss() {
        return oss;
    }
}
