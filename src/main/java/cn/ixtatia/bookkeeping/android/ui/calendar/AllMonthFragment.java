/*
 * Shows the selected book's income and outcome month by month, with overall totals above the list.
 * initViews finds the views, attaches a MonthCountAdapter, creates an AllMonthPresenterImpl bound
 * to this fragment and asks it to load. The presenter later calls showAllMonth, which writes the
 * totals and passes the month list and the two maxima to the adapter. Each row draws an income bar
 * and an outcome bar sized against those maxima, and opens MonthDetailActivity when tapped.
 * onDestroy detaches the presenter so a response that arrives later is not delivered.
 */
package cn.ixtatia.bookkeeping.android.ui.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseFragment;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.data.bean.AllMonthBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class AllMonthFragment extends BaseFragment implements AllMonthContract.View{

    private TextView totalOutcomeText = null;
    private TextView totalIncomeText = null;
    private RecyclerView monthList = null;
    private AllMonthContract.Presenter presenter = null;

    /**
     * Created in initViews; showAllMonth writes into it, so that callback needs initViews to have
     * run first.
     */
    private MonthCountAdapter adapter = null;

    /**
     * Takes no arguments; the fragment gets all of its data through the presenter.
     */
    public static AllMonthFragment newInstance() {
        AllMonthFragment fragment = new AllMonthFragment();
        return fragment;
    }

    @Override
    public void showAllMonth(AllMonthBean allMonth) {
        // A null result is ignored, so the previous totals and rows stay on screen. Outcome always
        // gets a leading minus and income a leading plus, whatever the sign of the amount.
        if (allMonth != null) {
            totalOutcomeText.setText("总支出：-" + FormatUtils.formatTwoDecimals(allMonth.getTotalOutcome()));
            totalIncomeText.setText("总收入：+" + FormatUtils.formatTwoDecimals(allMonth.getTotalIncome()));
            adapter.setData(allMonth.getMonth(), allMonth.getMaxIncome(), allMonth.getMaxOutcome());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_month;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {
        // The adapter is attached before loadAllMonth at the end of this method, so the callback
        // has somewhere to put the months.
        presenter = new AllMonthPresenterImpl(this);
        totalOutcomeText = rootView.findViewById(R.id.tvTotalOutcome);
        totalIncomeText = rootView.findViewById(R.id.tvTotalIncome);
        monthList = rootView.findViewById(R.id.rvMonthList);
        monthList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MonthCountAdapter();
        monthList.setAdapter(adapter);
        presenter.loadAllMonth();
    }

    @Override
    public void onDestroy() {
        // Detaching clears the presenter's view reference, so a response arriving after this is
        // dropped instead of touching destroyed views.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * Rows are the months in the order given; the adapter keeps its own copy of the list plus the
     * two maxima used to size the bars.
     */
    class MonthCountAdapter extends RecyclerView.Adapter<MonthCountViewHolder> {

        private List<AllMonthBean.MonthBean> months = new ArrayList<>();
        private BigDecimal maxIncome = null;
        private BigDecimal maxOutcome = null;

        /**
         * Fraction of the row width a bar reaches when its month equals the maximum; every bar is
         * this value times the month's share.
         */
        private float barWidthRatio = 0.5915F;

        /**
         * Null maxima become zero so onBindViewHolder can compare them without a null check, and a
         * null list just empties the rows. Every call rebinds the whole list.
         */
        public void setData(List<AllMonthBean.MonthBean> months, BigDecimal maxIncome, BigDecimal maxOutcome){
            this.maxIncome = maxIncome;
            if (this.maxIncome == null) {
                this.maxIncome = new BigDecimal(0);
            }
            this.maxOutcome = maxOutcome;
            if (this.maxOutcome == null) {
                this.maxOutcome = new BigDecimal(0);
            }
            this.months.clear();
            if (months != null) {
                this.months.addAll(months);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return months.size();
        }

        @NonNull
        @Override
        public MonthCountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MonthCountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_count, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MonthCountViewHolder holder, int position) {
            AllMonthBean.MonthBean month = months.get(position);
            // The time string is read as four year digits then two month digits: "202403" gives
            // year "2024" and month "03", shown as "3" once parseInt drops the leading zero.
            String year = month.getTime().substring(0, 4);
            String monthStr = month.getTime().substring(4, 6);
            holder.monthText.setText(Integer.parseInt(monthStr) + "");
            holder.yearText.setText(year);
            holder.incomeText.setText("收：" + FormatUtils.formatTwoDecimals(month.getIncome()));
            holder.outcomeText.setText("支：" + FormatUtils.formatTwoDecimals(month.getOutcome()));
            // The listener is set on every bind so a recycled row opens the month it now shows,
            // passing the raw time string that MonthDetailActivity reads.
            holder.itemView.findViewById(R.id.vContentBg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonthDetailActivity.start(v.getContext(), month.getTime());
                }
            });
            // A year heading appears on the first row and wherever the year differs from the row
            // above: for 202403, 202401, 202312 it shows on the first and third rows only. Rows
            // without a heading also hide the padding, so a recycled row loses a heading it had
            // before.
            if (position == 0 || !months.get(position - 1).getTime().substring(0, 4).equals(year)) {
                holder.titlePadding.setVisibility(View.VISIBLE);
                holder.yearTitle.setVisibility(View.VISIBLE);
                holder.yearTitle.setText(year + "年");
            } else {
                holder.titlePadding.setVisibility(View.GONE);
                holder.yearTitle.setVisibility(View.GONE);
            }

            // Cloning copies this row's current constraints; only the two bar widths change before
            // applyTo writes them back to the same container.
            ConstraintSet constraintSet = new ConstraintSet();

            constraintSet.clone(holder.container);

            // Share of the maximum at four decimals, left at zero when the maximum is zero so
            // nothing is divided by zero. Income 500 against a maximum of 2000 gives 0.2500, so
            // the bar is 0.5915 × 0.25 ≈ 0.148 of the parent width.
            BigDecimal incomeRatio = new BigDecimal(0);
            if (maxIncome.compareTo(BigDecimal.ZERO) > 0) {
                incomeRatio = month.getIncome().divide(maxIncome, 4, RoundingMode.HALF_UP);
            }
            BigDecimal outcomeRatio = new BigDecimal(0);
            if (maxOutcome.compareTo(BigDecimal.ZERO) > 0) {
                outcomeRatio = month.getOutcome().divide(maxOutcome, 4, RoundingMode.HALF_UP);
            }
            // bar widths scale with this month's share of the maximum
            constraintSet.constrainPercentWidth(holder.incomeBar.getId(), barWidthRatio * incomeRatio.floatValue());
            constraintSet.constrainPercentWidth(holder.outcomeBar.getId(), barWidthRatio * outcomeRatio.floatValue());

            constraintSet.applyTo(holder.container);
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so binding never searches the
     * layout again.
     */
    class MonthCountViewHolder extends RecyclerView.ViewHolder{

        TextView monthText;
        TextView yearText;
        TextView incomeText;
        TextView outcomeText;
        TextView yearTitle;
        View titlePadding;
        View outcomeBar;
        View incomeBar;
        ConstraintLayout container;

        public MonthCountViewHolder(@NonNull View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.container);
            this.monthText = itemView.findViewById(R.id.tvMonth);
            this.yearText = itemView.findViewById(R.id.tvYear);
            this.incomeText = itemView.findViewById(R.id.tvIncome);
            this.outcomeText = itemView.findViewById(R.id.tvOutcome);
            this.yearTitle = itemView.findViewById(R.id.tvYearTitle);
            this.titlePadding = itemView.findViewById(R.id.vTitlePadding);
            this.outcomeBar = itemView.findViewById(R.id.vOutcome);
            this.incomeBar = itemView.findViewById(R.id.vIncome);
        }
    }
}
