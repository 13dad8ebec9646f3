/*
 * Runs the add-or-edit entry screen around a BookkeepingPresenter, picking its constructor from
 * the launch intent: an entry to edit, a preset time, or neither. The presenter holds the entry's
 * state and calls back through the AddView methods (fillBookkeeping, showCategoryPages, showTime
 * and the rest). This activity passes keyboard, picker, dialog and bus events into presenter
 * setters. The views and the keyboard must exist before presenter.initData runs, because the
 * presenter writes into them. Saving closes the keyboard first and then calls presenter.submit,
 * and closePage finishes the screen when the contract asks for it.
 */
package cn.ixtatia.bookkeeping.android.ui.bookkeeping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.util.GlideApp;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.android.ui.category.AddCategoryActivity;
import cn.ixtatia.bookkeeping.android.ui.image.GlideEngine;
import cn.ixtatia.bookkeeping.android.ui.image.ImagesActivity;
import cn.ixtatia.bookkeeping.android.ui.location.LocationActivity;
import cn.ixtatia.bookkeeping.android.ui.user.LoginActivity;
import cn.ixtatia.bookkeeping.android.widget.BookkeepingKeyboard;
import cn.ixtatia.bookkeeping.android.widget.dialog.InputDialog;
import cn.ixtatia.bookkeeping.android.widget.pageIndicator.CirclePageIndicator;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.AddressInfoBean;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.CategoryBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.enums.FlowType;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adds or edits one entry: amount and type from the keyboard, a category from the pages, the date,
 * a note, photos and a place.
 */
