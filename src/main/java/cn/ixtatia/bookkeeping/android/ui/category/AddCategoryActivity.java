/*
 * Creates a category for one book and type. The logo grid reports a choice through
 * onCategoryClick, the name comes from the text field, and save sends the book id, type, trimmed
 * name and logo through BookRepository.addCategory. On success, the new category is posted on the
 * bus as CATEGORY_ADD and the screen closes. On failure, the returned message is shown as a toast
 * and the screen stays open for another try.
 */
package cn.ixtatia.bookkeeping.android.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.CategoryBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;


/**
 * Adds a category of one type to a book: a logo from the app's resources and a name. Message 64
 * tells the add screen to load its categories again.
 */
public class AddCategoryActivity extends BaseActivity implements CategoryFragment.OnCategoryClickListener {

    private long bookId;
    private String type;
    /**
     * Starts empty, so saving before any logo is picked sends an empty logo; onCategoryClick
     * replaces it.
     */
    private String logo = "";
    private EditText nameInput;
    private ImageView logoView;

    public static void start(Context context, long bookId, String type) {
        Intent intent = new Intent(context, AddCategoryActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_add_category);
        // Without the extras, the id is 0 and the type is null; start always sets both.
        bookId = getIntent().getLongExtra("book_id", 0);
        type = getIntent().getStringExtra("type");
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        nameInput = findViewById(R.id.etName);
        logoView = findViewById(R.id.ivLogo);
        // The grid is placed only on a fresh start. On recreation, the fragment manager restores
        // what was already there.
        if (savedInstanceState == null) {
            CategoryFragment.showResources(this, R.id.flLogos);
        }
    }

    @Override
    public void onCategoryClick(String url) {
        logo = url;
        ImageLoaderUtils.loadImagePlace1(this, logoView, url);
    }

    private void save() {
        // Both callbacks hide the loading view again, whatever the outcome.
        showLoading();
        BookRepository.INSTANCE.addCategory(bookId, type, nameInput.getText().toString().trim(), logo)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<CategoryBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<CategoryBean> response) {
                        hideLoading();
                        // Posted before finish, carrying the created category from the response,
                        // so the add screen reloads its categories.
                        RxBus.getInstance().post(new RxMessages(RxMessages.CATEGORY_ADD, response.getData()));
                        finish();
                    }

                    @Override
                    public void onFailure(String respCode, String respMsg) {
                        hideLoading();
                        showToast(respMsg);
                    }
                });
    }
}
