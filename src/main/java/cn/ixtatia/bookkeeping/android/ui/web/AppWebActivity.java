/*
 * Shows one of the app's pages in a WebView. startWithUrl() passes a path or a full address,
 * toFullUrl() joins a path onto PreferenceRepository's root address, and the header text is
 * replaced by the page's own title once the WebChromeClient receives it. A plain WebViewClient
 * keeps followed links inside the WebView, and downloads go to WebDownloadListener.
 */
package cn.ixtatia.bookkeeping.android.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.data.source.remote.AdHelp;

/**
 * A web page of the app, given as a path under the root address or as a whole address. The
 * title is the page's own.
 */
public class AppWebActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";

    public static void startWithUrl(Context context, String url) {
        Intent intent = new Intent(context, AppWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * "/h5/agreement/user" becomes root + "h5/agreement/user"; http(s) addresses stay as they are.
     */
    static String toFullUrl(String url) {
        // Empty input comes back unchanged, so onCreate() then loads nothing.
        if (TextUtils.isEmpty(url) || AdHelp.isHttpUrl(url)) {
            return url;
        }
        // getRootUrl() must not be null here, since endsWith is called on it directly.
        String root = PreferenceRepository.INSTANCE.getRootUrl();
        // Joins with exactly one slash: root "R/" with "/h5/x" gives "R/h5/x", root "R" with
        // "h5/x" gives "R/h5/x", and the two mixed cases already have one slash and fall through
        // to plain concatenation.
        if (root.endsWith("/") && url.startsWith("/")) {
            return root + url.substring(1);
        }
        if (!root.endsWith("/") && !url.startsWith("/")) {
            return root + "/" + url;
        }
        return root + url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_web);
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        final TextView titleView = findViewById(R.id.tvTitle);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new WebDownloadListener(this));
        // Set before loadUrl, so the title of the first page loaded is caught as well.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        String url = toFullUrl(getIntent().getStringExtra(EXTRA_URL));
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
