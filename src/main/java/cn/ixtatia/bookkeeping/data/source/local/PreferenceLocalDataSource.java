/*
 * Keeps small app settings and cached server data as strings, booleans and a long in the default
 * SharedPreferences, behind one enum instance. buildPreferenceHelper must run before any getter or
 * setter, since each uses the mSharedPreferences field it assigns. Each setter writes one key with
 * apply, which updates the in-memory values at once and writes to disk in the background, so a
 * read right after a write already sees the new value.
 */
package cn.ixtatia.bookkeeping.data.source.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public enum PreferenceLocalDataSource {

    INSTANCE;

    /**
     * These key strings are what is stored on disk; renaming one leaves earlier saved values under
     * the old key, where no getter reads them.
     */
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_APP_FIRST_ENTER = "first_enter";
    private static final String KEY_ROOT_URL = "root_url";
    private static final String KEY_ROOT_IMAGE_URL = "image_url";
    private static final String KEY_MAP_URL = "map_url";
    private static final String KEY_APP_INFO = "app_info";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_APP_VERSION_CODE = "version_code";
    private static final String KEY_SEEK = "seek";
    private static final String KEY_SEEK_HELP = "seek_help";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_APP_CONFIG = "app_config";
    private static final String KEY_SHOW_AGREE = "show_agree";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_USER_BOOKS = "books";
    private static final String KEY_SELECT_BOOK = "book_id";

    /**
     * Stays null until buildPreferenceHelper runs, so any getter or setter called before that
     * throws NullPointerException.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Calling it again just reassigns the handle.
     */
    public void buildPreferenceHelper(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Defaults differ by key: cookie, root URL, image URL, map URL and app config return null when
     * unset, while device token, seek, user info and books return an empty string, so callers must
     * check for the matching one.
     */
    public String getCookie() {
        return mSharedPreferences.getString(KEY_COOKIE, null);
    }

    public void saveCookie(String cookie) {
        mSharedPreferences.edit().putString(KEY_COOKIE, cookie).apply();
    }

    public String getKeyDeviceToken() {
        return mSharedPreferences.getString(KEY_DEVICE_TOKEN, "");
    }

    public void setKeyDeviceToken(String deviceToken) {
        mSharedPreferences.edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    /**
     * The boolean flags first enter, seek help, sound and show agree all default to true until a
     * false is saved.
     */
    public boolean getKeyFirstEnter() {
        return mSharedPreferences.getBoolean(KEY_APP_FIRST_ENTER, true);
    }

    public void setKeyAppFirstEnter(boolean firstEnter) {
        mSharedPreferences.edit().putBoolean(KEY_APP_FIRST_ENTER, firstEnter).apply();
    }

    public String getRootUrl() {
        return mSharedPreferences.getString(KEY_ROOT_URL, null);
    }

    public void setRootUrl(String root_url) {
        mSharedPreferences.edit().putString(KEY_ROOT_URL, root_url).apply();
    }

    public String getRootImageUrl() {
        return mSharedPreferences.getString(KEY_ROOT_IMAGE_URL, null);
    }

    public void setRootImageUrl(String root_image_url) {
        mSharedPreferences.edit().putString(KEY_ROOT_IMAGE_URL, root_image_url).apply();
    }

    public String getMapUrl() {
        return mSharedPreferences.getString(KEY_MAP_URL, null);
    }

    public void setMapUrl(String mapUrl) {
        mSharedPreferences.edit().putString(KEY_MAP_URL, mapUrl).apply();
    }

    public String getKeySeek() {
        return mSharedPreferences.getString(KEY_SEEK, "");
    }

    public void setKeySeek(String seek) {
        mSharedPreferences.edit().putString(KEY_SEEK, seek).apply();
    }

    public boolean getKeySeekHelp() {
        return mSharedPreferences.getBoolean(KEY_SEEK_HELP, true);
    }

    public void setKeySeekHelp(boolean seekHelp) {
        mSharedPreferences.edit().putBoolean(KEY_SEEK_HELP, seekHelp).apply();
    }

    public boolean getKeySound() {
        return mSharedPreferences.getBoolean(KEY_SOUND, true);
    }

    public void setKeySound(boolean sound) {
        mSharedPreferences.edit().putBoolean(KEY_SOUND, sound).apply();
    }

    public String getKeyAppConfig() {
        return mSharedPreferences.getString(KEY_APP_CONFIG, null);
    }

    public void setKeyAppConfig(String appConfig) {
        mSharedPreferences.edit().putString(KEY_APP_CONFIG, appConfig).apply();
    }

    public boolean getKeyShowAgree() {
        return mSharedPreferences.getBoolean(KEY_SHOW_AGREE, true);
    }

    public void setKeyShowAgree(boolean showAgree) {
        mSharedPreferences.edit().putBoolean(KEY_SHOW_AGREE, showAgree).apply();
    }

    public String getKeyUserInfo() {
        return mSharedPreferences.getString(KEY_USER_INFO, "");
    }

    public void setKeyUserInfo(String userInfo) {
        mSharedPreferences.edit().putString(KEY_USER_INFO, userInfo).apply();
    }

    public String getKeyUserBooks() {
        return mSharedPreferences.getString(KEY_USER_BOOKS, "");
    }

    public void setKeyUserBooks(String books) {
        mSharedPreferences.edit().putString(KEY_USER_BOOKS, books).apply();
    }

    /**
     * Returns 0 when nothing has been saved, so a stored id of 0 and no stored id read the same.
     */
    public long getKeySelectBook() {
        return mSharedPreferences.getLong(KEY_SELECT_BOOK, 0);
    }

    public void setKeySelectBook(long bookId) {
        mSharedPreferences.edit().putLong(KEY_SELECT_BOOK, bookId).apply();
    }
}
