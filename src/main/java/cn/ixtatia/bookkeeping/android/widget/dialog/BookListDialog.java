/*
 * Shows the user's books in a vertical list at the bottom of the screen and lets a tap switch the
 * active book. Each row shows the book's logo, name, a share icon, a mark for the active book and
 * an income and outcome summary; the active book is read from PreferenceRepository while binding.
 * Tapping a row saves that book as selected, posts BOOK_SELECTED_CHANGE on RxBus and dismisses.
 * The edit button opens MyBooksActivity and also closes the dialog.
 */
package cn.ixtatia.bookkeeping.android.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ui.book.MyBooksActivity;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.enums.YesNo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BookListDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;

    private RecyclerView bookList;

    private BookListAdapter adapter;

    public BookListDialog() {
        // Required empty public constructor
    }

    public static BookListDialog newInstance() {
        return new BookListDialog();
    }


    /**
     * Runs once per cached root view; the book list is read from PreferenceRepository at that
     * moment and is not reloaded while the root view is reused.
     */
    private void initViews() {
        rootView.findViewById(R.id.tvEdit).setOnClickListener(this);
        bookList = rootView.findViewById(R.id.rvBookList);
        bookList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BookListAdapter();
        bookList.setAdapter(adapter);

        adapter.setBooks(PreferenceRepository.INSTANCE.getUserBookList());
    }


    /**
     * Only tvEdit is registered here; it starts the book management screen first, and the dialog
     * is dismissed afterwards in every case.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvEdit) {
            MyBooksActivity.start(getContext());
        }
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NormalDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dlg_books, container, false);
            initViews();
        }
        return rootView;
    }



    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full screen width, content height, bottom gravity and a transparent window
            // background; touching outside closes the dialog.
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.getDisplayMetrics(getActivity()).widthPixels;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(lp.width, lp.height);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Keeps its own copy of the list; setBooks with null shows an empty list.
     */
    class BookListAdapter extends RecyclerView.Adapter<BookItemViewHolder> {

        private List<BookBean> books = new ArrayList<>();

        public void setBooks(List<BookBean> books) {
            this.books.clear();
            if (books != null) {
                this.books.addAll(books);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return books.size();
        }

        @NonNull
        @Override
        public BookItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dlg_book_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BookItemViewHolder holder, int position) {
            holder.bind(books.get(position));
        }
    }

    class BookItemViewHolder extends RecyclerView.ViewHolder {

        ImageView logo;
        TextView nameView;
        TextView summaryView;
        View shareIcon;
        View selectedMark;

        public BookItemViewHolder(@NonNull View itemView) {

            super(itemView);
            logo = itemView.findViewById(R.id.sdvLogo);
            nameView = itemView.findViewById(R.id.tvBookName);
            summaryView = itemView.findViewById(R.id.tvBookCome);
            shareIcon = itemView.findViewById(R.id.ivShare);
            selectedMark = itemView.findViewById(R.id.ivSelected);
        }

        public void bind(final BookBean book) {
            Glide.with(logo).load(ImageUrlUtils.logoUrl(book.getLogo())).into(logo);
            nameView.setText(book.getName());
            // A book counts as shared only when getIfShare equals the name of YesNo.Y exactly;
            // null or any other value hides the icon.
            if (YesNo.Y.name().equals(book.getIfShare())) {
                shareIcon.setVisibility(View.VISIBLE);
            } else {
                shareIcon.setVisibility(View.GONE);
            }

            // Each bind reads the stored selection again, so rows rebound after a change show the
            // new mark.
            if (book.equals(PreferenceRepository.INSTANCE.getSelectedBook())) {
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.GONE);
            }
            // Both amounts go through formatTwoDecimals and fill the home_day_time_count format
            // string, income first and outcome second.
            summaryView.setText(String.format(itemView.getContext().getString(R.string.home_day_time_count), FormatUtils.formatTwoDecimals(book.getIncome()), FormatUtils.formatTwoDecimals(book.getOutcome())));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is saved before the event is posted, so code that reads
                    // PreferenceRepository on BOOK_SELECTED_CHANGE sees the new book.
                    PreferenceRepository.INSTANCE.setSelectedBook(book);
                    RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_SELECTED_CHANGE));
                    dismiss();
                }
            });
        }
    }
}
