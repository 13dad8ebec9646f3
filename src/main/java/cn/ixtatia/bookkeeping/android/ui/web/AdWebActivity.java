/*
 * Opens an ad's page in a WebView. startFromAd() passes the AdBean as a Serializable extra;
 * onCreate() sets the header to the plan name and loads the plan's H5 address. A plain
 * WebViewClient keeps followed links inside the WebView, and downloads are handed to
 * WebDownloadListener.
 */
package cn.ixtatia.bookkeeping.android.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.data.bean.AdBean;

/**
 * An ad's web page, titled with the ad's name.
 */
public class AdWebActivity extends BaseActivity {

    private static final String EXTRA_AD = "ad";

    public static void startFromAd(Context context, AdBean ad) {
        Intent intent = new Intent(context, AdWebActivity.class);
        intent.putExtra(EXTRA_AD, ad);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_web);
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        TextView titleView = findViewById(R.id.tvTitle);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new WebDownloadListener(this));
        // A missing extra leaves a blank page with the layout's title; an ad with no H5 address
        // still shows its name.
        AdBean ad = (AdBean) getIntent().getSerializableExtra(EXTRA_AD);
        if (ad != null) {
            titleView.setText(ad.getPlanName());
            if (!TextUtils.isEmpty(ad.getPlanH5())) {
                webView.loadUrl(ad.getPlanH5());
            }
        }
    }
}
