/*
 * Shows one bookkeeping record read-only and offers edit, delete and share actions for it.
 * onCreate builds a DetailPresenterImpl from either a passed record or its id, and the views are
 * then filled through the DetailView callbacks. A bus subscription reloads the detail when records
 * are added or deleted. Sharing runs through a storage permission and a dialog that sets the
 * target platform. A snapshot of the content area is then composed into a share card, and the
 * share is sent once the card's avatar has loaded.
 */
package cn.ixtatia.bookkeeping.android.ui.bookkeeping;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.util.GlideApp;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.android.ui.image.ImagesActivity;
import cn.ixtatia.bookkeeping.android.widget.dialog.ShareManagerDialog;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.image.CircleBorderTransform;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingDetailBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.enums.FlowType;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * 账目详情页
 */
@RuntimePermissions
public class DetailActivity extends BaseActivity implements DetailContract.DetailView, View.OnClickListener {

    /**
     * Stays null when the intent carries neither extra, because onCreate then finishes before
     * creating it; onDestroy checks for that.
     */
    private DetailContract.DetailPresenter presenter = null;
    private ImageView categoryLogo;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;
    private ImageView singleImage;
    private TextView categoryName;
    private TextView moneyText;
    private TextView contentText;
    private TextView timeText;
    private TextView locationText;
    private TextView bookInfo;
    private TextView userInfo;

    private ShareManagerDialog shareDialog = null;
    /**
     * Set by the share dialog before any card is built, because the card's avatar callback shares
     * straight to this platform.
     */
    private SHARE_MEDIA platform = null;
    /**
     * Cached share card, reused by later shares until showDetail clears it or onDestroy recycles
     * it, so sharing again to another platform skips rebuilding.
     */
    private Bitmap shareBitmap = null;

