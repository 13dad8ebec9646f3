/*
 * Renders the home ledger as one RecyclerView list of mixed objects: month summaries, day headers,
 * day footers, single entries and blank markers. Each object is mapped by its class to a view type
 * and a holder. The caller fills it through setItems for a fresh page and appendItems for later
 * pages, plus setBook, setAd and setListener, and the holders read these shared fields while
 * binding. Until setItems receives a list holding HomePresenter.BLANK_TAG, one extra trailing
 * position shows a loading footer. Entry rows nest a small horizontal ImageAdapter for attached
 * pictures.
 */
package cn.ixtatia.bookkeeping.android.home;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.util.GlideApp;
import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ad.AdBeanClickListener;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.AddActivity;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.DetailActivity;
import cn.ixtatia.bookkeeping.android.ui.calendar.CalendarActivity;
import cn.ixtatia.bookkeeping.android.ui.message.MessageActivity;
import cn.ixtatia.bookkeeping.android.widget.CustomLinearLayoutManager;
import cn.ixtatia.bookkeeping.android.widget.footer.LoadMoreViewHolder;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.data.bean.AdBean;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.DayBookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.DayBookkeepingEndBean;
import cn.ixtatia.bookkeeping.data.bean.MonthBookkeepingBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.enums.FlowType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses the raw adapter type so holders of different classes can be returned, and binding
 * dispatches on each holder's runtime class.
 */
public class HomeAdapter extends RecyclerView.Adapter {

    /**
     * View type codes. TYPE_BLANK also covers Strings and any unrecognised item class, and
     * TYPE_LOADING is only produced for the position just past the last item.
     */
    private static final int TYPE_MONTH = 0;
    private static final int TYPE_DAY = 1;
    private static final int TYPE_DAY_FOOTER = 2;
    private static final int TYPE_BOOKKEEPING = 3;
    private static final int TYPE_BLANK = 4;
    private static final int TYPE_LOADING = 5;

    /**
     * Selected book, which supplies the top row's name and the budget for the remaining amount.
     * setBook does not notify, so a change shows on the next bind.
     */
    private BookBean book = null;
    /**
     * Adapter-owned copy of the rows; setItems and appendItems copy into it rather than keeping
     * the caller's list.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Kept for callers through getHasMore and setHasMore; the item count and the loading footer
     * depend on reachedEnd instead.
     */
    private boolean hasMore = true;
    /**
     * Set by setItems when the list contains the blank marker; while false, a loading footer
     * follows the last item.
     */
    private boolean reachedEnd = false;

    private OnBookClickListener listener = null;

    /**
     * Ad shown in day footers and checked by the day header at position 1; null means no ad.
     */
    private AdBean ad = null;

