/*
 * Lists the entries of one category within one book and period, with their total above the list.
 * start() packs the category, view type, book and period as intent extras, and onCreate() unpacks
 * them, builds the list and calls loadData(). loadData() asks StatisticsRepository for the
 * category's detail; on success it fills the total and the adapter, and on failure it shows the
 * message. Amounts in the header and in each row get '+' for income and '-' for anything else.
 */
package cn.ixtatia.bookkeeping.android.ui.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingSimpleBean;
import cn.ixtatia.bookkeeping.data.bean.CategoryDetailBean;
import cn.ixtatia.bookkeeping.data.source.StatisticsRepository;
import cn.ixtatia.bookkeeping.enums.FlowType;
import cn.ixtatia.bookkeeping.enums.ViewType;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One category's entries in one period of the statistics page, with their sum.
 */
public class CategoryDetailActivity extends BaseActivity {

    /**
     * All four come from the intent in onCreate(); category, viewType and book are dereferenced
     * without null checks, so start() must be given all of them.
     */
    private BookkeepingSimpleBean category = null;
    private ViewType viewType = null;
    private BookBean book = null;
    private String period = null;

    /**
     * Both are set in onCreate() before loadData() runs, so the subscriber callbacks can use them.
     */
    private TextView totalText = null;
    private EntryAdapter adapter = null;

    /**
     * These keys must match the ones read in onCreate(); category, view type and book travel as
     * Serializable extras, period as a plain string.
     */
    public static void start(Context context, BookkeepingSimpleBean category, ViewType viewType, BookBean book, String period) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("view_type", viewType);
        intent.putExtra("book", book);
        intent.putExtra("period", period);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_category_detail);
        // getSerializableExtra returns Object, so these casts assume start() put exactly these
        // types under these keys.
        category = (BookkeepingSimpleBean) getIntent().getSerializableExtra("category");
        viewType = (ViewType) getIntent().getSerializableExtra("view_type");
        book = (BookBean) getIntent().getSerializableExtra("book");
        period = getIntent().getStringExtra("period");

        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        ((TextView) findViewById(R.id.tvTitle)).setText(category.getCategoryName());
        totalText = findViewById(R.id.tvTotal);
        RecyclerView list = findViewById(R.id.rvEntryList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EntryAdapter();
        list.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        // viewType.name() sends the enum constant's name, so renaming a ViewType constant changes
        // the request sent.
        StatisticsRepository.INSTANCE.getStatisticsByCategory(book.getId(), viewType.name(), period, category.getCategoryId())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<CategoryDetailBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<CategoryDetailBean> response) {
                        CategoryDetailBean data = response.getData();
                        // A response with no data leaves the total and the list as they were, and
                        // no error is shown.
                        if (data != null) {
                            // The header's sign follows the category's type, not each entry's;
                            // e.g. an income category with count 749.5 shows "+749.50".
                            totalText.setText(sign(category.getType()) + FormatUtils.formatTwoDecimals(data.getCount()));
                            adapter.setItems(data.getList());
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        showError(msg);
                    }
                });
    }

    /**
     * Only an exact match with FlowType.income's name gives '+'; null or any other type gives '-'.
     */
    private static String sign(String type) {
        return FlowType.income.name().equals(type) ? "+" : "-";
    }

    /**
     * Keeps its own list and copies into it, so later changes to the response's list do not reach
     * the rows; setItems(null) just empties it.
     */
    class EntryAdapter extends RecyclerView.Adapter<EntryViewHolder> {
        private List<BookkeepingBean> items = new ArrayList<>();

        public void setItems(List<BookkeepingBean> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            // The whole list is replaced, so a full refresh is signalled rather than item ranges.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing parent without attaching gives the row the parent's layout params while
            // leaving it to the RecyclerView to add the row.
            return new EntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
            holder.bind(items.get(position));
        }
    }

    class EntryViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView content;
        TextView money;

        public EntryViewHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tvTime);
            content = itemView.findViewById(R.id.tvContent);
            money = itemView.findViewById(R.id.tvMoney);
        }

        public void bind(BookkeepingBean bean) {
            // bean.getTime() is taken as epoch milliseconds for Date, and the text uses
            // HomePresenter's shared DATE_FORMAT.
            time.setText(HomePresenter.DATE_FORMAT.format(new Date(bean.getTime())));
            content.setText(bean.getContent());
            // Unlike the header, each row's sign follows the entry's own type.
            money.setText(sign(bean.getType()) + FormatUtils.formatTwoDecimals(bean.getMoney()));
        }
    }
}
