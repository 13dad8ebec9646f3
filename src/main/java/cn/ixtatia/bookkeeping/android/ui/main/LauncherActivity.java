/*
 * Runs the startup steps strictly in order. The agreement dialog comes first when the preference
 * asks for it, then the app config, then the seek ads, then MainActivity. Each network step moves
 * on whether it succeeds or fails. Successful results are stored in PreferenceRepository before
 * the next step, and openMain reads the config back from there rather than from the response.
 */
package cn.ixtatia.bookkeeping.android.ui.main;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.android.widget.dialog.AgreementDialog;
import cn.ixtatia.bookkeeping.data.bean.AdBean;
import cn.ixtatia.bookkeeping.data.bean.AdPlanBean;
import cn.ixtatia.bookkeeping.data.bean.AppConfigBean;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.data.source.local.PreferenceLocalDataSource;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

/**
 * The start: the agreement on first launch, then the app config and the seek ads, then MainActivity
 * with the config's launch ad, if any, as its "main_ad" extra.
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity returns here and does not start the steps a second time.
        if (savedInstanceState != null) {
            return;
        }
        if (PreferenceLocalDataSource.INSTANCE.getKeyShowAgree()) {
            AgreementDialog dialog = AgreementDialog.newInstance();
            dialog.setListener(new AgreementDialog.AgreeListener() {
                @Override
                public void onAgree() {
                    // The flag is cleared only on agreement, so every launch shows the dialog
                    // until the user agrees.
                    PreferenceLocalDataSource.INSTANCE.setKeyShowAgree(false);
                    loadConfig();
                }
            });
            dialog.show(getSupportFragmentManager(), "agreement");
        } else {
            loadConfig();
        }
    }

    private void loadConfig() {
        AppRepository.INSTANCE.getAppConfig().compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<AppConfigBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<AppConfigBean> response) {
                        PreferenceRepository.INSTANCE.setAppConfig(response.getData());
                        loadSeekAds();
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        loadSeekAds();
                    }
                });
    }

    private void loadSeekAds() {
        AppRepository.INSTANCE.getSeekAd().compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseListResponse<AdPlanBean>>() {
                    @Override
                    public void onSuccess(BaseListResponse<AdPlanBean> response) {
                        PreferenceRepository.INSTANCE.setSeekAdList(response.getData());
                        openMain();
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        openMain();
                    }
                });
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        AppConfigBean config = PreferenceRepository.INSTANCE.getAppConfig();
        // Only the first launch ad is passed on. A missing config, a missing ad or an empty plan
        // list sends no extra.
        List<AdBean> launchAds = config == null || config.getAd() == null ? null : config.getAd().getPlans();
        if (launchAds != null && !launchAds.isEmpty()) {
            intent.putExtra("main_ad", launchAds.get(0));
        }
        startActivity(intent);
        // finish removes the launcher, so Back from MainActivity does not return to it.
        finish();
    }
}
