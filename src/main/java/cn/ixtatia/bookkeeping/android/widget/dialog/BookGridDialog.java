/*
 * Lets the user pick one book from a four-column grid and reports the pick only when it differs
 * from the book passed in. newInstance stores the current book in the arguments. initViews reads
 * it back, gives it to the adapter as the initial selection and loads the user's books from
 * PreferenceRepository. Tapping a cell moves the adapter's selection, and the confirm button
 * compares that selection with the initial book before calling the listener and dismissing.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BookGridDialog extends DialogFragment implements View.OnClickListener {


    private BookSelectListener listener;

    private View rootView;

    private RecyclerView bookList;

    private BookGridAdapter adapter;
    /**
     * Book passed in through the arguments; it stays fixed while the adapter tracks the current
     * pick separately.
     */
    private BookBean selectedBook = null;

    public BookGridDialog() {
        // Required empty public constructor
    }

    /**
     * The book is stored as a Serializable argument; a null book is stored as null and leads to no
     * initial selection.
     */
    public static BookGridDialog newInstance(BookBean book) {
        BookGridDialog fragment = new BookGridDialog();
        Bundle args = new Bundle();
        args.putSerializable("book", book);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        bookList = rootView.findViewById(R.id.rvBookList);

        rootView.findViewById(R.id.tvConfirm).setOnClickListener(this);
        bookList.setLayoutManager(new GridLayoutManager(getContext(), 4));

        if (getArguments() != null&& getArguments().containsKey("book")) {
            selectedBook = (BookBean)getArguments().getSerializable("book");
        }

        // Given the initial book, the adapter marks it selected on the first bind.
        adapter = new BookGridAdapter(selectedBook);
        bookList.setAdapter(adapter);

        // A null list from the repository leaves the grid empty; see setBooks.
        adapter.setBooks(PreferenceRepository.INSTANCE.getUserBookList());

    }


    public void setListener(BookSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvConfirm) {
            BookBean selectedBook = adapter.getSelectedBook();
            // The listener fires only for a non-null pick that is not equal to the initial book,
            // so confirming the current book again closes the dialog without a callback.
            if (listener != null && selectedBook != null && !selectedBook.equals(this.selectedBook)) {
                listener.onBookSelected(selectedBook);
            }
        }
        // Dismissal happens whether or not the listener was called.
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
        // The root view is cached, so a second view creation reuses the same grid and adapter
        // without reloading the book list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dlg_books_grid, container, false);
            initViews();
        }
        return rootView;
    }



    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full screen width, content height, bottom gravity and a transparent window
            // background; an outside touch closes the dialog without a callback.
            lp.width = ScreenUtils.getDisplayMetrics(getActivity()).widthPixels;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(lp.width, lp.height);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public interface BookSelectListener {
        void onBookSelected(BookBean book);
    }

    /**
     * Holds a copy of the book list and the current selection; a tap changes the selection and
     * redraws every cell so only one mark shows.
     */
    class BookGridAdapter extends RecyclerView.Adapter<BookGridAdapter.BookGridViewHolder> {
        private List<BookBean> books = new ArrayList<>();

        /**
         * Current pick, starting as the dialog's initial book; the confirm handler reads it.
         */
        private BookBean selectedBook = null;

        public BookBean getSelectedBook() {
            return selectedBook;
        }

        public BookGridAdapter(BookBean selectedBook) {
            this.selectedBook = selectedBook;
        }

        @Override
        public int getItemCount() {
            return books.size();
        }


        @NonNull
        @Override
        public BookGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookGridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dlg_book_grid, parent, false));
        }

        /**
         * Copies the given list instead of keeping a reference and treats null as empty; for
         * example, setBooks(null) shows zero cells.
         */
        public void setBooks(List<BookBean> books) {
            this.books.clear();
            if (books != null) {
                this.books.addAll(books);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull BookGridViewHolder holder, int position) {
            holder.bind(books.get(position));
        }

        class BookGridViewHolder extends RecyclerView.ViewHolder {
            ImageView logo;
            TextView nameView;
            View selectedMark;
            public BookGridViewHolder(@NonNull View itemView) {
                super(itemView);
                logo = itemView.findViewById(R.id.sdvLogo);
                nameView = itemView.findViewById(R.id.tvBookName);
                selectedMark = itemView.findViewById(R.id.ivSelected);
            }

            public void bind(final BookBean book) {
                // ImageUrlUtils builds the logo URL from the book's logo field before Glide loads
                // it into the cell.
                Glide.with(logo).load(ImageUrlUtils.logoUrl(book.getLogo())).into(logo);
                nameView.setText(book.getName());

                // The mark is set explicitly on every bind, true or false, because holders are
                // recycled and would otherwise keep a stale mark.
                if (selectedBook != null && book.getId() == selectedBook.getId()) {
                    selectedMark.setSelected(true);
                } else {
                    selectedMark.setSelected(false);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole data set is refreshed because the previously selected cell
                        // also needs its mark cleared.
                        selectedBook = book;
                        notifyDataSetChanged();
                    }
                });

            }
        }
    }
}
