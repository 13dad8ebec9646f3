/*
 * Hosts the bookkeeping app's four-tab main screen: a non-swiping pager whose pages are chosen by
 * bottom buttons, plus a center add button that plays a click sound and opens the add screen. On
 * each resume it reads the clipboard for an invite code between yen signs, looks the code up,
 * offers to join that book, and after joining asks for the user's books to be reloaded through the
 * RxBus. It also listens on the RxBus for reload and forced-logout messages. It preloads a banner
 * ad, whose rendered view is reused by the exit dialog. The back key either shows that ad dialog
 * or asks for a second press to exit.
 */
package cn.ixtatia.bookkeeping.android.ui.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.ui.base.BaseFragment;
import cn.ixtatia.base.ui.widget.ControlScrollViewPager;
import cn.ixtatia.base.util.LogUtil;
import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ad.AdListFragment;
import cn.ixtatia.bookkeeping.android.home.HomeFragment;
import cn.ixtatia.bookkeeping.android.mine.MineFragment;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.AddActivity;
import cn.ixtatia.bookkeeping.android.ui.seek.SeekFragment;
import cn.ixtatia.bookkeeping.android.ui.statistics.StatisticsFragment;
import cn.ixtatia.bookkeeping.android.ui.web.AdWebActivity;
import cn.ixtatia.bookkeeping.android.widget.dialog.AdDialog;
import cn.ixtatia.bookkeeping.android.widget.dialog.InviteDialog;
import cn.ixtatia.bookkeeping.android.widget.dialog.JoinErrorDialog;
import cn.ixtatia.bookkeeping.app.AdSdkInitializer;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.AdBean;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.InviteInfoBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bundle key for the pager page saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String SELECTION_KEY = "selection";

    private ControlScrollViewPager viewPager;
    private ArrayList<BaseFragment> fragments;
    /**
     * Tab to select once the pages exist; restored from the saved state in onCreate, before the
     * posted setupFragments reads it.
     */
    private int currentTab = 0;
    /**
     * Fetched lazily in checkClipboard; showInviteDialog uses it only if that has already
     * happened.
     */
    private ClipboardManager clipboardManager = null;

    private boolean initialized = false;

    private SoundPool soundPool;
    private int soundId = 0;

    /**
     * Delimiter around an invite code in copied text, as split by extractInviteCode.
     */
    private static final String YEN_SIGN = "\uffe5";

    private TTAdNative adNative;

    /**
     * Most recent banner from loadBannerAd; each new load replaces it.
     */
    private TTNativeExpressAd bannerAd;
    /**
     * Set only when the banner renders; showExitAd hands it to the dialog, so it is null until a
     * render has succeeded.
     */
    private View bannerView;

    private JoinErrorDialog errorDialog;
    private AdDialog adDialog;
    private InviteDialog inviteDialog;

    /**
     * Hold pixel sizes for a moment in loadBannerAd, then the dp sizes asked of the ad SDK.
     */
    private int adHeight;
    private int adWidth;

    /**
     * Only the first clip item is read. Any exception, including one from an item with no text, is
     * logged and the clipboard is ignored until the next resume.
     */
    private void checkClipboard(){
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        }
        if (clipboardManager != null) {
            try {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    CharSequence text = item.getText();
                    String content = text.toString();
                    extractInviteCode(content);
                }
            } catch (Exception e) {
                LogUtil.e("ClipData", "ClipData error!");
            }
        }
    }

    /**
     * Runs the preference logout on an io thread. Only after it returns does it post LOGIN_OUT on
     * the main thread and close this screen, so listeners see the stored state already cleared.
     */
    private void logout(){
        Flowable.just(this)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Context, Boolean>() {
                    @Override
                    public Boolean apply(Context context) throws Exception {
                        PreferenceRepository.INSTANCE.loginOut();
                        return true;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.subscribers.DisposableSubscriber<Boolean>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        RxBus.getInstance().post(new RxMessages(RxMessages.LOGIN_OUT));
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Keeps the subscription in the inherited disposable field. Each event is cast to RxMessages,
     * and only BOOK_NEED_RELOAD and AUTO_LOGIN_OUT are acted on, and only while the activity is
     * not finishing.
     */
    private void subscribeMessages() {
        disposable = RxBus.getInstance().observable()
                .map(new Function<Object, RxMessages>() {
                    @Override
                    public RxMessages apply(@NonNull Object event) throws Exception {
                        return (RxMessages) event;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxMessages>() {
                    @Override
                    public void accept(@NonNull RxMessages event) throws Exception {
                        if (event != null) {
                            if (event.getType() == RxMessages.BOOK_NEED_RELOAD) {
                                if (!MainActivity.this.isFinishing()){
                                    loadUserBooks();
                                }
                            } else if (event.getType() == RxMessages.AUTO_LOGIN_OUT){
                                if (!MainActivity.this.isFinishing()){
                                    logout();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Plays the sound loaded in initSoundPool at full volume with no loop, unless the user has
     * turned sound off in preferences.
     */
    private void playClickSound() {
        if (!PreferenceRepository.INSTANCE.getSound()) {
            return;
        }
        soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1);

    }

    /**
     * The dialog's exit choice ends the whole process. Its cancel choice loads a fresh banner, so
     * the next back press can show a new ad view.
     */
    private void showExitAd() {
        adDialog = AdDialog.newInstance();
        adDialog.setListener(new AdDialog.AdDialogListener() {
            @Override
            public void onExit() {
                finish();
                System.exit(0);
            }

            @Override
            public void cancel() {
                loadBannerAd();
            }
        });
        adDialog.show(getSupportFragmentManager(), "ad");
        adDialog.setCustomView(bannerView);
    }

    /**
     * Empty codes stop here, which covers two adjacent yen signs. The clipboard is cleared before
     * the request, so the next onResume does not find and look up the same code again.
     */
    private void showInviteDialog(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", ""));
        }
        BookRepository.INSTANCE.inviteInfo(code)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<InviteInfoBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<InviteInfoBean> inviteInfoBeanBaseResponse) {
                        inviteDialog = InviteDialog.newInstance(inviteInfoBeanBaseResponse.getData());
                        inviteDialog.setJoinListener(new InviteDialog.JoinListener() {
                            @Override
                            public void onJoin(long id) {
                                joinBook(id);
                            }
                        });
                        // The answer can come after the user has left the app and the state is
                        // saved, so the dialog is added allowing state loss; it shows on return.
                        getSupportFragmentManager().beginTransaction().add(inviteDialog, "info").commitAllowingStateLoss();
                    }

                    // A failed lookup shows nothing, and the clipboard has already been cleared.
                    @Override
                    public void onFailure(String code, String message) {

                    }
                });
    }

    // The invite code is the text between the first two yen signs.
    private void extractInviteCode(String text) {

        if (!TextUtils.isEmpty(text)) {
            // Example: for "ab" + yen + "XY" + yen + "c", firstIndex is 2, s becomes "XY" + yen +
            // "c", lastIndex is 2 and the code is "XY". Text with only one yen sign yields no
            // code.
            int firstIndex = text.indexOf(YEN_SIGN);
            if (firstIndex != -1) {
                String s = text.substring(firstIndex + 1);
                if (!TextUtils.isEmpty(s)) {
                    int lastIndex = s.indexOf(YEN_SIGN);
                    if (lastIndex != -1) {
                        String inviteCode = s.substring(0, lastIndex);
                        showInviteDialog(inviteCode);
                    }
                }
            }
        }
    }

    /**
     * Static, so the first-press state is shared by every instance. It is reset from the Timer's
     * thread, not the main thread.
     */
    private static volatile Boolean exitPrompted = false;

    /**
     * The first press sets the flag and shows a toast. A second press within 2000 ms finishes and
     * exits the process. After 2000 ms the timer clears the flag, and the next press counts as a
     * first press again.
     */
    private void handleBackPress() {
        if (!exitPrompted) {
            exitPrompted = true;
            showToast("再按一次退出程序");
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPrompted = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    private void initSoundPool() {
        // The builder on Lollipop and later uses default settings. Older releases use the
        // constructor with at most three streams on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().build();
        } else {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        }
        // The returned id is what playClickSound plays.
        soundId = soundPool.load(this, R.raw.s_01, 1);
    }

    private void initViews() {

        fragments = new ArrayList<>();

        findViewById(R.id.btHome).setOnClickListener(this);
        findViewById(R.id.btStatistics).setOnClickListener(this);
        findViewById(R.id.btSeek).setOnClickListener(this);
        findViewById(R.id.btMine).setOnClickListener(this);
        findViewById(R.id.btAdd).setOnClickListener(this);

        viewPager = findViewById(R.id.vpContent);
        // A limit of 3 on either side keeps all four pages alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCanScroll(false);
        // The adapter starts with an empty list. Pages are added in setupFragments, posted to the
        // pager's message queue so it runs after onCreate finishes.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                setupFragments();
            }
        });
    }

    /**
     * Does nothing unless logged in. An empty or missing list from the server leaves the stored
     * list as it is and sends no refresh message.
     */
    private void loadUserBooks() {
        if (!PreferenceRepository.INSTANCE.isLogin()) {
            return;
        }
        BookRepository.INSTANCE.getAllBook()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseListResponse<BookBean>>() {
                    @Override
                    public void onSuccess(BaseListResponse<BookBean> bookBeanBaseListResponse) {
                        if (bookBeanBaseListResponse.getData() != null && bookBeanBaseListResponse.getData().size() > 0) {
                            PreferenceRepository.INSTANCE.setUserBookList(bookBeanBaseListResponse.getData());
                            // Other screens learn of the new stored list through this message.
                            RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_NEED_REFRESH));
                        }
                    }


                    @Override
                    public void onFailure(String code, String message) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each tab button clears all four selections before selecting its own. The pager index is
        // 0 home, 1 statistics, 2 seek, 3 mine, matching the order in setupFragments.
        switch (v.getId()) {
            case R.id.btAdd:
                playClickSound();
                AddActivity.launch(this);
                break;
            case R.id.btHome:
                resetTabSelection();
                selectTab(0);
                break;
            case R.id.btMine:
                resetTabSelection();
                selectTab(3);
                break;
            case R.id.btSeek:
                resetTabSelection();
                selectTab(2);
                break;
            case R.id.btStatistics:
                resetTabSelection();
                selectTab(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_main);
        // Created before loadBannerAd, which uses it for the request.
        adNative = AdSdkInitializer.getAdManager().createAdNative(this);
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(SELECTION_KEY, 0);
        }
        // A launch that carries an ad bean in "main_ad" opens it in the ad web screen on top of
        // this one.
        if (getIntent() != null && getIntent().hasExtra("main_ad")) {
            final AdBean ad = (AdBean) getIntent().getSerializableExtra("main_ad");
            if (ad != null) {
                AdWebActivity.startFromAd(this, ad);
            }
        }
        loadBannerAd();
        initViews();
        subscribeMessages();
        initSoundPool();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press shows the exit ad dialog when preferences allow ads, and otherwise uses the
        // double-press exit. The method does not call super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (PreferenceRepository.INSTANCE.showAd()) {
                showExitAd();
            } else {
                handleBackPress();
            }
            return false;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkClipboard();
    }

    @Override
    protected void onDestroy() {
        // The sound pool holds native audio resources, so it goes with this activity.
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Before the posted setupFragments has added pages, nothing is saved, so a restore then
        // falls back to tab 0.
        if (viewPager != null && fragments.size() > 0) {
            outState.putInt(SELECTION_KEY, viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Page 2 is the ad list when stored seek ads exist and the seek page otherwise, so a tab has
     * the same index either way. The adapter is notified before selectTab so the pager knows about
     * all four pages when it moves.
     */
    public void setupFragments() {
        fragments.add(HomeFragment.newInstance());
        fragments.add(StatisticsFragment.newInstance());
        if (PreferenceRepository.INSTANCE.getSeekAdList().size() > 0) {
            fragments.add(AdListFragment.newInstance());
        } else {
            fragments.add(SeekFragment.newInstance());
        }
        fragments.add(MineFragment.newInstance());
        viewPager.getAdapter().notifyDataSetChanged();
        selectTab(currentTab);
    }

    public void resetTabSelection() {
        findViewById(R.id.btHome).setSelected(false);
        findViewById(R.id.btStatistics).setSelected(false);
        findViewById(R.id.btSeek).setSelected(false);
        findViewById(R.id.btMine).setSelected(false);
    }

    /**
     * Example: if px2dp turns a screen width of 1080 px into 360 dp, the width becomes (int)(360 *
     * 0.9467) = 340 and the height becomes (int)(340 / 600 * 400) = 226.
     */
    public void loadBannerAd() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        adHeight = dm.heightPixels;
        adWidth = dm.widthPixels;

        // Banner size in dp, with a 600:400 aspect ratio
        float dp = ScreenUtils.px2dp(this, adWidth);
        adWidth = (int) (dp * 0.9467);
        adHeight = (int) (adWidth / 600f * 400f);

        // Asks for a single banner at the dp size worked out above, for both the express view and
        // the image.
        AdSlot adSlot = new AdSlot.Builder().setCodeId("YOUR_BANNER_CODE_ID").setSupportDeepLink(true).setAdCount(1)
                .setExpressViewAcceptedSize(adWidth,
                        adHeight).setImageAcceptedSize(adWidth, adHeight).build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is used. It gets its listeners before render(), so the render
                // callback can store its view.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                bannerAd = ads.get(0);
                bindBannerAd(bannerAd);
                bannerAd.render();
            }
        });
    }

    /**
     * Only sets selection on the chosen button. Callers clear the others first through
     * resetTabSelection. An index outside 1 to 3, such as -1 or 5, selects home.
     */
    public void selectTab(int index) {
        switch (index) {
            case 1:
                findViewById(R.id.btStatistics).setSelected(true);
                viewPager.setCurrentItem(1, false);
                break;
            case 2:
                findViewById(R.id.btSeek).setSelected(true);
                viewPager.setCurrentItem(2, false);
                break;
            case 3:
                findViewById(R.id.btMine).setSelected(true);
                viewPager.setCurrentItem(3, false);
                break;
            default:
                findViewById(R.id.btHome).setSelected(true);
                viewPager.setCurrentItem(0, false);
                break;
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Non-static so it can read the activity's fragments list directly: position n is list entry
     * n, and the count follows the list, which is empty until setupFragments runs.
     */
    public class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {


        public MainPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


    }

    /**
     * On success the joined book becomes the selected one, and BOOK_NEED_RELOAD is posted. This
     * activity's own subscriber gets that message and calls loadUserBooks, which stores the new
     * list and posts BOOK_NEED_REFRESH.
     */
    private void joinBook(long bookId) {
        showLoading();

        BookRepository.INSTANCE.joinInvite(bookId).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<BookBean>>() {
                    @Override
                    public void onFailure(String code, String message) {
                        hideLoading();
                        // The server message goes into an error dialog, added allowing state loss
                        // because the answer may arrive after state is saved.
                        errorDialog = JoinErrorDialog.newInstance(message);
                        getSupportFragmentManager().beginTransaction().add(errorDialog, "error").commitAllowingStateLoss();
                    }

                    @Override
                    public void onSuccess(BaseResponse<BookBean> bookBeanBaseResponse) {
                        hideLoading();
                        if (bookBeanBaseResponse.getData() != null) {
                            PreferenceRepository.INSTANCE.setSelectedBook(bookBeanBaseResponse.getData());
                            showToast("成功加入：《" + bookBeanBaseResponse.getData().getName() + "》");
                            RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_NEED_RELOAD));
                        }
                    }
                });
    }

    /**
     * The listener mostly logs. Its render-success callback is the only place bannerView is set.
     */
    private void bindBannerAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtil.d("Banner", String.valueOf(type));
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtil.d("Banner", String.valueOf(type));
            }

            @Override
            public void onRenderFail(View view, String msg, int type) {
                Log.e("Banner", "render fail:" + System.currentTimeMillis());
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                bannerView = view;
                LogUtil.d("Banner", width + "--------" + height);
            }
        });


        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        return;
    }
}
