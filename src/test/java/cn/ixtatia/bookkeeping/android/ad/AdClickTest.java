package cn.ixtatia.bookkeeping.android.ad;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.main.MainActivity;
import cn.ixtatia.bookkeeping.android.ui.main.StartTest;
import cn.ixtatia.bookkeeping.android.ui.web.AdWebActivity;
import cn.ixtatia.bookkeeping.data.StandIn;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on an ad of the seek tab's ad list opens its target and is reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest {

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        StandIn.SERVER.setNeedUpload(true);
        // The third argument of adPlan is the id that the click reports carry, as reported(1201)
        // and reported(1202) check.
        StandIn.SERVER.setSeekAds(StubServer.adPlan(5, "理财课", 1201, "", "https://example.org/course"),
                StubServer.adPlan(6, "记账助手", 1202, "", "market://details?id=org.example.helper"));
    }

    private static boolean reported(long adId) {
        // Each recorded report is an array holding the action at index 0 and the ad id at index 1.
        return StandIn.SERVER.adReports().stream().anyMatch(r -> r[0] == AdBeanClickListener.ACTION_CLICK && r[1] == adId);
    }

    @Test
    public void aWebAdOpensItsPageAndAMarketAdTheStoreBothReported() {
        MainActivity main = StartTest.showMain(StartTest.launch());
        main.findViewById(R.id.btSeek).performClick();
        // This relies on getItem(2) returning the very fragment the pager shows, since the test
        // then waits for that instance's view.
        AdListFragment ads = (AdListFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vpContent)).getAdapter()).getItem(2);
        // The tab click only queues the page change, so the view exists only after the looper has
        // run.
        Ui.waitFor(() -> ads.getView() != null);
        RecyclerView list = ads.getView().findViewById(R.id.rvAdList);

        // The row is bound fresh rather than taken from the laid-out children, so its click
        // listener works whether or not the list has been laid out.
        item(list, 0).performClick();
        // getNextStartedActivity removes the intent it returns, so the later market check sees
        // only the second tap's intent.
        Intent web = shadowOf(main).getNextStartedActivity();
        // Building the web activity from the captured intent lets the test check the title and URL
        // it received.
        AdWebActivity page = Robolectric.buildActivity(AdWebActivity.class, web).setup().get();
        assertEquals("理财课", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("https://example.org/course", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The report travels on an io thread, so the test waits for it instead of asserting
        // immediately.
        Ui.waitFor(() -> reported(1201));

        item(list, 1).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=org.example.helper", market.getDataString());
        Ui.waitFor(() -> reported(1202));
    }

    /** The row at the position as the list's adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View item(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Every row is created with view type 0 and then given the requested position by
        // bindViewHolder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
