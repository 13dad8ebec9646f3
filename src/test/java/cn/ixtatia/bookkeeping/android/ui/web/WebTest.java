package cn.ixtatia.bookkeeping.android.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.app.StoragePath;
import cn.ixtatia.bookkeeping.data.StandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's web pages, and a download one of them starts.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
    }

    /** Opens AppWebActivity as startWithUrl does from a screen. */
    private static AppWebActivity open(String url) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppWebActivity.startWithUrl(from, url);
        return Robolectric.buildActivity(AppWebActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aPathLoadsUnderTheRootAndAWholeAddressAsItIsWithThePageTitle() {
        AppWebActivity page = open("/h5/agreement/user");
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(StandIn.SERVER.url() + "h5/agreement/user", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "用户协议");
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());

        WebView other = open("https://example.org/help").findViewById(R.id.webView);
        assertEquals("https://example.org/help", shadowOf(other).getLastLoadedUrl());
    }

    @Test
    public void aDownloadThePageStartsIsFetchedWithProgressAndHandedToTheInstaller() throws Exception {
        byte[] apk = new byte[100_000];
        apk[0] = 'P';
        HttpURLConnection put = (HttpURLConnection) new URL(StandIn.SERVER.url() + "files/app-2.0.apk").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(apk);
        assertEquals(200, put.getResponseCode());
        AppWebActivity page = open("/h5/download");
        ShadowWebView webView = shadowOf((WebView) page.findViewById(R.id.webView));
        webView.getDownloadListener().onDownloadStart(StandIn.SERVER.url() + "files/app-2.0.apk", "", "", "application/vnd.android.package-archive", apk.length);
        Ui.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("download") != null);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("download");
        dialog.getDialog().findViewById(R.id.tvConfirm).performClick();

        Ui.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://cn.ixtatia.bookkeeping.fileprovider/downloads/app-2.0.apk", install.getDataString());
        assertEquals("100/100", ((TextView) dialog.getDialog().findViewById(R.id.tvProgress)).getText().toString());
        assertEquals(100, ((ProgressBar) dialog.getDialog().findViewById(R.id.pbDownload)).getProgress());
        assertArrayEquals(apk, Files.readAllBytes(new File(StoragePath.getInstance().getPath(), "app-2.0.apk").toPath()));
    }
}
