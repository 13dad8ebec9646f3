/*
 * Shows the logged-in user's messages in a list that loads further pages as the user scrolls.
 * initViews wires the list and adapter and calls refresh, which resets to page 1; onLoadMore moves
 * to the next page only while the adapter reports more data and no request is running.
 * loadMessages fetches one page, replaces the rows on page 1 or appends them otherwise, and sets
 * the adapter's hasMore flag from the page size. The page counter and loading flag are shared by
 * these paths, and a failed request steps the page back so the same page is asked for again.
 */
package cn.ixtatia.bookkeeping.android.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.ui.widget.loding.LoadMoreRecycleView;
import cn.ixtatia.base.util.GlideApp;
import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.android.ui.user.LoginActivity;
import cn.ixtatia.bookkeeping.android.ui.web.AppWebActivity;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.MessageBean;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageActivity extends BaseActivity implements LoadMoreRecycleView.OnLoadMoreListener {
    private LoadMoreRecycleView messageList;
    private MessageAdapter adapter;

    /**
     * 1-based page number sent to the repository; refresh sets it to 1 and onLoadMore increments
     * it before each fetch.
     */
    private int page = 1;

    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        messageList = findViewById(R.id.rvMessage);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        // Registers this activity as the load-more listener, so reaching the end of the list calls
        // onLoadMore.
        messageList.setLoadingData(this);
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);

        // The adapter must already be set here, because the response handler writes into it.
        refresh();
    }

    /**
     * Set before a fetch starts and cleared only in the success and failure callbacks, so at most
     * one request runs at a time.
     */
    private boolean loading = false;

    private void loadMessages() {
        if (loading) {
            return;
        }
        loading = true;

        AppRepository.INSTANCE.loadMessage(page).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseListResponse<MessageBean>>() {
                    @Override
                    public void onSuccess(BaseListResponse<MessageBean> baseResponse) {
                        loading = false;
                        // Page 1 means a refresh, so old rows are dropped; later pages extend the
                        // list in order.
                        if (page == 1) {
                            adapter.replaceMessages(baseResponse.getData());
                        } else {
                            adapter.appendMessages(baseResponse.getData());
                        }
                        // a page shorter than 20 items, or none, means there is nothing more to load
                        if (baseResponse.getData() == null || baseResponse.getData().size() < 20) {
                            adapter.setHasMore(false);
                        } else {
                            adapter.setHasMore(true);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String msg) {
                        loading = false;
                        // onLoadMore already incremented the page, so stepping back makes the next
                        // scroll request the same page again; page 1 stays at 1.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    private void refresh() {
        page = 1;
        loadMessages();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_message);
        initViews();
    }

    /**
     * Holds the message rows and the hasMore flag that onLoadMore reads; both are written only
     * from loadMessages.
     */
    class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        private List<MessageBean> messages = new ArrayList<>();
        private boolean hasMore = false;

        public MessageAdapter() {
        }

        /**
         * Null is treated as an empty page: nothing is added, but the list still redraws.
         */
        public void appendMessages(List<MessageBean> msgList) {
            if (msgList != null) {
                messages.addAll(msgList);
            }
            notifyDataSetChanged();
        }

        public void replaceMessages(List<MessageBean> msgList) {
            messages.clear();
            appendMessages(msgList);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            return new MessageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            final MessageBean message = messages.get(position);
            holder.contentView.setText(message.getContent());
            // The message time is read as epoch milliseconds and shown with the shared home-screen
            // date format.
            holder.timeView.setText(HomePresenter.DATE_FORMAT.format(new Date(message.getTime())));
            GlideApp.with(holder.itemView).load(ImageUrlUtils.uploadUrl(message.getImage()))
                    .placeholder(R.color.basic_text_gray_light)
                    .fitCenter()
                    .into(holder.imageView);
            // The listener captures this row's message, so a recycled holder gets a new listener
            // for its new item on every bind.
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppWebActivity.startWithUrl(view.getContext(), message.getH5());
                }
            });
        }

        public boolean getHasMore() {
            return hasMore;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView contentView;
        ImageView imageView;
        View background;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.tvTime);
            contentView = itemView.findViewById(R.id.tvContent);
            imageView = itemView.findViewById(R.id.ivImage);
            background = itemView.findViewById(R.id.vContentBg);
        }
    }

    /**
     * Starts the screen only when the login check returns true.
     */
    public static void start(Context context) {
        if (LoginActivity.ensureLoggedIn(context)) {
            Intent intent = new Intent(context, MessageActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // Without the hasMore check pages past the end would be requested; without the loading
        // check a scroll during a fetch would increment the page while loadMessages returns early,
        // skipping that page.
        if (adapter.getHasMore() && !loading) {
            page++;
            loadMessages();
        }
    }
}
