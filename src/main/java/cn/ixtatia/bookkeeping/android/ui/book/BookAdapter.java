/*
 * Shows the user's books as one scrolling list: a header row, the normal books, then a divider row
 * followed by the shared books (both only when shared books exist), and a bottom row. setBooks
 * replaces both lists, and getItemCount, getItemViewType and onBindViewHolder all work out each
 * row's kind and list index from the two list sizes alone. Edit clicks open BookActivity directly.
 * Delete, manage, invite and exit clicks go to the listener given to setOnBookActionListener. The
 * user info read at construction decides which of these buttons each row shows.
 */
package cn.ixtatia.bookkeeping.android.ui.book;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes only need to differ from one another; onCreateViewHolder maps each to its
     * layout.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_BOTTOM = 2;
    public static final int TYPE_NORMAL = 3;
    public static final int TYPE_SHARED = 4;
    public static final int TYPE_MID = 5;

    private List<BookBean> normalBooks = new ArrayList<>();
    private List<BookBean> sharedBooks = new ArrayList<>();

    private OnBookActionListener listener;

    /**
     * Read once in the constructor and never refreshed by this class; bind compares each book's id
     * and owner against it.
     */
    private UserInfoBean userInfo = null;

    public BookAdapter() {
        userInfo = PreferenceRepository.INSTANCE.getUserInfo();
    }

    /**
     * Example: 3 normal and 2 shared books give 2 + 3 + 3 = 8 rows; 3 normal and no shared books
     * give 5 rows, with no divider.
     */
    @Override
    public int getItemCount() {
        // header + normal books + bottom, plus a divider row and the shared books when there are any
        return 2 + normalBooks.size() + (sharedBooks.size() == 0 ? 0 : sharedBooks.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The bottom check must come before the normal and divider checks. With 3 normal and no
        // shared books the count is 5, so position 4 equals normalBooks.size() + 1 and would be
        // taken for the divider if tested first.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1) {

            return TYPE_BOTTOM;
        } else if (position > 0 && position < normalBooks.size() + 1) {

            return TYPE_NORMAL;
        } else if (position == normalBooks.size() + 1) {

            return TYPE_MID;
        } else {
            // Whatever is left, from normalBooks.size() + 2 up to the row before the bottom, is a
            // shared book.
            return TYPE_SHARED;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header, divider and bottom rows carry no data. A shared row's index skips the header,
        // the normal books and the divider: with 3 normal books, position 5 binds
        // sharedBooks.get(0).
        if (getItemViewType(position) == TYPE_NORMAL) {
            ((BookViewHolder) holder).bind(normalBooks.get(position - 1));
        } else if (getItemViewType(position) == TYPE_SHARED) {
            ((SharedBookViewHolder) holder).bind(sharedBooks.get(position - 2 - normalBooks.size()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_HEADER has no case of its own and is handled by the default branch.
        switch (viewType) {
            case TYPE_BOTTOM:
                return new SimpleViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_book_bottom, parent, false));
            case TYPE_NORMAL:
                return new BookViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_book_normal, parent, false));
            case TYPE_SHARED:
                return new SharedBookViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_book_shared, parent, false));
            case TYPE_MID:
                return new SimpleViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_book_mid, parent, false));
            default:
                return new SimpleViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_book_header, parent, false));
        }
    }

    /**
     * A null list counts as empty, which matters because the presenter passes null for a kind with
     * no books. A full notifyDataSetChanged is used because the divider row can appear or vanish,
     * shifting every later position.
     */
    public void setBooks(List<BookBean> normal, List<BookBean> shared) {
        this.normalBooks.clear();
        this.sharedBooks.clear();
        if (normal != null) {
            this.normalBooks.addAll(normal);
        }
        if (shared != null) {
            this.sharedBooks.addAll(shared);
        }
        notifyDataSetChanged();
    }

    /**
     * May stay null; every click handler checks for it before calling.
     */
    public void setOnBookActionListener(OnBookActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holder for the header, divider and bottom rows, which show fixed layouts with nothing bound.
     */
    class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView nameView;
        TextView typeView;
        View deleteView;
        View editView;

        public BookViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.sdvLogo);
            nameView = itemView.findViewById(R.id.tvBookName);
            typeView = itemView.findViewById(R.id.tvBookType);
            deleteView = itemView.findViewById(R.id.ivDel);
            editView = itemView.findViewById(R.id.ivEdit);
        }

        /**
         * Listeners and visibility are set again on every bind because holders are recycled, so a
         * reused row must not keep the previous book's handlers. The delete button is hidden for
         * the user's default book.
         */
        public void bind(BookBean book) {
            Glide.with(logoView).load(ImageUrlUtils.logoUrl(book.getLogo())).into(logoView);
            nameView.setText(book.getName());
            typeView.setText(book.getTypeName());
            if (book.getId() == userInfo.getDefaultBook()) {
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookActivity.startEdit(v.getContext(), book);
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(book);
                    }
                }
            });
        }
    }

    /**
     * Reuses the base bind for logo, name, type, edit and delete, so the shared layout is looked
     * up for the same view ids in the super constructor.
     */
    class SharedBookViewHolder extends BookViewHolder {
        View exitView;
        View managerView;
        View inviteView;

        public SharedBookViewHolder(@NonNull View itemView) {
            super(itemView);
            exitView = itemView.findViewById(R.id.tvExit);
            managerView = itemView.findViewById(R.id.tvManager);
            inviteView = itemView.findViewById(R.id.tvInvite);
        }

        @Override
        public void bind(BookBean book) {
            super.bind(book);
            // Owners get manage and invite, other members get exit. Both branches set the
            // visibility of all three views, so a recycled row never keeps the other branch's
            // buttons.
            if (book.getOwnerId() == userInfo.getId()) {
                managerView.setVisibility(View.VISIBLE);
                inviteView.setVisibility(View.VISIBLE);
                exitView.setVisibility(View.GONE);
                managerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onManageClick(book);
                        }
                    }
                });
                inviteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onInviteClick(book);
                        }
                    }
                });
            } else {
                managerView.setVisibility(View.GONE);
                inviteView.setVisibility(View.GONE);
                exitView.setVisibility(View.VISIBLE);
                exitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onExitClick(book);
                        }
                    }
                });
            }
        }
    }

    public interface OnBookActionListener {

        void onBookClick(BookBean book);

        void onDeleteClick(BookBean book);

        void onInviteClick(BookBean book);

        void onExitClick(BookBean book);

        void onManageClick(BookBean book);
    }
}
