/*
 * Drives the statistics screen: a header with book, period and flow type, a horizontal strip of
 * per-period bars, and a category breakdown for the chosen period. initViews creates a
 * StatisticsPresenter, which calls showHeader and then showList. showList feeds TimeAdapter, whose
 * setItems selects the first period and calls showSummary, which fills the total and
 * CategoryAdapter. showHeader has to run before the lists bind, because it sets titleFormat and
 * colorRes, which showSummary and the bars read later. Period bars scale against the presenter's
 * total, category bars against this fragment's total. RxBus events about login, books and records
 * trigger reloads.
 */
package cn.ixtatia.bookkeeping.android.ui.statistics;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseFragment;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ui.user.LoginActivity;
import cn.ixtatia.bookkeeping.android.widget.dialog.BookGridDialog;
import cn.ixtatia.bookkeeping.android.widget.dialog.StatisticsSelectorDialog;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingSimpleBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.bean.StatisticsLocationTimeBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.enums.FlowType;
import cn.ixtatia.bookkeeping.enums.ViewType;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.app.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class StatisticsFragment extends BaseFragment implements StatisticsLocationTimeContract.View, View.OnClickListener {

    private TextView bookText;
    private TextView timeText;
    private TextView typeText;
    private TextView countTitle;
    private TextView totalCount;
    private TextView statisticsTitle;

    private RecyclerView countList;
    private RecyclerView categoryList;

    private TimeAdapter timeAdapter;
    private CategoryAdapter categoryAdapter;

    private Group countGroup;
    private Space bottomSpace;

    private ConstraintLayout topInfoLayout;
    private TextView notLoginView;

    /**
     * Created in initViews; updateLoginState and the click handlers call into it, so they must not
     * run before initViews.
     */
    private StatisticsLocationTimeContract.Presenter presenter = null;

    /**
     * Each tap on the book or period header builds a new dialog and overwrites these fields.
     */
    private BookGridDialog bookDialog;
    private StatisticsSelectorDialog timeDialog;


    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    /**
     * Listens on the app-wide RxBus and casts every event to RxMessages. Login and logout refresh
     * the overlay and reload. A deleted record reloads with the current book, range and flow type.
     * A book refresh or an added record calls setBook with the stored selected book, which also
     * resets the range to month and the flow type to outcome. Each branch first checks that the
     * fragment is attached, since events can arrive after its views are gone.
     */
    private void bindMessages() {
        disposable=RxBus.getInstance().observable().map(new Function<Object, RxMessages>() {
            @Override
            public RxMessages apply(@NonNull Object o) throws Exception {
                return (RxMessages) o;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxMessages>() {
            @Override
            public void accept(@NonNull RxMessages o) throws Exception {
                if (o == null) {
                    return;
                }
                if (o.getType() == RxMessages.LOGIN || o.getType() == RxMessages.LOGIN_OUT) {
                    if (!isDetached() && isAdded()) {
                        updateLoginState();
                    }
                } else if (o.getType() == RxMessages.BOOK_KEEPING_DEL) {
                    if (!isDetached() && isAdded()) {
                        presenter.loadData();
                    }
                }else if (o.getType() == RxMessages.BOOK_NEED_REFRESH || o.getType() == RxMessages.BOOK_KEEPING_ADD) {
                    if (!isDetached() && isAdded()) {
                        presenter.setBook(PreferenceRepository.INSTANCE.getSelectedBook());
                    }
                }
            }
        });
    }

    /**
     * Shows the not-logged-in overlay when there is no login, then reloads with the stored
     * selected book; setBook ignores null, so with no selected book nothing reloads.
     */
    private void updateLoginState() {
        if (PreferenceRepository.INSTANCE.isLogin()) {
            notLoginView.setVisibility(View.GONE);
        } else {
            notLoginView.setVisibility(View.VISIBLE);
        }
        presenter.setBook(PreferenceRepository.INSTANCE.getSelectedBook());
    }


    /**
     * The presenter calls this twice per load: first with periods that have no counts, then again
     * after loadTotals has filled them in.
     */
    @Override
    public void showList(List<StatisticsLocationTimeBean> list) {
        if (timeAdapter != null) {
            timeAdapter.setItems(list);
        }
    }

    @Override
    protected void initViews() {
        // Must come before updateLoginState below, which calls into the presenter.
        presenter = new StatisticsPresenter(this);

        countGroup = rootView.findViewById(R.id.gpCountList);
        bottomSpace = rootView.findViewById(R.id.vBottomView);

        topInfoLayout = rootView.findViewById(R.id.clTopInfo);
        notLoginView = rootView.findViewById(R.id.ivNotLogin);

        bookText = rootView.findViewById(R.id.tvBook);
        timeText = rootView.findViewById(R.id.tvTime);
        typeText = rootView.findViewById(R.id.tvType);
        countTitle = rootView.findViewById(R.id.tvCountTitle);
        totalCount = rootView.findViewById(R.id.tvTotalCount);
        statisticsTitle = rootView.findViewById(R.id.tvStatisticsTitle);

        bookText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        notLoginView.setOnClickListener(this);

        countList = rootView.findViewById(R.id.rvCountList);
        //统计列表
        countList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        timeAdapter = new TimeAdapter();
        countList.setAdapter(timeAdapter);

        categoryList = rootView.findViewById(R.id.rvCategoryCount);
        //分类统计列表
        categoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);

        categoryList.setNestedScrollingEnabled(false);//禁止rv滚动
        categoryList.setHasFixedSize(true);

        // Starts the first load only after both adapters exist, since the presenter's results
        // reach showList and showSummary; bindMessages comes last so bus events find the views in
        // place.
        updateLoginState();
        bindMessages();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBook: {
                // The picked book goes to setBook, which resets the range to month and the flow
                // type to outcome but keeps the stored time.
                bookDialog = BookGridDialog.newInstance(presenter.getBook());
                bookDialog.setListener(new BookGridDialog.BookSelectListener() {
                    @Override
                    public void onBookSelected(BookBean data) {
                        presenter.setBook(data);

                    }
                });
                bookDialog.show(getChildFragmentManager(), "book_list");
            }
            break;
            case R.id.tvTime: {
                // Seeded with the current range and time; confirming calls changePeriod, which
                // keeps the book and flow type.
                timeDialog = StatisticsSelectorDialog.newInstance(presenter.getType(), presenter.getTime());
                timeDialog.setListener(new StatisticsSelectorDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(ViewType type, String dateStr) {
                        presenter.changePeriod(type, dateStr);
                    }
                });
                timeDialog.show(getChildFragmentManager(), "type");
            }
            break;
            case R.id.tvType:
                // Flips between income and outcome and reloads with the same book and period.
                presenter.toggleFlowType();
                break;
            case R.id.ivNotLogin: {
                LoginActivity.ensureLoggedIn(getContext());
            }
            break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_statisics;
    }

    /**
     * After detaching, the presenter's pending results see a null view and skip their UI updates.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroy();
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void onReload() {

    }

    /**
     * Set by showHeader from the flow type. titleFormat is filled with the period name in
     * showSummary, and colorRes is the bar colour TimeAdapter applies. Both stay empty or 0 until
     * the first header.
     */
    private String titleFormat = "";
    private int colorRes = 0;

    @Override
    public void showHeader(String bookName, FlowType type, ViewType viewType, String dateStr) {
        bookText.setText(bookName);
        timeText.setText(dateStr);

        // The toggle always offers the opposite flow type: income mode shows the outcome button,
        // and outcome mode shows the income button. Year view gets its own bar colour, while month
        // and all share the month colour.
        switch (type) {
            case income:
                titleFormat = getString(R.string.statistics_time_income_title);
                countTitle.setText("+");
                typeText.setBackgroundResource(R.drawable.statistics_type_outcome_bg);
                typeText.setText(R.string.statistics_see_outcome);
                if (viewType == ViewType.year) {
                    colorRes = R.color.statistics_year_income;
                } else {
                    colorRes = R.color.statistics_month_income;
                }
                break;
            case outcome:
                titleFormat = getString(R.string.statistics_time_outcome_title);
                countTitle.setText("-");
                typeText.setBackgroundResource(R.drawable.outcome_bg);
                typeText.setText(R.string.statistics_see_income);
                if (viewType == ViewType.year) {
                    colorRes = R.color.statistics_year_outcome;
                } else {
                    colorRes = R.color.statistics_month_outcome;
                }
                break;
        }
        // Cloning copies the layout's current constraints, so applying changes only what is set
        // below. The all view has a single period: the strip is hidden, the bottom space is shown
        // and the total is anchored below vMidPadding2. Other views show the strip and anchor the
        // total below vMidPadding1.
        ConstraintSet set = new ConstraintSet();
        set.clone(topInfoLayout);
        if (viewType == ViewType.all) {
            set.setVisibility(R.id.gpCountList, View.GONE);
            set.setVisibility(R.id.vBottomView, View.VISIBLE);
            set.connect(totalCount.getId(), ConstraintSet.TOP, R.id.vMidPadding2, ConstraintSet.BOTTOM);
        } else {
            set.setVisibility(R.id.gpCountList, View.VISIBLE);
            set.setVisibility(R.id.vBottomView, View.GONE);
            set.connect(totalCount.getId(), ConstraintSet.TOP, R.id.vMidPadding1, ConstraintSet.BOTTOM);
        }
        set.applyTo(topInfoLayout);


    }

    /**
     * Shows the total, title and category breakdown for one period. A null count is displayed as 0
     * and stored in total as 0.
     */
    public void showSummary(StatisticsLocationTimeBean item) {
        BigDecimal count = item.getCount();
        if (count == null) {
            count = new BigDecimal(0d);
        }
        totalCount.setText(FormatUtils.formatTwoDecimals(count));
        statisticsTitle.setText(String.format(titleFormat, item.getName()));

        // Stored before setData so the category rows, bound afterwards, compute their shares
        // against this period's count.
        total = count;
        categoryAdapter.setData(item.getList(), item.getTime());
    }

    class TimeViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        View countView;
        ConstraintLayout countLayout;

        public TimeViewHolder(@NonNull View view) {
            super(view);

            nameText = view.findViewById(R.id.tvTime);
            countLayout = view.findViewById(R.id.clCount);
            countView = view.findViewById(R.id.vCount);
        }

        public void bind(StatisticsLocationTimeBean bean) {
            nameText.setText(bean.getName());
            ConstraintSet set = new ConstraintSet();
            set.clone(countLayout);
            // The presenter's total is the largest period count, so the busiest period fills the
            // full height. With a largest count of 200, a period of 50 gets 0.25. A zero total or
            // a missing count gives a zero-height bar.
            float total = presenter.getTotalAmount().floatValue();
            set.constrainPercentHeight(R.id.vCount, total == 0 || bean.getCount() == null ? 0f : (bean.getCount().floatValue() / total));
            set.applyTo(countLayout);
        }

        /**
         * The selected bar is fully opaque; the others are drawn at 30%.
         */
        public void updateSelection(boolean b) {
            if (b) {
                countView.setAlpha(1f);
            } else {
                countView.setAlpha(0.3f);
            }
        }
    }

    class TimeAdapter extends RecyclerView.Adapter<TimeViewHolder> {

        List<StatisticsLocationTimeBean> items = new ArrayList<>();

        /**
         * Index of the period whose summary is shown; setItems resets it to the first.
         */
        private int selectedPosition = 0;

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Copies the presenter's list and immediately shows the first period's summary, so the
         * header total and category list follow each reload. An empty list leaves the previous
         * summary on screen.
         */
        public void setItems(List<StatisticsLocationTimeBean> list) {
            selectedPosition = 0;
            items.clear();
            items.addAll(list);
            if (items.size() > 0) {
                showSummary(items.get(0));
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            return new TimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistics_time_count, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TimeViewHolder viewHolder, int i) {
            viewHolder.bind(items.get(i));
            viewHolder.updateSelection(selectedPosition == i);
            // Uses the colour chosen in showHeader, so the bars change colour when the flow type
            // or range changes.
            viewHolder.countView.setBackgroundResource(colorRes);

            // The position is captured at bind time. A tap moves the selection, redraws every bar
            // for the new alpha and shows that period's summary.
            final int position = i;
            viewHolder.countLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    showSummary(items.get(position));
                }
            });
        }
    }

    /**
     * One category row: icon, signed amount, share of the period total and a proportional bar.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView logoView;
        TextView infoText;
        TextView moneyText;
        View barView;
        ConstraintLayout countLayout;

        public CategoryViewHolder(@NonNull View view) {
            super(view);

            logoView = view.findViewById(R.id.ivCategoryLogo);
            infoText = view.findViewById(R.id.tvInfo);
            moneyText = view.findViewById(R.id.tvMoney);
            countLayout = view.findViewById(R.id.clCount);
            barView = view.findViewById(R.id.vCount);
        }

        public void bind(BookkeepingSimpleBean bean) {
            ConstraintSet set = new ConstraintSet();
            set.clone(countLayout);

            // The same resource string serves as the icon source here and is parsed as the bar
            // colour below.
            ImageLoaderUtils.loadUserAvatar(itemView.getContext(), logoView, bean.getResource());
            String prefix;
            // Only a type equal to the income name gets "+"; any other value, including null, gets
            // "-".
            if (FlowType.income.name().equals(bean.getType())) {
                prefix = "+";
            } else {
                prefix = "-";
            }
            moneyText.setText(prefix + FormatUtils.formatTwoDecimals(bean.getCount()));

            String info = bean.getCategoryName() + " - ";
            // The share is the count divided by the period total to four places, rounded half up.
            // For example, 30 of 120 gives 0.2500, which is shown as 25 percent and applied as a
            // 0.25 width. With a zero total or a null count, no share is appended and the bar
            // width stays as cloned.
            if (total.compareTo(BigDecimal.ZERO) != 0 && bean.getCount() != null) {
                BigDecimal per = bean.getCount().divide(total, 4, RoundingMode.HALF_UP);
                info = info + FormatUtils.formatTwoDecimals(per.multiply(new BigDecimal(100))) + "%";
                set.constrainPercentWidth(R.id.vCount, per.floatValue());
            }
            infoText.setText(info);
            // The bar's background in the row layout must be a GradientDrawable, or this cast
            // throws.
            GradientDrawable drawable = (GradientDrawable) barView.getBackground();
            drawable.setColor(FormatUtils.parseColor(bean.getResource()));
            set.applyTo(countLayout);


        }
    }

    /**
     * Holds the selected period's categories and its time key, which is passed on to the detail
     * screen.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        List<BookkeepingSimpleBean> items = new ArrayList<>();
        String period = "";

        public void setData(List<BookkeepingSimpleBean> list, String time) {
            items.clear();
            period = time;
            if (list != null) {
                items.addAll(list);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_count, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
            holder.bind(items.get(position));
            // Opens the detail screen with this category plus the presenter's current range, book
            // and this adapter's period.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDetailActivity.start(view.getContext(), items.get(position),
                            presenter.getType(), presenter.getBook(), period);
                }
            });
        }
    }

    /**
     * The selected period's count, set by showSummary. It is the denominator for category shares,
     * unlike the presenter's total, which scales the period bars.
     */
    private BigDecimal total = new BigDecimal(0d);
}