public class AddActivity extends BaseActivity implements AddContract.AddView, BookkeepingKeyboard.AmountListener,
        BookkeepingKeyboard.ActionListener, CategoryFragment.OnCategorySelectedListener {

    /**
     * Request code handed to the picture selector and checked in onActivityResult, so only that
     * picker's result changes the images.
     */
    private static final int REQUEST_IMAGES = 189;

    /**
     * Built in onCreate from the intent extras. Every view callback writes into it, and onDestroy
     * detaches it.
     */
    private AddContract.AddPresenter presenter;
    /**
     * One keyboard for the whole screen, built in initViews. It reports typed amounts to
     * onAmountChanged and its buttons to the ActionListener methods, and onDestroy releases it.
     */
    private BookkeepingKeyboard keyboard;

    private TextView bookName;
    private ImageView categoryLogo;
    private TextView categoryName;
    private TextView moneyText;
    private TextView timeText;
    private TextView contentText;
    private TextView locationText;
    private ViewPager categoryPager;
    private CirclePageIndicator pageIndicator;
    private ImageAdapter imageAdapter;

    /**
     * Only this entry point checks the login first; when ensureLoggedIn returns false, nothing is
     * started.
     */
    public static void launch(Context context) {
        if (LoginActivity.ensureLoggedIn(context)) {
            context.startActivity(new Intent(context, AddActivity.class));
        }
    }

    /**
     * Stores the date as epoch milliseconds under "time", and onCreate turns it back into a Date.
     * A null time throws here, at getTime.
     */
    public static void launchWithTime(Context context, Date time) {
        Intent intent = new Intent(context, AddActivity.class);
        intent.putExtra("time", time.getTime());
        context.startActivity(intent);
    }

    /**
     * The entry travels as a Serializable extra under "bookkeeping", and onCreate casts it back
     * from getSerializableExtra.
     */
    public static void launchForEdit(Context context, BookkeepingBean bookkeeping) {
        Intent intent = new Intent(context, AddActivity.class);
        intent.putExtra("bookkeeping", bookkeeping);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_add);
        // An entry to edit takes precedence over a preset time. With neither extra, the presenter
        // starts from its own defaults.
        if (getIntent().hasExtra("bookkeeping")) {
            presenter = new BookkeepingPresenter(this, (BookkeepingBean) getIntent().getSerializableExtra("bookkeeping"));
        } else if (getIntent().hasExtra("time")) {
            presenter = new BookkeepingPresenter(this, new Date(getIntent().getLongExtra("time", 0)));
        } else {
            presenter = new BookkeepingPresenter(this);
        }
        // Views and the bus subscription are set up before initData, since the presenter may call
        // back into these fields from it.
        initViews();
        subscribeMessages();
        presenter.initData();
    }

    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        bookName = findViewById(R.id.tvBookName);
        categoryLogo = findViewById(R.id.ivCategoryLogo);
        categoryName = findViewById(R.id.tvCategoryName);
        moneyText = findViewById(R.id.tvMoney);
        timeText = findViewById(R.id.tvTime);
        contentText = findViewById(R.id.tvContent);
        locationText = findViewById(R.id.tvLocation);
        categoryPager = findViewById(R.id.vpCategory);
        pageIndicator = findViewById(R.id.cpiCategoryIndicator);

        RecyclerView imageList = findViewById(R.id.rvImages);
        imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ImageAdapter();
        imageList.setAdapter(imageAdapter);

        keyboard = BookkeepingKeyboard.newInstance(this);
        keyboard.setResultListener(this);
        keyboard.setActionListener(this);

        moneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard.show();
            }
        });
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClicked();
            }
        });
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationActivity.start(AddActivity.this);
            }
        });
        findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the keyboard works out a typed sum and drops a dangling operator, so the
                // presenter gets a number.
                keyboard.hide();
                presenter.submit();
            }
        });
    }

    /**
     * Message 50 carries the place picked in LocationActivity, or null for "no place"; message 64
     * tells of a category added, so the categories are loaded again.
     */
    private void subscribeMessages() {
        // The subscription goes into the inherited disposable field. It is observed on the main
        // thread because the handler updates views.
        disposable = RxBus.getInstance().observable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        RxMessages message = (RxMessages) o;
                        if (message.getType() == RxMessages.BOOK_LOCATION_CHANGE) {
                            AddressInfoBean address = (AddressInfoBean) message.getObject();
                            // A null place clears both the presenter's two location fields and the
                            // label, since showAddress also handles null.
                            if (address == null) {
                                presenter.setLocation(null, null);
                            } else {
                                presenter.setLocation(address.getTitle(), address.getAddress());
                            }
                            showAddress(address);
                        } else if (message.getType() == RxMessages.CATEGORY_ADD) {
                            presenter.loadCategories();
                        }
                    }
                });
    }

    /**
     * Hides the keyboard and then opens a picker showing only year, month and day (the six flags
     * are year, month, day, hour, minute, second), preset to the presenter's calendar.
     */
    private void showDatePicker() {
        keyboard.hide();
        new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen date is formatted once with HomePresenter.DATE_FORMAT, and the same
                // string goes to the presenter and to the label.
                String time = HomePresenter.DATE_FORMAT.format(date);
                presenter.setTimeText(time);
                showTime(time);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(presenter.getCalendar())
                .build()
                .show();
    }

    /**
     * Adds " · " only when both parts are present. For example, city "A" and address "B" give "A ·
     * B", only an address "B" gives "B", and two empty or null parts clear the label.
     */
    private void showLocation(String city, String address) {
        String text = "";
        if (!TextUtils.isEmpty(city)) {
            text += city;
        }
        if (!TextUtils.isEmpty(address)) {
            text += TextUtils.isEmpty(text) ? address : " · " + address;
        }
        locationText.setText(text);
    }

    @Override
    public void fillBookkeeping(BookkeepingBean bookkeeping) {
        ImageLoaderUtils.loadImagePlace1(this, categoryLogo, bookkeeping.getResource());
        categoryName.setText(bookkeeping.getCategoryName());
        keyboard.setIncomeSelected(FlowType.income.name().equals(bookkeeping.getType()));
        if (bookkeeping.getMoney() != null) {
            keyboard.setAmount(bookkeeping.getMoney());
            moneyText.setText(FormatUtils.formatTwoDecimals(bookkeeping.getMoney()));
        }
        showContent(bookkeeping.getContent());
        showLocation(bookkeeping.getCity(), bookkeeping.getAddress());
        // The image rows read presenter.getImageList directly, so redrawing the adapter is all
        // that is needed.
        refreshImages();
    }

    @Override
    public void showAddress(AddressInfoBean addressInfoBean) {
        if (addressInfoBean == null) {
            showLocation(null, null);
        } else {
            showLocation(addressInfoBean.getTitle(), addressInfoBean.getAddress());
        }
    }

    @Override
    public void showCategory(CategoryBean categoryBean) {
        ImageLoaderUtils.loadImagePlace1(this, categoryLogo, categoryBean.getResource());
        categoryName.setText(categoryBean.getName());
    }

    @Override
    public void showContent(String content) {
        contentText.setText(content);
    }

    @Override
    public void showSelectedBook(BookBean book) {
        // A null book leaves the previously shown name in place.
        if (book != null) {
            bookName.setText(book.getName());
        }
    }

    @Override
    public void showTime(String time) {
        timeText.setText(time);
    }

    @Override
    public void refreshImages() {
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void showCategoryPages(List<CategoryFragment> pages) {
        // Each call sets a new adapter, dropping the previous pages, and rebinds the indicator to
        // it. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches onResume.
        // getItem hands out the presenter's own fragment instances.
        categoryPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        pageIndicator.setViewPager(categoryPager);
    }

    /**
     * Pages made by the presenter and pages the system restores both get the listener here.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof CategoryFragment) {
            ((CategoryFragment) fragment).setOnCategorySelectedListener(this);
        }
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void onAmountChanged(String amount) {
        moneyText.setText(amount);
        presenter.setAmount(amount);
    }

    /**
     * Opens the gallery for up to nine images with compression on. The result comes back in
     * onActivityResult under REQUEST_IMAGES.
     */
    @Override
    public void onPhotoClicked() {
        // BookkeepingPresenter uploads the compressed copies.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.getInstance())
                .maxSelectNum(9)
                .isCompress(true)
                .forResult(REQUEST_IMAGES);
    }

    @Override
    public void onContentClicked() {
        keyboard.hide();
        InputDialog dialog = InputDialog.newInstance(contentText.getText().toString());
        dialog.setSubmitListener(new InputDialog.SubmitListener() {
            @Override
            public void onSubmit(String text) {
                presenter.setNote(text);
                showContent(text);
            }
        });
        dialog.show(getSupportFragmentManager(), "content");
    }

    @Override
    public void onOutcomeSelected() {
        presenter.setBookType(FlowType.outcome);
    }

    @Override
    public void onIncomeSelected() {
        presenter.setBookType(FlowType.income);
    }

    @Override
    public void onAddClicked() {
        // The new category belongs to the current book and type. AddCategoryActivity posts it back
        // as CATEGORY_ADD, and subscribeMessages reloads the categories when that arrives.
        AddCategoryActivity.start(this, presenter.getBook().getId(), presenter.getType());
    }

    @Override
    public void onCategoryClicked(CategoryBean category) {
        // Both the presenter and the header take the tapped category.
        presenter.setCategory(category);
        showCategory(category);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the images as they were. A successful one hands the selector's
        // list to presenter.setImages and then redraws.
        if (requestCode == REQUEST_IMAGES && resultCode == Activity.RESULT_OK) {
            presenter.setImages(PictureSelector.obtainMultipleResult(data));
            refreshImages();
        }
    }

    @Override
    public void onBackPressed() {
        // When hide returns true, the Back press is spent on closing the keyboard and the screen
        // stays. Otherwise the screen goes back as usual.
        if (!keyboard.hide()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter from this view and releases the keyboard before the base class's
        // own teardown.
        presenter.detachView();
        keyboard.release();
        super.onDestroy();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View deleteView;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each row holds the thumbnail and its delete button from item_add_image.
            imageView = itemView.findViewById(R.id.ivImage);
            deleteView = itemView.findViewById(R.id.ivDelete);
        }
    }

    /**
     * Shows presenter.getImageList(): local files as they are, stored names under the photo URL.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_image, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            String path = presenter.getImageList().get(position);
            GlideApp.with(holder.itemView)
                    .load(ImageUrlUtils.isResourcePath(path) ? path : ImageUrlUtils.photoUrl(path))
                    .centerCrop()
                    .into(holder.imageView);
            // Clicks read getAdapterPosition when they happen, not the position at bind time, so
            // they still match after earlier rows move. The viewer gets a new ArrayList, so the
            // presenter's list is not handed out.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagesActivity.start(v.getContext(), new ArrayList<>(presenter.getImageList()), holder.getAdapterPosition());
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time for the same reason as the image click.
                    presenter.removeImage(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the presenter's list, so any change to that list shows
            // only after a notify call such as refreshImages.
            return presenter.getImageList().size();
        }
    }
}
