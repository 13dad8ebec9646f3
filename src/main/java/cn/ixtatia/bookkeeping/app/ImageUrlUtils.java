/*
 * Every image helper prefixes a directory under the root image address and leaves empty or http(s)
 * input alone; toBkUrl uses BK_URL as its base instead.
 */
package cn.ixtatia.bookkeeping.app;

import android.text.TextUtils;

import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

/**
 * Turns the bare names the server returns into image addresses under
 * PreferenceRepository.getRootImageUrl(). Empty values and full http(s) addresses pass through.
 */
public class ImageUrlUtils {

    /**
     * The web address the invite links point at.
     */
    private static final String BK_URL = "https://bookkeeping.example/";

    /**
     * Avatars are uploaded under "upload/avatar/" (UserInfoActivity).
     */
    public static String avatarUrl(String name) {
        return imageUrl("upload/avatar/", name);
    }

    /**
     * Entry photos are uploaded under "upload/photo/" (BookkeepingPresenter).
     */
    public static String photoUrl(String name) {
        return imageUrl("upload/photo/", name);
    }

    /**
     * A path already below "upload/", e.g. "photo/a.jpg", gives root + "upload/photo/a.jpg".
     */
    public static String uploadUrl(String path) {
        return imageUrl("upload/", path);
    }

    /**
     * Adds no directory, so path must already be relative to the image root; logoUrl builds
     * addresses the same way.
     */
    public static String srcUrl(String path) {
        return imageUrl("", path);
    }

    public static String logoUrl(String path) {
        return imageUrl("", path);
    }

    /**
     * Empty and http(s) inputs pass through as in the image helpers, but the base is the fixed
     * BK_URL rather than a stored setting.
     */
    public static String toBkUrl(String path) {
        if (TextUtils.isEmpty(path) || isHttp(path)) {
            return path;
        }
        return BK_URL + path;
    }

    /**
     * True for a file on this device (an absolute path, file:// or content://), which still has to
     * be uploaded; false for a name the server already holds.
     */
    public static boolean isResourcePath(String path) {
        return !TextUtils.isEmpty(path)
                && (path.startsWith("/") || path.startsWith("file://") || path.startsWith("content://"));
    }

    /**
     * No slash is added or removed: the root must end with '/' and path must not start with one,
     * or the address gets a missing or doubled slash.
     */
    private static String imageUrl(String dir, String path) {
        if (TextUtils.isEmpty(path) || isHttp(path)) {
            return path;
        }
        return PreferenceRepository.INSTANCE.getRootImageUrl() + dir + path;
    }

    private static boolean isHttp(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }
}
