/*
 * Answers a WebView download by showing a DownloadDialog for its address in the fragment manager
 * of the activity given at construction. Only the url is passed on; user agent, content
 * disposition, type and length are not used.
 */
package cn.ixtatia.bookkeeping.android.ui.web;

import android.webkit.DownloadListener;

import androidx.fragment.app.FragmentActivity;

import cn.ixtatia.bookkeeping.android.widget.dialog.DownloadDialog;

/**
 * A download a web page starts: DownloadDialog fetches the file and hands it to the installer.
 */
class WebDownloadListener implements DownloadListener {

    private final FragmentActivity activity;

    WebDownloadListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Each download shows a new dialog under the tag "download"; an earlier dialog with the
        // same tag is not dismissed here.
        DownloadDialog.newInstance().setUrl(url).show(activity.getSupportFragmentManager(), "download");
    }
}