    /**
     * Hides both the note and its top spacer when the note is null or empty, so no gap is left;
     * otherwise shows both.
     */
    private void showContent(String content) {
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
            findViewById(R.id.vContentTopPadding).setVisibility(View.GONE);
        } else {
            findViewById(R.id.vContentTopPadding).setVisibility(View.VISIBLE);
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }
    }

    /**
     * Lays out thumbnails by count after first resetting both grid rows to visible and the single
     * view to hidden. With 0 images the grid is hidden. With 1 the large single view is used, and
     * the top row stays INVISIBLE so it still takes space. With 2 only the top row is filled, and
     * with 3 the fourth slot is hidden. With 4 or more the first four are shown: 6 images show
     * indices 0 to 3, while a tap still opens all six.
     */
    private void showImages(List<String> imageUrls) {
        findViewById(R.id.gpImagesBottom).setVisibility(View.VISIBLE);
        findViewById(R.id.gpImagesTop).setVisibility(View.VISIBLE);
        findViewById(R.id.gpSingleImages).setVisibility(View.GONE);
        singleImage.setOnClickListener(this);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);
        // A copy, so a null argument becomes an empty list and is treated as no images.
        List<String> imageList = new ArrayList<>();
        try {
            if (imageUrls != null) {
                imageList.addAll(imageUrls);
            }
            if (imageList.size() == 0) {
                findViewById(R.id.gpImagesBottom).setVisibility(View.GONE);
                findViewById(R.id.gpImagesTop).setVisibility(View.GONE);
            } else if (imageList.size() == 1) {
                findViewById(R.id.gpImagesBottom).setVisibility(View.GONE);
                findViewById(R.id.gpImagesTop).setVisibility(View.INVISIBLE);
                findViewById(R.id.gpSingleImages).setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadRoundedImagePlace2(this, singleImage, imageList.get(0));
            } else if (imageList.size() == 2) {
                findViewById(R.id.gpImagesBottom).setVisibility(View.GONE);
                ImageLoaderUtils.loadRoundedImage(this, image1, imageList.get(0));
                ImageLoaderUtils.loadRoundedImage(this, image2, imageList.get(1));
            } else if (imageList.size() == 3) {
                ImageLoaderUtils.loadRoundedImage(this, image1, imageList.get(0));
                ImageLoaderUtils.loadRoundedImage(this, image2, imageList.get(1));
                ImageLoaderUtils.loadRoundedImage(this, image3, imageList.get(2));
                image4.setVisibility(View.INVISIBLE);
            } else {
                ImageLoaderUtils.loadRoundedImage(this, image1, imageList.get(0));
                ImageLoaderUtils.loadRoundedImage(this, image2, imageList.get(1));
                ImageLoaderUtils.loadRoundedImage(this, image3, imageList.get(2));
                ImageLoaderUtils.loadRoundedImage(this, image4, imageList.get(3));
            }
        } catch (Exception e) {
            // Any failure while loading hides every image group rather than leaving a partly
            // filled grid.
            findViewById(R.id.gpImagesBottom).setVisibility(View.GONE);
            findViewById(R.id.gpImagesTop).setVisibility(View.GONE);
            findViewById(R.id.gpSingleImages).setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView and before presenter.start(), since the view callbacks write
     * into these fields. The author row starts hidden and only showDetail reveals it.
     */
    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        findViewById(R.id.ivShare).setOnClickListener(this);
        categoryLogo = findViewById(R.id.ivCategoryLogo);
        image1 = findViewById(R.id.ivImage1);
        image2 = findViewById(R.id.ivImage2);
        image3 = findViewById(R.id.ivImage3);
        image4 = findViewById(R.id.ivImage4);
        singleImage = findViewById(R.id.ivSingle);
        categoryName = findViewById(R.id.tvCategoryName);
        moneyText = findViewById(R.id.tvMoney);
        contentText = findViewById(R.id.tvContent);
        timeText = findViewById(R.id.tvTime);
        locationText = findViewById(R.id.tvLocation);
        bookInfo = findViewById(R.id.tvBookInfo);
        userInfo = findViewById(R.id.tvUserInfo);
        contentLayout = findViewById(R.id.clContent);
        findViewById(R.id.ivUserInfo).setVisibility(View.GONE);
        userInfo.setVisibility(View.GONE);
    }

    /**
     * The content area whose snapshot becomes the share image.
     */
    private ConstraintLayout contentLayout;

    /**
     * Starts the asynchronous card build. A snapshot failure, such as a zero-size layout for which
     * Bitmap.createBitmap throws, ends the share without feedback.
     */
    private void shareContentView() {
        try {
            Bitmap bitmap = captureView(contentLayout);
            createShareImage(bitmap);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the subscription in disposable, which is declared outside this class. Each bus item
     * is cast to RxMessages, and an add or delete message reloads the record on the main thread.
     */
    private void subscribeMessages() {
        disposable = RxBus.getInstance()
                .observable()
                .map(new Function<Object, RxMessages>() {
                    @Override
                    public RxMessages apply(@NonNull Object o) throws Exception {
                        return (RxMessages) o;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxMessages>() {
                    @Override
                    public void accept(@NonNull RxMessages rxMessages) throws Exception {
                        if (rxMessages != null && (rxMessages.getType() == RxMessages.BOOK_KEEPING_ADD || rxMessages.getType() == RxMessages.BOOK_KEEPING_DEL)) {
                            // Skips the reload once finish() has been called, for instance right
                            // after this page posts its own delete in onDeleted.
                            if (!isFinishing()) {
                                presenter.loadDetail(false);
                            }
                        }
                    }
                });
    }

    /**
     * Receives the share dialog's three actions: share to a platform, edit, or delete.
     */
    private ShareManagerDialog.ShareListener shareListener = new ShareManagerDialog.ShareListener() {
        @Override
        public void onShare(SHARE_MEDIA shareMedia) {
            DetailActivity.this.platform = shareMedia;
            // The platform is stored first because the rebuild path shares later from
            // createShareImage's avatar callback, which reads it.
            if (shareBitmap == null || shareBitmap.isRecycled()) {
                shareContentView();
            } else {
                performShare();
            }
        }

        @Override
        public void onEdit() {
            // Edit opens only when the presenter has a record loaded.
            if (presenter.getBookkeeping() != null) {
                AddActivity.launchForEdit(DetailActivity.this, presenter.getBookkeeping());
            }
        }

        @Override
        public void onDelete() {
            presenter.delete();
        }
    };

    /**
     * Sends the cached card to the stored platform, using the same bitmap as its own thumbnail;
     * does nothing if no card exists yet.
     */
    private void performShare() {
        if (shareBitmap != null) {
            UMImage image = new UMImage(DetailActivity.this, shareBitmap);
            image.compressStyle = null;
            image.setThumb(new UMImage(DetailActivity.this, shareBitmap));
            new ShareAction(DetailActivity.this)
                    .withMedia(image)
                    .setPlatform(platform)
                    .share();
        }
    }

    /**
     * Maps each grid thumbnail to its index in the record's image list, and the single view to
     * index 0. Share first goes through the storage permission request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivImage1:
                openImage(0);
                break;
            case R.id.ivImage2:
                openImage(1);
                break;
            case R.id.ivImage3:
                openImage(2);
                break;
            case R.id.ivImage4:
                openImage(3);
                break;
            case R.id.ivSingle:
                openImage(0);
                break;
            case R.id.ivShare:
                StoragePermissions.requestStoragePermission(this);
                break;
        }
    }

    /**
     * An intent with a bookkeeping extra shows the passed record. One with only an id loads by
     * that id, using -1 if the value is absent. With neither extra, the page closes before any
     * view is bound. The bus subscription starts after presenter.start().
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_detail);
        if (getIntent().hasExtra("bookkeeping")) {
            presenter = new DetailPresenterImpl(this, (BookkeepingBean) getIntent().getSerializableExtra("bookkeeping"));
        } else if (getIntent().hasExtra("id")) {
            presenter = new DetailPresenterImpl(this, getIntent().getLongExtra("id", -1));
        } else {
            finish();
            return;
        }
        initViews();
        presenter.start();
        subscribeMessages();
    }

    /**
     * Detaches the presenter, then recycles the cached card and releases the share API. Failures
     * during that cleanup are ignored, so super.onDestroy() still runs.
     */
    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        try {
            if (shareBitmap != null && !shareBitmap.isRecycled()) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
            UMShareAPI.get(this).release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Forwards the result so the storage permission flow can continue or stop.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StoragePermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Annotated so the permissions processor requires storage read and write. It opens a fresh
     * share dialog each time, wired to shareListener.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showSharePanel() {
        shareDialog = ShareManagerDialog.newEmptyInstance();
        shareDialog.setListener(shareListener);
        shareDialog.show(getSupportFragmentManager(), "share");
    }

    /**
     * Joins city and address with " · ": city Hangzhou and address West Lake give "Hangzhou · West
     * Lake", and only an address gives "West Lake". If both are empty, the text and its icon are
     * hidden.
     */
    private void showLocation(BookkeepingBean bookkeepingBean) {
        String address = "";
        if (!TextUtils.isEmpty(bookkeepingBean.getCity())) {
            address += bookkeepingBean.getCity();
        }
        if (!TextUtils.isEmpty(bookkeepingBean.getAddress())) {
            if (TextUtils.isEmpty(address)) {
                address += bookkeepingBean.getAddress();
            } else {
                address += " · " + bookkeepingBean.getAddress();
            }
        }
        if (TextUtils.isEmpty(address)) {
            locationText.setVisibility(View.GONE);
            findViewById(R.id.ivLocation).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ivLocation).setVisibility(View.VISIBLE);
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(address);
        }
    }

    /**
     * Passes a copy of the full image list, so position indexes all of the record's images, not
     * just the visible thumbnails. Needs a loaded record; the thumbnails that call it are filled
     * only after one is shown.
     */
    private void openImage(int position) {
        ImagesActivity.start(this, new ArrayList<>(presenter.getBookkeeping().getImages()), position);
    }

    /**
     * Fills the views from a passed record; unlike showDetail, it leaves the author row and the
     * cached share card untouched. Outcome amounts get a "-" prefix and the outcome colour, and
     * every other type uses the title colour.
     */
    @Override
    public void showBookkeeping(BookkeepingBean bookkeepingBean) {
        ImageLoaderUtils.loadImagePlace1(this, categoryLogo, bookkeepingBean.getResource());
        categoryName.setText(bookkeepingBean.getCategoryName());
        String money = FormatUtils.formatTwoDecimals(bookkeepingBean.getMoney());
        if (FlowType.outcome.name().equals(bookkeepingBean.getType())) {
            money = "-" + money;
            moneyText.setTextColor(getResources().getColor(R.color.text_outcome));
        } else {
            moneyText.setTextColor(getResources().getColor(R.color.text_title));
        }
        moneyText.setText(money);
        timeText.setText(HomePresenter.DATE_FORMAT.format(new Date(bookkeepingBean.getTime())));
        showContent(bookkeepingBean.getContent());
        showImages(bookkeepingBean.getImages());
        showLocation(bookkeepingBean);
    }

    /**
     * Opens the page with a full record, sent as a Serializable extra under the key that onCreate
     * checks first.
     */
    public static void start(Context context, BookkeepingBean bookkeepingBean) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("bookkeeping", bookkeepingBean);
        context.startActivity(intent);
    }

    /**
     * Opens the page with only an id, which the presenter loads.
     */
    public static void start(Context context, long id) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public void showDetail(BookkeepingDetailBean bookkeepingDetailBean) {
        // Cleared first because the cached card shows the old content, so the next share must
        // capture the refreshed layout.
        shareBitmap = null;
        ImageLoaderUtils.loadImagePlace1(this, categoryLogo, bookkeepingDetailBean.getResource());
        categoryName.setText(bookkeepingDetailBean.getCategoryName());
        String money = FormatUtils.formatTwoDecimals(bookkeepingDetailBean.getMoney());
        if (FlowType.outcome.name().equals(bookkeepingDetailBean.getType())) {
            money = "-" + money;
            moneyText.setTextColor(getResources().getColor(R.color.text_outcome));
        } else {
            moneyText.setTextColor(getResources().getColor(R.color.text_title));
        }
        moneyText.setText(money);
        timeText.setText(HomePresenter.DATE_FORMAT.format(new Date(bookkeepingDetailBean.getTime())));
        showContent(bookkeepingDetailBean.getContent());
        showImages(bookkeepingDetailBean.getImages());
        showLocation(bookkeepingDetailBean);
        // The author row appears only when the record's creator id differs from the logged-in
        // user's id.
        if (PreferenceRepository.INSTANCE.getUserInfo().getId() != bookkeepingDetailBean.getCreator()) {
            findViewById(R.id.ivUserInfo).setVisibility(View.VISIBLE);
            userInfo.setVisibility(View.VISIBLE);
            userInfo.setText(bookkeepingDetailBean.getUserName());
        }
    }

    private void shareImage(Bitmap bitmap) {
        if (bitmap != null) {
            UMImage image = new UMImage(DetailActivity.this, bitmap);
            image.setThumb(new UMImage(DetailActivity.this, bitmap));
            new ShareAction(DetailActivity.this)
                    .withMedia(image)
                    .setPlatform(platform)
                    .share();
        }
    }

    /**
     * A null book leaves the previous book text in place.
     */
    @Override
    public void showBook(BookBean book) {
        if (book != null) {
            bookInfo.setText(String.format(getResources().getString(R.string.bookkeeping_detail_book_title), book.getName()));
        }
    }

    /**
     * Posts the delete so other screens refresh, then closes; this page's own subscriber skips the
     * reload because it is finishing by the time the message arrives.
     */
    @Override
    public void onDeleted() {
        RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_KEEPING_DEL));
        finish();
    }

    /**
     * Lays the view out at the origin at its measured size and draws it into a new ARGB_8888
     * bitmap. The view must already be measured, or the size is zero and createBitmap throws.
     */
    public static Bitmap captureView(View view) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the share card off screen. The title is the logged-in user's name with a fixed
     * suffix, the snapshot is scaled to 948 px wide, and the card is laid out 1000 px wide.
     */
    private void createShareImage(Bitmap bitmap) {
        View shareLayout = LayoutInflater.from(this).inflate(R.layout.view_share, null);
        View shareView = shareLayout.findViewById(R.id.clShare);
        UserInfoBean loginInfoBean = PreferenceRepository.INSTANCE.getUserInfo();
        try {
            ImageView contentImage = shareLayout.findViewById(R.id.ivContent);
            TextView tvTitle = shareLayout.findViewById(R.id.tvTitle);
            ImageView avatar = shareLayout.findViewById(R.id.ivUserAvatar);
            tvTitle.setText(loginInfoBean.getName() + "的账单分享");
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentImage.getLayoutParams();
            BigDecimal ratio = new BigDecimal(948);
            layoutParams.width = 948;
            // Keeps the aspect ratio: for a 1080x1920 snapshot, 948/1080 rounds to 0.8778 at four
            // places, and times 1920 gives 1685.376, truncated to 1685.
            layoutParams.height = ratio.divide(new BigDecimal(bitmap.getWidth()), 4, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(bitmap.getHeight())).intValue();
            contentImage.setLayoutParams(layoutParams);
            contentImage.setImageBitmap(bitmap);
            // Unspecified specs let the card take its natural height, which then sets the layout
            // height.
            shareView.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            shareView.layout(0, 0, 1000, shareView.getMeasuredHeight());
            // Caching is turned on here so the avatar callback can copy the rendered card.
            shareView.setDrawingCacheEnabled(true);
            shareView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // The avatar is loaded into a 108x108 target. An empty image URL falls back to the
            // bundled default avatar. It is asked for once the card is laid out, since its
            // callback copies the card's drawing cache.
            GlideApp.with(this)
                    .asBitmap()
                    .load(TextUtils.isEmpty(loginInfoBean.getImgUrl()) ? R.drawable.user_01img01 : ImageUrlUtils.avatarUrl(loginInfoBean.getImgUrl()))
                    .transform(new CircleBorderTransform(8.0F, getResources().getColor(android.R.color.white)))
                    .error(R.drawable.user_01img01)
                    .into(new SimpleTarget<Bitmap>(108, 108) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                                    @Nullable Transition<? super Bitmap> transition) {
                            avatar.setImageBitmap(resource);
                            // Copies the cache so the card survives the cache being disabled and
                            // destroyed.
                            shareBitmap = Bitmap.createBitmap(shareView.getDrawingCache());
                            shareView.setDrawingCacheEnabled(false);
                            performShare();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed avatar load still produces and shares a card, using the
                            // error drawable set by .error() as the avatar.
                            onResourceReady(((BitmapDrawable) errorDrawable).getBitmap(), null);
                        }
                    });
        } catch (Exception e) {
        } finally {
            shareView.destroyDrawingCache();
        }
    }
}
