/*
 * Opened only through startEdit with the book in the intent. onCreate fills the form from that
 * book and keeps the chosen logo in a field that the logo grid reads and writes. Save sends the
 * form to BookRepository.editBook on the io threads. On success it stores the returned book
 * through PreferenceRepository and closes; on failure it stays open and shows the server's
 * message.
 */
package cn.ixtatia.bookkeeping.android.ui.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.data.bean.AppConfigBean;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookLogoBean;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.enums.YesNo;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a book's name, budget, logo (one of the app config's logos) and sharing. The saved book
 * replaces the stored one.
 */
public class BookActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate; a missing "book" extra would fail at book.getLogo().
     */
    private BookBean book;
    private EditText nameInput;
    private EditText budgetInput;
    private CheckBox shareBox;
    /**
     * The logo selected now. It starts as the book's own logo and changes on each grid tap, and
     * save sends it even if untouched.
     */
    private String logo;

    public static void startEdit(Context context, BookBean book) {
        Intent intent = new Intent(context, BookActivity.class);
        intent.putExtra("book", book);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_book);
        // Uses the same key that startEdit writes.
        book = (BookBean) getIntent().getSerializableExtra("book");
        logo = book.getLogo();

        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        nameInput = findViewById(R.id.etName);
        budgetInput = findViewById(R.id.etBudget);
        shareBox = findViewById(R.id.cbShare);
        nameInput.setText(book.getName());
        if (book.getBudget() != null) {
            // toPlainString writes the value without exponent notation; a null budget leaves the
            // field empty.
            budgetInput.setText(book.getBudget().toPlainString());
        }
        // Checked only when ifShare is exactly "Y"; null or any other value leaves the box
        // unchecked.
        shareBox.setChecked(YesNo.Y.name().equals(book.getIfShare()));

        RecyclerView logoList = findViewById(R.id.rvLogoList);
        // Four logos per row.
        logoList.setLayoutManager(new GridLayoutManager(this, 4));
        logoList.setAdapter(new LogoAdapter());

        findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Shown before the request and hidden in both callbacks.
        showLoading();
        String ifShare = shareBox.isChecked() ? YesNo.Y.name() : YesNo.N.name();
        // The budget is sent as the raw text typed, empty included; sharing is sent as the enum
        // name Y or N.
        BookRepository.INSTANCE.editBook(book.getId(), nameInput.getText().toString(), logo,
                budgetInput.getText().toString(), ifShare)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<BookBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<BookBean> response) {
                        hideLoading();
                        // Stored before finish so that the next screen reads the new values.
                        PreferenceRepository.INSTANCE.updateBookInfo(response.getData());
                        finish();
                    }

                    @Override
                    public void onFailure(String respCode, String respMsg) {
                        hideLoading();
                        // The activity stays open with the form as typed.
                        showToast(respMsg);
                    }
                });
    }

    class LogoViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        ImageView selectionView;

        public LogoViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.ivLogo);
            selectionView = itemView.findViewById(R.id.ivSelection);
        }
    }

    class LogoAdapter extends RecyclerView.Adapter<LogoViewHolder> {
        /**
         * Built once from the stored app config; no config or no logos gives an empty grid.
         */
        private List<String> logos = new ArrayList<>();

        public LogoAdapter() {
            AppConfigBean config = PreferenceRepository.INSTANCE.getAppConfig();
            if (config != null && config.getLogos() != null) {
                for (BookLogoBean bean : config.getLogos()) {
                    logos.add(bean.getLogo());
                }
            }
        }

        @Override
        public int getItemCount() {
            return logos.size();
        }

        @NonNull
        @Override
        public LogoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LogoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seek_add_logo, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LogoViewHolder holder, int position) {
            String name = logos.get(position);
            ImageLoaderUtils.loadImagePlace1(holder.itemView.getContext(), holder.logoView, name);
            // Matching is by string equality with logo, so a book logo that is not in the config
            // marks no cell.
            holder.selectionView.setVisibility(name.equals(logo) ? View.VISIBLE : View.GONE);
            holder.logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logo = name;
                    // Redraws every cell so that the old mark clears and the new one shows.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
