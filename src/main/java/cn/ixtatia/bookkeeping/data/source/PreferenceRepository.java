/*
 * Keeps session and settings in static fields backed by PreferenceLocalDataSource: device id,
 * server URLs, app config, the logged-in user, the user's books and selected book, the sound
 * switch, search history and ad flags. Getters return the in-memory value and, when it is empty,
 * load it from preferences, parsing JSON where needed. Setters change memory first and most write
 * back; object values are serialized to JSON on a background thread. buildPreferenceHelper must
 * run first, because it sets up the local source and then warms the caches in the order the book
 * getters depend on. The book list object is also the lock for book and selection work.
 */
package cn.ixtatia.bookkeeping.data.source;

import android.content.Context;
import android.text.TextUtils;

import cn.ixtatia.bookkeeping.app.DeviceIdUtils;
import cn.ixtatia.bookkeeping.enums.YesNo;
import cn.ixtatia.bookkeeping.data.bean.AdPlanBean;
import cn.ixtatia.bookkeeping.data.bean.AppConfigBean;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.SeekBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.local.PreferenceLocalDataSource;
import cn.ixtatia.bookkeeping.json.JsonUtils;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public enum PreferenceRepository {
    INSTANCE;

    /**
     * All caches are static and shared across the process; an empty string or null means not
     * loaded yet.
     */
    private static String mRootImageUrl = "";
    private static String mAppId = null;
    private static String mAppVersionCode = null;
    private static AppConfigBean mAppConfig = null;
    private static UserInfoBean mUserInfo = null;
    private static List<BookBean> mUserBookList = new ArrayList<>();
    private static List<SeekBean> mSeekList = new ArrayList<>();
    private static List<AdPlanBean> mSeekAdList = new ArrayList<>();
    private static BookBean mSelectedBook = null;
    private static String mDevicesId = "";
    private static String mUserToken = "";
    private static boolean mSound = true;
    /**
     * Public and mutable; setShowHomeAd can only turn it off, and only resetShowHomeAd turns it
     * back on.
     */
    public static boolean showHomeAd = true;

    public String getRootUrl() {
        String url = PreferenceLocalDataSource.INSTANCE.getRootUrl();
        // Not cached in memory: every call re-reads the stored value and falls back to the
        // built-in address when none is stored.
        return TextUtils.isEmpty(url) ? "https://api.example/" : url;
    }

    public void setRootUrl(String url) {
        PreferenceLocalDataSource.INSTANCE.setRootUrl(url);
    }

    /**
     * The map web service that BookService's two place calls go to (MapHostInterceptor); its own
     * host unless the map_url setting names another.
     */
    public static final String DEFAULT_MAP_URL = "https://apis.map.qq.com/";

    public String getMapUrl() {
        String url = PreferenceLocalDataSource.INSTANCE.getMapUrl();
        return TextUtils.isEmpty(url) ? DEFAULT_MAP_URL : url;
    }

    public void setMapUrl(String url) {
        PreferenceLocalDataSource.INSTANCE.setMapUrl(url);
    }

    public void buildPreferenceHelper(Context ctx) {
        PreferenceLocalDataSource.INSTANCE.buildPreferenceHelper(ctx);

        // Load the cached values off the main thread
        Flowable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Order matters. User info must load before getUserBookList and
                        // getSelectedBook, because both consult isLogin, which reads only the
                        // in-memory user. getSelectedBook also matches against the list loaded
                        // just before it.
                        getDevicesId();
                        getAppConfig();
                        getUserInfo();
                        getUserBookList();
                        getSelectedBook();
                        loadSound();
                        getSeekList();
                    }
                })
                .subscribe();
    }

    public boolean firstEnterApp() {
        return PreferenceLocalDataSource.INSTANCE.getKeyFirstEnter();
    }

    public void setHasEnterApp() {
        PreferenceLocalDataSource.INSTANCE.setKeyAppFirstEnter(false);
    }

    public String getDevicesId() {
        // The id is generated once and then reused. A stored id wins; otherwise DeviceIdUtils
        // makes one and it is saved, so later launches get the same value.
        if (TextUtils.isEmpty(mDevicesId)) {
            String token = PreferenceLocalDataSource.INSTANCE.getKeyDeviceToken();
            if (TextUtils.isEmpty(token)) {
                token = DeviceIdUtils.getDeviceId();
                PreferenceLocalDataSource.INSTANCE.setKeyDeviceToken(token);
            }
            mDevicesId = token;
        }
        return mDevicesId;
    }

    public void setDevicesId(String deviceToken) {
        mDevicesId = deviceToken;
        PreferenceLocalDataSource.INSTANCE.setKeyDeviceToken(deviceToken);
    }

    public String getAppId() {
        // Fixed in code, never read from preferences; the field only caches the constant.
        if (TextUtils.isEmpty(mAppId))
            mAppId = "10001";
        return mAppId;
    }

    public String getAppVersionCode() {
        // Same pattern as getAppId: a built-in version string, not loaded from storage.
        if (TextUtils.isEmpty(mAppVersionCode))
            mAppVersionCode = "1.2.1";
        return mAppVersionCode;
    }

    public String getRootImageUrl() {
        // Unlike getRootUrl this is cached, so after the first call only setRootImageUrl changes
        // the in-memory value.
        if (TextUtils.isEmpty(mRootImageUrl)) {
            String url = PreferenceLocalDataSource.INSTANCE.getRootImageUrl();
            if (TextUtils.isEmpty(url)) url = "https://resources.example/";
            mRootImageUrl = url;
        }
        return mRootImageUrl;
    }

    public void setRootImageUrl(String url) {
        mRootImageUrl = url;
        PreferenceLocalDataSource.INSTANCE.setRootImageUrl(url);
    }

    public AppConfigBean getAppConfig() {
        if (mAppConfig == null) {
            String configJson = PreferenceLocalDataSource.INSTANCE.getKeyAppConfig();
            if (!TextUtils.isEmpty(configJson)) {
                try {
                    mAppConfig = JsonUtils.parseObject(configJson, AppConfigBean.class);
                } catch (Exception e) {
                    // mAppConfig is still null here, so setAppConfig(null) leads to
                    // updateAppConfig writing an empty string, and the unreadable JSON is not
                    // parsed again on the next launch.
                    setAppConfig(null);
                }
            }
        }
        return mAppConfig;
    }

    public void setAppConfig(AppConfigBean config) {
        // A null argument keeps the current config rather than clearing it; updateAppConfig then
        // rewrites whatever is held and clears storage only when nothing is held.
        if (config != null)
            mAppConfig = config;
        updateAppConfig();
    }

    public void updateAppConfig() {
        if (mAppConfig == null) {
            PreferenceLocalDataSource.INSTANCE.setKeyAppConfig("");
        } else {
            // Serialized and saved on the io scheduler, so the write lands after this method has
            // returned.
            Flowable.just(mAppConfig)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<AppConfigBean>() {
                        @Override
                        public void accept(AppConfigBean appConfigBean) throws Exception {
                            PreferenceLocalDataSource.INSTANCE.setKeyAppConfig(JsonUtils.toJson(appConfigBean));
                        }
                    })
                    .subscribe();
        }
    }

    public boolean hasUserInfo() {
        // Reads only the field and never loads from storage, so this is false until getUserInfo
        // has run even when a user is stored; isLogin behaves the same way.
        return mUserInfo != null;
    }

    public UserInfoBean getUserInfo() {
        if (mUserInfo == null) {
            String infoJson = PreferenceLocalDataSource.INSTANCE.getKeyUserInfo();
            if (!TextUtils.isEmpty(infoJson)) {
                try {
                    mUserInfo = JsonUtils.parseObject(infoJson, UserInfoBean.class);
                } catch (Exception e) {
                    // Clears the stored user so the unreadable JSON is dropped.
                    setUserInfo(null);
                }
            }
        }
        return mUserInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        mUserInfo = userInfo;
        updateUserInfo();
    }

    public void updateUserInfo() {
        Flowable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The field is read when this runs on the background thread, not when
                        // updateUserInfo was called, so the latest user is what gets written.
                        if (mUserInfo == null)
                            PreferenceLocalDataSource.INSTANCE.setKeyUserInfo("");
                        else
                            PreferenceLocalDataSource.INSTANCE.setKeyUserInfo(JsonUtils.toJson(mUserInfo));
                    }
                })
                .subscribe();
    }

    public boolean isLogin() {
        return mUserInfo != null;
    }

    public void loginOut() {
        // Clears the user, cookie, books and stored selection. The closing getUserBookList then
        // finds no stored books and no user, so it adds the local default book and selects it,
        // replacing the old selection in memory.
        mUserInfo = null;
        PreferenceLocalDataSource.INSTANCE.setKeyUserInfo("");
        PreferenceLocalDataSource.INSTANCE.saveCookie("");
        mUserBookList.clear();
        PreferenceLocalDataSource.INSTANCE.setKeyUserBooks("");
        PreferenceLocalDataSource.INSTANCE.setKeySelectBook(0);
        getUserBookList();
    }

    public List<BookBean> getUserBookList() {
        synchronized (mUserBookList) {
            if (mUserBookList.size() == 0) {
                String jsonBooks = PreferenceLocalDataSource.INSTANCE.getKeyUserBooks();
                // An empty store gives a logged-in user an empty list, but a logged-out user gets
                // the local default book.
                if (TextUtils.isEmpty(jsonBooks)) {
                    if (!isLogin())
                        addDefaultBook();
                } else {
                    try {
                        mUserBookList.addAll(JsonUtils.parseList(jsonBooks, BookBean.class));
                    } catch (Exception e) {
                        // An unreadable stored list is only logged; the in-memory list stays empty
                        // and the stored value is left as it is.
                        e.printStackTrace();
                    }
                }
            }
            return mUserBookList;
        }
    }

    public void setUserBookList(List<BookBean> bookList) {
        synchronized (mUserBookList) {
            mUserBookList.clear();
            if(bookList!=null&&bookList.size()>0){
                mUserBookList.addAll(bookList);
                // indexOf uses BookBean's equals, so the previous selection survives only if an
                // equal book is in the new list; otherwise the first book is selected. A null or
                // empty list clears the books but leaves the selection unchanged.
                int index=mUserBookList.indexOf(mSelectedBook);
                if (index == -1)
                    index = 0;
                setSelectedBook(mUserBookList.get(index));
            }
            updateBookList();
        }
    }

    public void addUserBook(BookBean book) {
        synchronized (mUserBookList) {
            if(book!=null)
                mUserBookList.add(book);
            updateBookList();
        }
    }

    public void removeUserBook(BookBean book) {
        synchronized (mUserBookList) {
            mUserBookList.remove(book);
            updateBookList();
        }
    }

    public void updateBookInfo(BookBean book) {
        synchronized (mUserBookList) {
            // Precondition: an equal book must already be in the list; the new object takes its
            // place at the same index, keeping the order.
            int index=mUserBookList.indexOf(book);
            mUserBookList.remove(index);
            mUserBookList.add(index,book);
            updateBookList();
        }
    }

    public void updateBookList() {
        Flowable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Holds the same lock as the methods that edit the list, so serialization
                        // does not interleave with their changes.
                        synchronized (mUserBookList) {
                            if (mUserBookList != null)
                                PreferenceLocalDataSource.INSTANCE.setKeyUserBooks(JsonUtils.toJson(mUserBookList));
                            else
                                PreferenceLocalDataSource.INSTANCE.setKeyUserBooks("");
                        }
                    }
                })
                .subscribe();
    }

    public void loadSound() {
        // Called from buildPreferenceHelper; until then getSound returns the initial true.
        mSound = PreferenceLocalDataSource.INSTANCE.getKeySound();
    }

    public boolean getSound() {
        return mSound;
    }

    public void setSound(boolean sound){
        mSound = sound;
        PreferenceLocalDataSource.INSTANCE.setKeySound(mSound);
    }

    public BookBean getSelectedBook() {
        synchronized (mUserBookList) {
            // Once found, the selection stays cached and changes only through setSelectedBook or
            // addDefaultBook.
            if (mSelectedBook == null) {
                if (isLogin()) {
                    long id = PreferenceLocalDataSource.INSTANCE.getKeySelectBook();
                    for (BookBean bookBean : mUserBookList) {
                        // A stored id of 0 means no explicit choice (loginOut and
                        // setSelectedBook(null) write 0), so the user's default book is matched
                        // instead. If nothing matches, mSelectedBook stays null and the search
                        // repeats on the next call.
                        if (id == 0) {
                            if (mUserInfo.getDefaultBook() == bookBean.getId()) {
                                mSelectedBook = bookBean;
                                break;
                            }
                        } else {
                            if (id == bookBean.getId()) {
                                mSelectedBook = bookBean;
                                break;
                            }
                        }
                    }
                } else {
                    // A logged-out user always gets a book: the default one is added if the list
                    // is empty, and then the first entry is taken.
                    if (mUserBookList.size() == 0)
                        addDefaultBook();
                    mSelectedBook = mUserBookList.get(0);
                }
            }
            return mSelectedBook;
        }
    }

    public void setSelectedBook(BookBean book) {
        mSelectedBook = book;
        if (mSelectedBook != null) {
            PreferenceLocalDataSource.INSTANCE.setKeySelectBook(mSelectedBook.getId());
        } else {
            PreferenceLocalDataSource.INSTANCE.setKeySelectBook(0);
        }
    }

    public void addDefaultBook() {
        // A local-only book with id -1, budget 2000, type 1, owner 0 and sharing off. It is also
        // selected, which stores its id -1 as the selection.
        BookBean defaultBook = new BookBean();
        defaultBook.setId(-1);
        defaultBook.setBudget(new BigDecimal(2000));
        defaultBook.setName("米丫账本");
        defaultBook.setLogo("logo_01.png");
        defaultBook.setType(1);
        defaultBook.setTypeName("日常");
        defaultBook.setOwnerId(0);
        defaultBook.setIfShare(YesNo.N.name());
        mUserBookList.add(defaultBook);
        setSelectedBook(defaultBook);
    }

    public boolean showAd() {
        // Reads the field directly, so this is false until the config has been loaded or set.
        return mAppConfig != null && YesNo.Y.name().equals(mAppConfig.getAppSwitch());
    }

    public List<SeekBean> getSeekList() {
        // Loaded only while the list is empty; a parse failure clears the stored history so it is
        // not retried.
        if (mSeekList.size() == 0) {
            String seekJson = PreferenceLocalDataSource.INSTANCE.getKeySeek();
            if (!TextUtils.isEmpty(seekJson)) {
                try {
                    mSeekList.addAll(JsonUtils.parseList(seekJson, SeekBean.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    PreferenceLocalDataSource.INSTANCE.setKeySeek("");
                }
            }
        }
        return mSeekList;
    }

    public void addSeek(SeekBean seek) {
        synchronized (mSeekList) {
            // Inserted at index 0 so the newest search comes first; duplicate entries are kept.
            mSeekList.add(0, seek);
        }
        updateSeekList();
    }

    public void updateSeekList() {
        // Passes the live list itself and serializes it under its lock on the background thread.
        Flowable.just(mSeekList)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .doOnNext(new Consumer<List<SeekBean>>() {
                    @Override
                    public void accept(List<SeekBean> seekBeans) throws Exception {
                        synchronized (mSeekList) {
                            if (seekBeans != null)
                                PreferenceLocalDataSource.INSTANCE.setKeySeek(JsonUtils.toJson(seekBeans));
                            else
                                PreferenceLocalDataSource.INSTANCE.setKeySeek("");
                        }
                    }
                })
                .subscribe();
    }

    public List<AdPlanBean> getSeekAdList() {
        // Held in memory only; nothing here writes it to preferences.
        return mSeekAdList;
    }

    public void setSeekAdList(List<AdPlanBean> seekAdBean) {
        mSeekAdList.clear();
        if (seekAdBean != null)
            mSeekAdList.addAll(seekAdBean);
    }

    public boolean showHomeAd() {
        return showHomeAd;
    }

    public void resetShowHomeAd() {
        // True only with a loaded config whose app switch is Y and a logged-in user; otherwise
        // false.
        if (mAppConfig != null && YesNo.Y.name().equals(mAppConfig.getAppSwitch()) && isLogin()) {
            showHomeAd = true;
        } else {
            showHomeAd = false;
        }
    }

    public void setShowHomeAd(boolean show) {
        // ANDs the argument with the current value. For example, true followed by
        // setShowHomeAd(false) gives false, and a later setShowHomeAd(true) still gives false.
        showHomeAd = showHomeAd && show;
    }
}
