/*
 * One listener is made per ad row; it opens the ad first and reports the click afterwards.
 */
package cn.ixtatia.bookkeeping.android.ad;

import android.view.View;

import cn.ixtatia.bookkeeping.android.ui.web.AdWebActivity;
import cn.ixtatia.bookkeeping.data.bean.AdBean;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.data.source.remote.AdHelp;

/**
 * Opens an ad's target: a web address in AdWebActivity, any other address through
 * AdHelp.startAdDetail. Each click is reported to the server.
 */
public class AdBeanClickListener implements View.OnClickListener {

    /**
     * The report action of a click.
     */
    public static final int ACTION_CLICK = 1;

    private final AdBean ad;

    public AdBeanClickListener(AdBean ad) {
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        // The choice rests only on planH5: a web address goes to the in-app browser, and anything
        // else is left to AdHelp.
        if (AdHelp.isHttpUrl(ad.getPlanH5())) {
            AdWebActivity.startFromAd(v.getContext(), ad);
        } else {
            AdHelp.startAdDetail(v.getContext(), ad.getPlanH5());
        }
        // The id is a boxed Long that stays null when the server sent none.
        if (ad.getId() != null) {
            // Reported only after the target is opened, and never without an id.
            AppRepository.INSTANCE.adReport(ACTION_CLICK, ad.getId());
        }
    }
}
