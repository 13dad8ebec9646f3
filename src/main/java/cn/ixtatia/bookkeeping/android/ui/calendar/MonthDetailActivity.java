/*
 * Shows every entry of one month for the currently selected book, grouped by day. The month string
 * comes from the intent set by start. loadMonthDetail fetches the month on an IO thread and
 * flattens it into one list: a month header, each day followed by its entries, then a closing
 * marker. That list goes to MonthDetailAdapter on the main thread, which picks a row type from
 * each item's class. subscribeRefresh listens on RxBus and reloads the list whenever an entry is
 * added or deleted.
 */
package cn.ixtatia.bookkeeping.android.ui.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.BookkeepingApplication;
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.DetailActivity;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.DayBookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.MonthBookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.enums.FlowType;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MonthDetailActivity extends BaseActivity {
    private RecyclerView recyclerView = null;
    private MonthDetailAdapter adapter = null;

    /**
     * The same time string the all-month list passes in, such as "202403"; it is sent unchanged to
     * BookRepository.monthDetail.
     */
    private String month = null;
    private BookBean book = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_detail);
        initWindow();
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        // The month is taken only when the extra is present; a missing or empty value makes the
        // activity finish.
        if (getIntent() != null && getIntent().hasExtra("month")){
            this.month = getIntent().getStringExtra("month");
        }
        if (TextUtils.isEmpty(month)) {
            finish();
        }
        // The book comes from preferences, not from the intent, so the list follows whichever book
        // is selected.
        book = PreferenceRepository.INSTANCE.getSelectedBook();
        // The adapter is attached before the load starts, because onNext writes straight into it.
        initRecyclerView();
        loadMonthDetail();
        subscribeRefresh();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.rvMonthDetail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MonthDetailAdapter();
        recyclerView.setAdapter(adapter);

    }

    private void loadMonthDetail() {
        BookRepository.INSTANCE.monthDetail(book.getId(), month)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<BaseResponse<MonthBookkeepingBean>, List<Object>>() {
                    @Override
                    public List<Object> apply(BaseResponse<MonthBookkeepingBean> response) throws Exception {
                        // A null response, a code other than "0000" or missing data all yield an
                        // empty list, which clears the adapter and shows no closing row.
                        List<Object> result = new ArrayList<>();
                        if (response == null || !response.getCode().equals("0000")
                                || response.getData() == null){
                            return result;
                        }
                        result.add(response.getData());
                        // Days keep the server's order, and each day row sits just before its own
                        // entries. Two days with 2 and 1 entries give: month, day, entry, entry,
                        // day, entry, "end".
                        ArrayList<DayBookkeepingBean> dayBookkeepingBeens = new ArrayList<>(response.getData().getDays());
                        for (DayBookkeepingBean dayBookkeepingBean : dayBookkeepingBeens) {
                            List<BookkeepingBean> beans = new ArrayList<>();
                            if (dayBookkeepingBean.getList() != null) {
                                beans.addAll(dayBookkeepingBean.getList());
                            }
                            // The week and month-day strings are computed here, off the main
                            // thread, and stored on the bean so DayViewHolder.bind only reads
                            // them. A day time that does not parse throws, and the stream ends in
                            // onError.
                            Date date = HomePresenter.DAY_ID_FORMAT.parse(dayBookkeepingBean.getDayTime());
                            dayBookkeepingBean.setWeekStr(HomePresenter.WEEK_FORMAT.format(date));
                            dayBookkeepingBean.setDayStr(HomePresenter.MONTH_DAY_FORMAT.format(date));
                            result.add(dayBookkeepingBean);
                            result.addAll(beans);

                        }
                        // Any item that is not one of the three bean classes becomes a bottom row,
                        // so this string only marks the end of the list.
                        result.add("end");
                        return result;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.subscribers.DisposableSubscriber<List<Object>>() {
                    @Override
                    public void onNext(List<Object> beans) {
                        // Results arriving after the activity starts finishing are dropped, so no
                        // views of a closing screen are updated.
                        if (isFinishing()) return;
                        if (adapter != null) {
                            adapter.setItems(beans);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Errors reach showError with the throwable's message, again only while
                        // the activity is not finishing.
                        if (!isFinishing()) {
                            showError(t.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Stores the month under the "month" key that onCreate reads.
     */
    public static void start(Context context, String month) {
        Intent intent = new Intent(context, MonthDetailActivity.class);
        intent.putExtra("month", month);
        context.startActivity(intent);
    }

    /**
     * Shows the flattened list as four row types. getItemViewType chooses the type from each
     * item's class, and onCreateViewHolder falls back to the bottom row for any type not listed.
     */
    class MonthDetailAdapter extends RecyclerView.Adapter{
        private static final int TYPE_MONTH = 1;
        private static final int TYPE_DAY = 2;
        private static final int TYPE_BOTTOM = 3;
        private static final int TYPE_BOOKKEEPING = 4;
        private List<Object> items = new ArrayList<>();

        /**
         * The given list is copied into the adapter's own list and fully rebound; null clears it.
         */
        public void setItems(List<Object> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof MonthBookkeepingBean){
                return TYPE_MONTH;
            } else if (item instanceof DayBookkeepingBean){
                return TYPE_DAY;
            } else if (item instanceof BookkeepingBean) {
                return TYPE_BOOKKEEPING;
            }
            return TYPE_BOTTOM;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Dispatch is on the holder's class, and the bottom row has nothing to bind.
            if (holder instanceof MonthViewHolder) {
                ((MonthViewHolder) holder).bind((MonthBookkeepingBean) items.get(position));
            } else if (holder instanceof DayViewHolder) {
                ((DayViewHolder) holder).bind((DayBookkeepingBean) items.get(position));
            } else if (holder instanceof BookkeepingViewHolder) {
                ((BookkeepingViewHolder) holder).bind((BookkeepingBean) items.get(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType){
                case TYPE_MONTH:
                    return new MonthViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_detail_month, parent, false));
                case TYPE_DAY:
                    return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_detail_day, parent, false));
                case TYPE_BOOKKEEPING:
                    return new BookkeepingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_detail_bookkeeping, parent, false));
            }
            return new BottomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_detail_bottom, parent, false));
        }
    }

    class MonthViewHolder extends RecyclerView.ViewHolder {

        TextView month;
        TextView year;
        TextView outcome;
        TextView income;

        public MonthViewHolder(@NonNull View itemView) {
            super(itemView);
            this.month = itemView.findViewById(R.id.tvMonth);
            this.year = itemView.findViewById(R.id.tvYear);
            this.outcome = itemView.findViewById(R.id.tvOutcome);
            this.income = itemView.findViewById(R.id.tvIncome);
        }

        /**
         * monthTime is split so that "202403" gives year "2024" and month "03", which parseInt
         * shows as "3".
         */
        public void bind(MonthBookkeepingBean bean){
            String year = bean.getMonthTime().substring(0, 4);
            String month = bean.getMonthTime().substring(4, 6);
            this.month.setText(Integer.parseInt(month) + "");
            this.year.setText(year);
            this.income.setText("收入：" + FormatUtils.formatTwoDecimals(bean.getMonthIncome()));
            this.outcome.setText("支出：" + FormatUtils.formatTwoDecimals(bean.getMonthOutcome()));
        }
    }

    class DayViewHolder extends RecyclerView.ViewHolder {

        TextView count;
        TextView time;

        public DayViewHolder(@NonNull View itemView) {
            super(itemView);
            this.time = itemView.findViewById(R.id.tvTime);
            this.count = itemView.findViewById(R.id.tvCount);

        }

        /**
         * The string resource is filled with the day's income first and its outcome second, each
         * to two decimals.
         */
        public void bind(DayBookkeepingBean bean){
            this.time.setText(bean.getDayStr() + " " + bean.getWeekStr());
            this.count.setText(String.format(BookkeepingApplication.getInstance().getString(R.string.home_day_time_count),
                    FormatUtils.formatTwoDecimals(bean.getDayIncome()),
                    FormatUtils.formatTwoDecimals(bean.getDayOutcome())));
        }
    }

    class BookkeepingViewHolder extends RecyclerView.ViewHolder {

        TextView categoryName;
        TextView money;
        View image;
        View edit;

        public BookkeepingViewHolder(@NonNull View itemView) {
            super(itemView);
            this.categoryName = itemView.findViewById(R.id.tvCategoryName);
            this.money = itemView.findViewById(R.id.tvMoney);
            this.image = itemView.findViewById(R.id.ivImage);
            this.edit = itemView.findViewById(R.id.ivEdit);
        }

        public void bind(BookkeepingBean bean) {
            this.categoryName.setText(bean.getCategoryName());
            // The image mark shows only for a non-empty image list, and the edit mark only for
            // non-empty content.
            image.setVisibility(bean.getImages() != null && bean.getImages().size() != 0 ? View.VISIBLE : View.GONE);
            edit.setVisibility(TextUtils.isEmpty(bean.getContent()) ? View.GONE : View.VISIBLE);
            // Only a type equal to the name of FlowType.outcome counts as spending, with a minus
            // and the outcome colour. Any other type, null included, gets a plus and the title
            // colour.
            if (FlowType.outcome.name().equals(bean.getType())) {
                this.money.setText("-" + FormatUtils.formatTwoDecimals(bean.getMoney()));
                this.money.setTextColor(itemView.getContext().getResources().getColor(R.color.text_outcome));
            } else {
                this.money.setText("+" + FormatUtils.formatTwoDecimals(bean.getMoney()));
                this.money.setTextColor(itemView.getContext().getResources().getColor(R.color.text_title));
            }
            // The listener is reset on each bind so a recycled row opens the entry it now shows in
            // DetailActivity.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailActivity.start(v.getContext(), bean);
                }
            });
        }
    }

    /**
     * Plain row for the "end" marker, with no data to bind.
     */
    class BottomViewHolder extends RecyclerView.ViewHolder {

        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * Each RxBus event is cast to RxMessages. An entry add or delete triggers a full reload of the
     * month while the activity is not finishing; other types are ignored. The subscription is kept
     * in disposable.
     */
    private void subscribeRefresh() {
        disposable = RxBus.getInstance().observable()
                .map(new Function<Object, RxMessages>() {
                    @Override
                    public RxMessages apply(@NonNull Object o) throws Exception {
                        return (RxMessages) o;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<RxMessages>() {
                    @Override
                    public void accept(@NonNull RxMessages rxMessages) throws Exception {
                        if (rxMessages == null) {
                            return;
                        }
                        if ((rxMessages.getType() == RxMessages.BOOK_KEEPING_ADD
                                || rxMessages.getType() == RxMessages.BOOK_KEEPING_DEL)
                                && !isFinishing()) {
                            loadMonthDetail();
                        }
                    }
                });
    }
}