    @Override
    public int getItemCount() {
        // One extra position for the loading footer until the end of the data is reached
        if (reachedEnd){
            return items.size();
        }else{
            return items.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position one past the data, which only exists while reachedEnd is false.
        if (position == items.size()){
            return TYPE_LOADING;
        }
        Object object = items.get(position);
        if (object instanceof MonthBookkeepingBean) {
            return TYPE_MONTH;
        } else if (object instanceof DayBookkeepingBean) {
            return TYPE_DAY;
        } else if (object instanceof DayBookkeepingEndBean) {
            return TYPE_DAY_FOOTER;
        } else if (object instanceof BookkeepingBean) {
            return TYPE_BOOKKEEPING;
        } else if (object instanceof String) {
            return TYPE_BLANK;
        } else {
            return TYPE_BLANK;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Entries receive their bean directly, while month, day and footer holders take the
        // position because they read neighbouring items or react to fixed positions.
        // BlankViewHolder needs no binding.
        if (holder instanceof MonthViewHolder) {
            ((MonthViewHolder) holder).bind(position);
        } else if (holder instanceof DayViewHolder) {
            ((DayViewHolder) holder).bind(position);
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(position);
        } else if (holder instanceof BookkeepingViewHolder) {
            ((BookkeepingViewHolder) holder).bind((BookkeepingBean) items.get(position));
        } else if(holder instanceof LoadMoreViewHolder){
            ((LoadMoreViewHolder)holder).reset();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each view type inflates its own layout with attachToRoot false, as RecyclerView adds the
        // view itself.
        switch (viewType) {
            case TYPE_MONTH:
                return new MonthViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_month, parent, false));

            case TYPE_DAY:
                return new DayViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_day_header, parent, false));

            case TYPE_DAY_FOOTER:
                return new FooterViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_day_footer, parent, false));

            case TYPE_BOOKKEEPING:
                return new BookkeepingViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookkeeping_no_image_new, parent, false));
            case TYPE_LOADING:
                return new LoadMoreViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading_more,parent,false)
                );
            default:
                return new BlankViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_blank, parent, false));
        }

    }

    public void setAd(AdBean ad) {
        this.ad = ad;
        // Full refresh, so the footers and the day header at position 1, which all read ad, are
        // bound again.
        notifyDataSetChanged();
    }

    public boolean getHasMore(){
        return hasMore;
    }

    public void setItems(List<Object> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);

            // Only a full replacement can mark the end. appendItems never changes reachedEnd, and
            // a null list leaves the previous value in place.
            reachedEnd = this.items.contains(HomePresenter.BLANK_TAG);
        }
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore){
        this.hasMore = hasMore;
    }

    public void appendItems(List<Object> items){
        if (items != null){
            // The inserted range starts at the old size. With 20 rows and 10 new ones, positions
            // 20 to 29 are announced and the loading footer moves from 20 to 30.
            int start = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(start,items.size());
        }

    }

    public void setBook(BookBean book) {
        this.book = book;
    }

    public void setListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empty row for blank markers and unknown item types.
     */
    class BlankViewHolder extends RecyclerView.ViewHolder {
        public BlankViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Month summary row. At position 0 it also carries the toolbar controls and the book name, and
     * any month can show a year banner above itself.
     */
    class MonthViewHolder extends RecyclerView.ViewHolder {

        private View toolbarMargin;
        private View topMargin;
        private View topYearMargin;
        private View topYearIconMargin;
        private View topPadding;
        private ImageView topYearIcon;
        private TextView topYear;
        private View calendar;
        private View message;
        private View search;
        private TextView bookName;
        private TextView month;
        private TextView income;
        private TextView outcome;
        private TextView left;

        public MonthViewHolder(@NonNull View itemView) {
            super(itemView);

            toolbarMargin = itemView.findViewById(R.id.vToolBarMargin);
            topMargin = itemView.findViewById(R.id.vTopMargin);
            topYearMargin = itemView.findViewById(R.id.vTopYearMargin);
            topYearIconMargin = itemView.findViewById(R.id.vTopYearIconMargin);
            topYearIcon = itemView.findViewById(R.id.ivTopYearIcon);
            topYear = itemView.findViewById(R.id.tvTopYear);
            topPadding = itemView.findViewById(R.id.vTopPadding);
            calendar = itemView.findViewById(R.id.ivCalendar);
            message = itemView.findViewById(R.id.ivMessage);
            search = itemView.findViewById(R.id.ivSearch);
            bookName = itemView.findViewById(R.id.tvBookName);
            month = itemView.findViewById(R.id.tvMonth);
            income = itemView.findViewById(R.id.tvIncome);
            left = itemView.findViewById(R.id.tvLeft);
            outcome = itemView.findViewById(R.id.tvOutcome);

            // Click handlers that don't depend on the bound item are set once here. The calendar
            // reads the selected book from preferences at click time.
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageActivity.start(view.getContext());
                }
            });

            calendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalendarActivity.start(view.getContext(), PreferenceRepository.INSTANCE.getSelectedBook());
                }
            });
        }

        public void bind(int position) {
            // Hide the year banner on every bind, since a recycled holder may still show one;
            // bindYearHeader turns it back on when needed.
            topYear.setVisibility(View.GONE);
            topYearIcon.setVisibility(View.GONE);
            topYearMargin.setVisibility(View.GONE);
            topYearIconMargin.setVisibility(View.GONE);
            topMargin.setVisibility(View.VISIBLE);

            if (position == 0) {
                topPadding.setVisibility(View.VISIBLE);
                calendar.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
                search.setVisibility(View.GONE);
                bookName.setVisibility(View.VISIBLE);
                if (book != null) {
                    bookName.setText(book.getName());
                }
                toolbarMargin.setVisibility(View.VISIBLE);

                // The listener is read at click time, so setListener may be called after binding;
                // with a null listener the tap does nothing.
                bookName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onBookNameClick();
                        }
                    }
                });
            } else {
                topPadding.setVisibility(View.GONE);
                calendar.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                search.setVisibility(View.GONE);
                bookName.setVisibility(View.GONE);
                toolbarMargin.setVisibility(View.GONE);
            }

            Object object = items.get(position);
            if (object instanceof MonthBookkeepingBean) {
                MonthBookkeepingBean monthBookkeepingBean = (MonthBookkeepingBean) object;
                bindMonth(monthBookkeepingBean);
                // Position 0 has no predecessor, so no year banner appears there.
                bindYearHeader(monthBookkeepingBean, position == 0 ? null : items.get(position - 1));
            }
        }

        public void bindMonth(MonthBookkeepingBean monthBookkeepingBean) {
            if (monthBookkeepingBean != null) {

                String monthTime = monthBookkeepingBean.getMonthTime();
                // The first four characters are the year and the rest the month, so "202403" gives
                // month 3 after Integer.valueOf drops the leading zero.
                int month = Integer.valueOf(monthTime.substring(4, monthTime.length()));
                this.month.setText(String.valueOf(month));

                String incomeAmount = FormatUtils.formatTwoDecimals(monthBookkeepingBean.getMonthIncome());
                String outcomeAmount = FormatUtils.formatTwoDecimals(monthBookkeepingBean.getMonthOutcome());
                String leftAmount = null;
                // Remaining amount is budget minus this month's outcome. Without a book it is 0
                // minus outcome, so an outcome of 120.50 gives -120.50 before formatting.
                if (book != null) {
                    leftAmount = FormatUtils.formatTwoDecimals(book.getBudget().subtract(monthBookkeepingBean.getMonthOutcome()));
                } else {
                    leftAmount = FormatUtils.formatTwoDecimals(new BigDecimal(0).subtract(monthBookkeepingBean.getMonthOutcome()));
                }

                income.setText(formatAmount(incomeAmount));
                outcome.setText(formatAmount(outcomeAmount));
                left.setText(formatAmount(leftAmount));
            }
        }

        public void bindYearHeader(MonthBookkeepingBean monthBookkeepingBean, Object lastObject) {
            int year = Integer.valueOf(monthBookkeepingBean.getMonthTime().substring(0, 4));
            int lastYear = year;
            // Only a preceding day footer supplies the previous year. Any other predecessor leaves
            // lastYear equal to year, so no banner is shown.
            if (lastObject != null && lastObject instanceof DayBookkeepingEndBean) {
                DayBookkeepingEndBean dayBookkeepingEndBean = (DayBookkeepingEndBean) lastObject;
                lastYear = Integer.valueOf(dayBookkeepingEndBean.getDayTime().substring(0, 4));
            }
            // A month "202401" after a day footer whose day starts with 2023 shows a 2024 banner
            // and swaps the plain top margin for the banner's margins.
            if (year != lastYear) {
                topYear.setVisibility(View.VISIBLE);
                topYearIcon.setVisibility(View.VISIBLE);
                topYearMargin.setVisibility(View.VISIBLE);
                topYearIconMargin.setVisibility(View.VISIBLE);
                topMargin.setVisibility(View.GONE);

                topYear.setText(String.valueOf(year));
            }
        }

        /**
         * Splits the amount at its first dot: the integer part and the dot get 15dp, the decimals
         * 12dp. For "12.50" the dot is at index 2, giving spans 0–3 and 3–5. With no dot, indexOf
         * returns -1, so the first span is empty and the whole string gets 12dp.
         */
        public SpannableStringBuilder formatAmount(String amount){
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(amount);

            int indexOfDot = amount.indexOf(".");
            AbsoluteSizeSpan integerSpan = new AbsoluteSizeSpan(15, true);
            spannableStringBuilder.setSpan(integerSpan, 0, indexOfDot + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan decimalSpan = new AbsoluteSizeSpan(12, true);
            spannableStringBuilder.setSpan(decimalSpan, indexOfDot + 1, amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
        }
    }

    class DayViewHolder extends RecyclerView.ViewHolder {

        private TextView dayTime;
        private TextView week;
        private TextView count;
        private TextView noData;
        private TextView noDataPoint;

        public DayViewHolder(@NonNull View itemView) {
            super(itemView);

            dayTime = itemView.findViewById(R.id.tvDayTime);
            week = itemView.findViewById(R.id.tvWeek);
            count = itemView.findViewById(R.id.tvCount);

            noData = itemView.findViewById(R.id.tvNoData);
            noDataPoint = itemView.findViewById(R.id.tvNoDataPoint);
        }

        public void bind(int position) {
            DayBookkeepingBean dayBookkeepingBean = (DayBookkeepingBean) items.get(position);
            // The empty-day prompt replaces the income and outcome line only when four conditions
            // hold: the header is at position 1, an ad is set, the home-ad preference is on, and
            // the day has no entries. A null entry list counts as empty.
            if (position==1 && ad!=null && PreferenceRepository.INSTANCE.showHomeAd() && (dayBookkeepingBean.getList() == null || dayBookkeepingBean.getList().size()==0)) {
                noData.setVisibility(View.VISIBLE);
                noDataPoint.setVisibility(View.VISIBLE);
                count.setVisibility(View.GONE);
                noData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddActivity.launch(v.getContext());
                    }
                });
                noDataPoint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddActivity.launch(v.getContext());
                    }
                });
                dayTime.setText(dayBookkeepingBean.getDayStr());
                week.setText(dayBookkeepingBean.getWeekStr());
            } else {
                noData.setVisibility(View.GONE);
                noDataPoint.setVisibility(View.GONE);
                noData.setOnClickListener(null);
                noDataPoint.setOnClickListener(null);
                count.setVisibility(View.VISIBLE);

                dayTime.setText(dayBookkeepingBean.getDayStr());
                week.setText(dayBookkeepingBean.getWeekStr());
                // The string resource receives the formatted day income and then the outcome as
                // its two arguments.
                count.setText(String.format(itemView.getContext().getString(R.string.home_day_time_count),
                        FormatUtils.formatTwoDecimals(dayBookkeepingBean.getDayIncome()),
                        FormatUtils.formatTwoDecimals(dayBookkeepingBean.getDayOutcome())));
            }
        }
    }

    /**
     * Day footer that shows the ad, an add-entry prompt, or nothing. Its own ad field shadows the
     * adapter's, so the adapter's ad is reached through HomeAdapter.this.ad.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout container;
        ImageView ad;
        TextView adDetail;
        TextView noData;
        TextView point;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.clContainer);
            ad = itemView.findViewById(R.id.ivAd);
            adDetail = itemView.findViewById(R.id.tvAdDetail);
            noData = itemView.findViewById(R.id.tvNoData);
            point = itemView.findViewById(R.id.tvPoint);
            // Start hidden; bind sets the actual state.
            noData.setVisibility(View.INVISIBLE);
            point.setVisibility(View.INVISIBLE);
            ad.setVisibility(View.GONE);
            adDetail.setVisibility(View.GONE);
        }

        public void bind(int position) {
            // The active state applies to every day footer once the end is reached, and otherwise
            // only to a footer at position 2.
            if (reachedEnd || position == 2) {
                if (HomeAdapter.this.ad != null && PreferenceRepository.INSTANCE.showHomeAd()){
                    noData.setVisibility(View.INVISIBLE);
                    point.setVisibility(View.INVISIBLE);
                    ad.setVisibility(View.VISIBLE);
                    adDetail.setVisibility(View.VISIBLE);

                    if (HomeAdapter.this.ad.getPlanImage()!=null){
                        ImageLoaderUtils.loadImage(ad,HomeAdapter.this.ad.getPlanImage().getImage());
                        // The ratio string is width:height, so w 640 and h 200 give "640:200". It
                        // is applied to ivAd through a cloned ConstraintSet so the image keeps
                        // that shape.
                        String w2h = HomeAdapter.this.ad.getPlanImage().getW() + ":" + HomeAdapter.this.ad.getPlanImage().getH();
                        ConstraintSet constraintSet = new ConstraintSet();
                        constraintSet.clone(container);
                        constraintSet.setDimensionRatio(R.id.ivAd,w2h);
                        constraintSet.applyTo(container);
                    }
                    if (!TextUtils.isEmpty(HomeAdapter.this.ad.getPlanExtra())){
                        adDetail.setText(HomeAdapter.this.ad.getPlanExtra());
                    } else {
                        adDetail.setText("");
                    }

                    itemView.setOnClickListener(new AdBeanClickListener(HomeAdapter.this.ad));
                }else{
                    // Clearing the Glide request stops a load started for an earlier binding from
                    // landing in this recycled view.
                    GlideApp.with(ad).clear(ad);
                    noData.setVisibility(View.VISIBLE);
                    point.setVisibility(View.VISIBLE);
                    ad.setVisibility(View.GONE);
                    adDetail.setVisibility(View.GONE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AddActivity.launch(view.getContext());
                        }
                    });
                }
            } else {
                GlideApp.with(ad).clear(ad);
                noData.setVisibility(View.INVISIBLE);
                point.setVisibility(View.INVISIBLE);
                ad.setVisibility(View.GONE);
                adDetail.setVisibility(View.GONE);
                // A null listener means an inactive footer no longer opens the ad or the add
                // screen.
                itemView.setOnClickListener(null);
            }
        }
    }

    class BookkeepingViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout container;
        private ImageView logo;
        private TextView categoryName;
        private TextView categoryNameMid;
        private TextView money;
        private TextView moneyMid;
        private TextView content;
        private TextView location;
        private ImageView single;
        private RecyclerView images;

        private ImageAdapter imageAdapter;

        public BookkeepingViewHolder(@NonNull View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.ivCategoryLogo);
            categoryName = itemView.findViewById(R.id.tvCategoryName);
            categoryNameMid = itemView.findViewById(R.id.tvCategoryNameMid);
            money = itemView.findViewById(R.id.tvMoney);
            moneyMid = itemView.findViewById(R.id.tvMoneyMid);
            content = itemView.findViewById(R.id.tvContent);
            container = itemView.findViewById(R.id.clContent);
            images = itemView.findViewById(R.id.rvImages);
            single = itemView.findViewById(R.id.ivSingle);
            location = itemView.findViewById(R.id.tvLocation);

            // Nested image strip: horizontal, with scrolling turned off through
            // setScrollEnabled(false), fixed size, and nested scrolling disabled. One ImageAdapter
            // per holder is reused across binds.
            CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
            linearLayoutManager.setScrollEnabled(false);
            images.setLayoutManager(linearLayoutManager);
            images.setHasFixedSize(true);
            images.setNestedScrollingEnabled(false);
            imageAdapter = new ImageAdapter();
            images.setAdapter(imageAdapter);
        }

        /**
         * Joins city and address with " · " when both are present, so city A and address B give "A
         * · B". Either one alone is used as is, and with neither the view is hidden.
         */
        private void bindLocation(BookkeepingBean bookkeepingBean) {
            String place = "";
            if (!TextUtils.isEmpty(bookkeepingBean.getCity())) {
                place += bookkeepingBean.getCity();
            }

            if (!TextUtils.isEmpty(bookkeepingBean.getAddress())) {
                if (TextUtils.isEmpty(place)) {
                    place += bookkeepingBean.getAddress();
                } else {
                    place += " · " + bookkeepingBean.getAddress();
                }
            }

            if (TextUtils.isEmpty(place)) {
                location.setVisibility(View.GONE);
            } else {
                location.setVisibility(View.VISIBLE);
                location.setText(place);

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(container);
                // The old top constraint is cleared first because a recycled holder may still be
                // anchored to a view that is now hidden.
                constraintSet.clear(location.getId(), ConstraintSet.TOP);

                // Place the location below whichever view is currently shown above it
                if (images.getVisibility() == View.VISIBLE) {
                    constraintSet.connect(location.getId(), ConstraintSet.TOP, images.getId(), ConstraintSet.BOTTOM, ScreenUtils.dp2px(itemView.getContext(), 10.0F));
                } else if (single.getVisibility() == View.VISIBLE) {
                    constraintSet.connect(location.getId(), ConstraintSet.TOP, single.getId(), ConstraintSet.BOTTOM, ScreenUtils.dp2px(itemView.getContext(), 10.0F));
                } else {
                    constraintSet.connect(location.getId(), ConstraintSet.TOP, logo.getId(), ConstraintSet.BOTTOM, ScreenUtils.dp2px(itemView.getContext(), 8.0F));
                }
                constraintSet.applyTo(container);
            }
        }

        public void bind(BookkeepingBean bookkeepingBean) {
            ImageLoaderUtils.loadImagePlace1(itemView.getContext(), logo, bookkeepingBean.getResource());
            categoryName.setText(bookkeepingBean.getCategoryName());
            categoryNameMid.setText(bookkeepingBean.getCategoryName());

            String amount = FormatUtils.formatTwoDecimals(bookkeepingBean.getMoney());

            // Only outcome entries get a leading minus and the outcome colour; every other type
            // uses the title colour.
            if (FlowType.outcome.name().equals(bookkeepingBean.getType())) {
                amount = "-" + amount;
                money.setTextColor(itemView.getContext().getResources().getColor(R.color.text_outcome));
                moneyMid.setTextColor(itemView.getContext().getResources().getColor(R.color.text_outcome));
            } else {
                money.setTextColor(itemView.getContext().getResources().getColor(R.color.text_title));
                moneyMid.setTextColor(itemView.getContext().getResources().getColor(R.color.text_title));
            }

            money.setText(amount);
            moneyMid.setText(amount);

            // Content and images are bound before bindLocation because bindLocation picks its
            // anchor from the visibility these two calls set.
            bindContent(bookkeepingBean.getContent());
            bindImages(bookkeepingBean.getImages());

            bindLocation(bookkeepingBean);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailActivity.start(v.getContext(), bookkeepingBean);
                }
            });
            images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailActivity.start(v.getContext(), bookkeepingBean);
                }
            });
        }

        /**
         * Without content, moneyMid and categoryNameMid are shown and the content line is hidden.
         * With content, money and categoryName appear alongside it.
         */
        private void bindContent(String contentStr) {
            if (TextUtils.isEmpty(contentStr)) {
                moneyMid.setVisibility(View.VISIBLE);
                money.setVisibility(View.GONE);

                categoryNameMid.setVisibility(View.VISIBLE);
                categoryName.setVisibility(View.GONE);

                content.setVisibility(View.GONE);
            } else {
                moneyMid.setVisibility(View.GONE);
                money.setVisibility(View.VISIBLE);

                categoryNameMid.setVisibility(View.GONE);
                categoryName.setVisibility(View.VISIBLE);

                content.setVisibility(View.VISIBLE);
                content.setText(contentStr);
            }
        }

        /**
         * One image uses the single view, two or more go to the nested list, and none hides both.
         * The adapter is emptied whenever the list isn't used, so recycled rows don't keep old
         * images.
         */
        private void bindImages(List<String> images) {
            this.images.setVisibility(View.GONE);
            single.setVisibility(View.GONE);

            try {
                if (images != null && images.size() != 0) {
                    if (images.size() == 1) {
                        this.images.setVisibility(View.GONE);
                        imageAdapter.setImages(null);

                        single.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadRoundedImagePlace2(itemView.getContext(), single, images.get(0));
                    } else {
                        single.setVisibility(View.GONE);

                        this.images.setVisibility(View.VISIBLE);
                        imageAdapter.setImages(images);
                    }
                } else {
                    this.images.setVisibility(View.GONE);
                    single.setVisibility(View.GONE);
                    imageAdapter.setImages(null);
                }
            } catch (Exception e) {
                this.images.setVisibility(View.GONE);
                single.setVisibility(View.GONE);
                imageAdapter.setImages(null);
            }
        }


    }

    class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {

        /**
         * Own copy of the paths; setImages with null just empties it.
         */
        private List<String> images = new ArrayList<>();

        public void setImages(List<String> images) {
            this.images.clear();
            if (images != null) {
                this.images.addAll(images);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // At most three thumbnails are shown, so five images give a count of 3.
            return images.size() > 3 ? 3 : images.size();
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookkeeping_image, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {

            // Binds by position into the copied list; positions stay below 3 because of the capped
            // count.
            ImageLoaderUtils.loadRoundedImage(holder.itemView.getContext(), holder.image, images.get(position));
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.ivSelectedImage);
        }
    }

    /**
     * Implemented by the caller to react to a tap on the book name in the top month row.
     */
    public interface OnBookClickListener {
        void onBookNameClick();
    }

}
