/*
 * Shows one month as a horizontal strip of day cells with the selected day's bookkeeping entries
 * listed below it, plus the month's totals. A CalendarPresenter builds the days and fetches
 * entries, then calls back showMessage, showDays and showTotals, which feed two nested adapters.
 * Both adapters read the presenter's page as the selected day index, and tapping a cell moves that
 * selection. The title opens a year-month picker that sends the chosen date to the presenter. Add
 * and delete events on the RxBus reload the month.
 */
package cn.ixtatia.bookkeeping.android.ui.calendar;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseFragment;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.AddActivity;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.DetailActivity;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.CalendarDayBean;
import cn.ixtatia.bookkeeping.data.bean.DayBookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.enums.FlowType;

import io.reactivex.functions.Function;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarFragment extends BaseFragment implements CalendarContract.View, View.OnClickListener {
    private CalendarContract.Presenter presenter;

    /**
     * Year-month picker built once in initDatePicker and shown only when the title is tapped; its
     * range runs from startCalendar to currentCalendar.
     */
    private com.bigkoo.pickerview.view.TimePickerView datePicker;

    private TextView title, leftView, rightView;
    private View addButton;

    private RecyclerView calendarList, bookkeepingList;
    private BookkeepingAdapter bookkeepingAdapter;
    private CalendarDayAdapter calendarAdapter;

    public static CalendarFragment newInstance() {
        CalendarFragment fragment = new CalendarFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_calendar;
    }


    /**
     * Upper bound of the picker range, so months after the present one cannot be chosen.
     */
    private Calendar currentCalendar() {
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        return ca;
    }

    /**
     * Lower bound of the picker range; only year, month and day are set, so the time-of-day fields
     * keep the current clock values from getInstance.
     */
    private Calendar startCalendar() {
        Calendar ca = Calendar.getInstance();
        ca.set(2016, Calendar.JANUARY, 1);

        return ca;
    }

    private void initDatePicker() {
        // The six flags follow the library's year, month, day, hour, minute, second order, so only
        // year and month columns appear. The chosen date goes to presenter.setDate, which clears
        // the picked day and reloads that month.
        datePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this.getContext(), new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                presenter.setDate(date);
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .isDialog(true)
                .setRangDate(startCalendar(), currentCalendar())
                .build();
        // The dialog is only adjusted when the picker was built in dialog mode. Its container is
        // stretched to full width and anchored at the bottom, and the window slides in with the
        // picker animation.
        Dialog mDialog = datePicker.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            datePicker.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
            }
        }
    }

    @Override
    protected void initViews() {
        // The presenter must exist before the adapters bind, because both adapters and the add
        // button read presenter.getPage().
        this.presenter = new CalendarPresenter(this);

        bookkeepingList = rootView.findViewById(R.id.rvBookkeepingList);
        bookkeepingList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        bookkeepingAdapter = new BookkeepingAdapter();
        bookkeepingList.setAdapter(bookkeepingAdapter);

        addButton = rootView.findViewById(R.id.ivAdd);
        leftView = rootView.findViewById(R.id.tvLeft);
        rightView = rootView.findViewById(R.id.tvRight);
        title = rootView.findViewById(R.id.tvTitle);
        title.setOnClickListener(this);
        addButton.setOnClickListener(this);

        calendarList = rootView.findViewById(R.id.rvCalendarList);
        calendarList.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false));
        calendarAdapter = new CalendarDayAdapter();
        calendarList.setAdapter(calendarAdapter);

        // The picker is built before the first reload. reload() is asynchronous, so the lists stay
        // empty until the presenter calls showDays.
        initDatePicker();
        presenter.reload();
        observeBookkeepingChanges();
    }

    @Override
    protected void onFirstVisible() {
    }

    @Override
    protected void onLazyLoad() {
    }

    /**
     * The subscription is stored in the inherited disposable field. The map step casts every bus
     * event to RxMessages, so other event types are not expected on this bus.
     */
    private void observeBookkeepingChanges() {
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
                    public void accept(@NonNull RxMessages messages) throws Exception {
                        // A reload runs only while the fragment is still attached, because reload
                        // later calls back into the views.
                        if (null != messages) {
                            // 51 and 52 are the bookkeeping add and delete message types
                            if ((messages.getType() == RxMessages.BOOK_KEEPING_ADD ||
                                    messages.getType() == RxMessages.BOOK_KEEPING_DEL)
                                    && !CalendarFragment.this.isDetached() && CalendarFragment.this.isAdded() ) {
                                presenter.reload();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAdd:
                // The selected day's timeStr is parsed back into a Date so the new entry starts on
                // that day. If the page is past the end of the list, getDayAt returns null and
                // nothing is launched.
                CalendarDayBean day = calendarAdapter.getDayAt(presenter.getPage());
                if (null != day) {
                    try {
                        AddActivity.launchWithTime(v.getContext(), HomePresenter.DAY_ID_FORMAT.parse(day.getTimeStr()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.tvTitle:
                datePicker.show();
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Detaching first makes pending presenter callbacks see a null view and skip the UI.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showMessage(String message) {
        // The presenter uses this to put the year and month label into the title.
        title.setText(message);
    }

    @Override
    public void showDays(List<CalendarDayBean> days) {
        // Each reload calls this twice: once after the month's days are built and once after
        // entries are merged in.
        if (null != calendarAdapter) {
            calendarAdapter.updateDays(days);
        }

        // Scrolls so the highlighted day is on screen. For example, page 14 (the 15th) brings the
        // 15th cell into view.
        calendarList.scrollToPosition(presenter.getPage());
    }

    @Override
    public void showTotals(String summary, String balance) {
        leftView.setText(summary);
        rightView.setText(balance);
    }

    /**
     * Caches the row's child views so binding does not repeat the findViewById lookups.
     */
    class BookkeepingHolder extends RecyclerView.ViewHolder {
        private Space bottomPaddingView;
        private View topPaddingView, midPaddingView, imageView, editView;
        private TextView categoryNameView, moneyView;
        private ImageView logoView;

        public BookkeepingHolder(@NonNull View itemView) {
            super(itemView);

            topPaddingView = itemView.findViewById(R.id.vTopPadding);
            midPaddingView = itemView.findViewById(R.id.vMidPadding);
            imageView = itemView.findViewById(R.id.ivImage);
            editView = itemView.findViewById(R.id.ivEdit);
            logoView = itemView.findViewById(R.id.ivCategoryLogo);
            categoryNameView = itemView.findViewById(R.id.tvCategoryName);
            moneyView = itemView.findViewById(R.id.tvMoney);
            bottomPaddingView = itemView.findViewById(R.id.vBottomPadding);
        }
    }

    /**
     * Rows for the entries of the single day currently selected in the strip.
     */
    class BookkeepingAdapter extends RecyclerView.Adapter<BookkeepingHolder> {
        private List<BookkeepingBean> items = new ArrayList<>();

        public BookkeepingAdapter() {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * A null bean or a null list leaves the rows empty; the list is copied, so later changes
         * to the bean's list do not affect the adapter.
         */
        public void setBookkeeping(DayBookkeepingBean bookkeeping) {
            items.clear();
            if (null != bookkeeping && null != bookkeeping.getList()) {
                items.addAll(bookkeeping.getList());
            }

            this.notifyDataSetChanged();
        }

        @NonNull
        @Override
        public BookkeepingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BookkeepingHolder holder = new BookkeepingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_bookkeeping, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull BookkeepingHolder holder, final int position) {
            BookkeepingBean book = this.items.get(position);
            // The top spacer shows only on the first row and the bottom spacer only on the last,
            // so a single row shows both.
            if( position == 0){
                holder.topPaddingView.setVisibility(View.VISIBLE);
            }else{
                holder.topPaddingView.setVisibility(View.GONE);
            }
            holder.categoryNameView.setText(book.getCategoryName());
            ImageLoaderUtils.loadImagePlace1(holder.itemView.getContext(), holder.logoView, book.getResource());
            int imageVisibility = View.GONE;
            // The image marker appears only when the entry has at least one image; a null list
            // counts as none.
            if (null != book.getImages() && book.getImages().size() != 0) {
                imageVisibility = View.VISIBLE;
            }
            holder.imageView.setVisibility(imageVisibility);
            // The edit marker shows when the entry's content text is non-empty.
            holder.editView.setVisibility(TextUtils.isEmpty(book.getContent()) ? View.GONE : View.VISIBLE);

            // Only the outcome type gets a minus sign and the outcome colour. Any other type, null
            // included, is shown with a plus sign.
            if (FlowType.outcome.name().equals(book.getType())) {
                holder.moneyView.setText("-" + FormatUtils.formatTwoDecimals(book.getMoney()));
                holder.moneyView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text_outcome));
            } else {
                holder.moneyView.setText("+" + FormatUtils.formatTwoDecimals(book.getMoney()));
                holder.moneyView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text_title));
            }

            if( position == this.items.size()-1){
                holder.bottomPaddingView.setVisibility(View.VISIBLE);
            }else{
                holder.bottomPaddingView.setVisibility(View.GONE);
            }

            // The listener captures the position at bind time and looks the entry up in items when
            // tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailActivity.start(v.getContext(), items.get(position));
                }
            });
        }
    }

    /**
     * Caches the views of one day cell: weekday label, day number, entry count, background and
     * today marker.
     */
    class CalendarDayHolder extends RecyclerView.ViewHolder {
        private TextView weekView, dayView, countView;
        private View contentView, todayView;

        public CalendarDayHolder(@NonNull View itemView) {
            super(itemView);
            weekView = itemView.findViewById(R.id.tvWeek);
            dayView = itemView.findViewById(R.id.tvDay);
            countView = itemView.findViewById(R.id.tvCount);
            contentView = itemView.findViewById(R.id.vContent);
            todayView = itemView.findViewById(R.id.ivToday);
        }
    }

    /**
     * One cell per day of the shown month, with position p holding the day p + 1.
     */
    class CalendarDayAdapter extends RecyclerView.Adapter<CalendarDayHolder> {
        private List<CalendarDayBean> days = new ArrayList<>();

        public CalendarDayAdapter() {
        }

        /**
         * The list is copied and the entry list is seeded from the first day. refresh then sets
         * the entry list from the presenter's selected page, and an empty or null input clears
         * both lists.
         */
        public void updateDays(List<CalendarDayBean> days) {
            this.days.clear();
            if (null != days && days.size() > 0) {
                this.days.addAll(days);
                bookkeepingAdapter.setBookkeeping(this.days.get(0).getBookkeeping());
            } else {
                bookkeepingAdapter.setBookkeeping(null);
            }
            this.refresh();
        }

        /**
         * Rebinds every cell so the highlight follows the selection. A page outside days (an empty
         * strip) leaves the entry list empty.
         */
        public void refresh() {
            notifyDataSetChanged();
            CalendarDayBean day = getDayAt(presenter.getPage());
            bookkeepingAdapter.setBookkeeping(null == day ? null : day.getBookkeeping());
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        @NonNull
        @Override
        public CalendarDayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CalendarDayHolder holder = new CalendarDayHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull CalendarDayHolder holder, final int position) {
            CalendarDayBean day = days.get(position);
            holder.dayView.setText("" + day.getDay());
            holder.todayView.setVisibility(day.isToday() ? View.VISIBLE : View.GONE);
            holder.weekView.setText(day.getWeek());

            // The count is shown whenever the day has a non-null entry list, so an empty list
            // shows "0". It is hidden when no data was merged for that day.
            if (null != days.get(position).getBookkeeping() && null != days.get(position).getBookkeeping().getList()) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(String.valueOf(days.get(position).getBookkeeping().getList().size()));
            } else {
                holder.countView.setVisibility(View.GONE);
            }

            // The cell whose position equals the presenter's page gets the calendar background;
            // every other cell is white.
            if (presenter.getPage() == position) {
                holder.contentView.setBackgroundResource(R.color.calendar_bg);
            } else {
                holder.contentView.setBackgroundResource(android.R.color.white);
            }
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setPage also marks the day as picked, so later reloads keep this selection.
                    // refresh then rebinds the highlight and swaps the entry list locally, without
                    // fetching again.
                    presenter.setPage(position);
                    refresh();
                }
            });
        }

        /**
         * Returns null for any position at or beyond the size; for example, with an empty list
         * every page gives null.
         */
        public CalendarDayBean getDayAt(int position) {
            return position < days.size() ? days.get(position) : null;
        }
    }

}
