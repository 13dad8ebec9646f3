/*
 * Lets the user choose a statistics period (month, year or all) and, for month, a year on a wheel
 * from 2016 to the current year. The starting period and year come from arguments read in
 * `initViews`. On Confirm, `onClick` reads the checked radio button and wheel position and
 * compares them with the starting values. It calls `OnConfirmListener` only if something changed,
 * and any click dismisses. The radio group's change listener shows the wheel only while Month is
 * checked.
 */
package cn.ixtatia.bookkeeping.android.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.enums.ViewType;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.Date;

public class StatisticsSelectorDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private RadioGroup typeGroup;
    private RadioButton monthButton, yearButton, allButton;
    private WheelView yearWheel;
    private NumericWheelAdapter yearAdapter;
    private OnConfirmListener listener;

    /**
     * Starting selection from the arguments; kept unchanged so `onClick` can detect whether the
     * user altered it.
     */
    private ViewType period = null;
    private String time = "";

    /**
     * `time` is a year as digits; null or empty makes the wheel start at its first item, 2016.
     */
    public static StatisticsSelectorDialog newInstance(ViewType period, String time) {
        StatisticsSelectorDialog dlg = new StatisticsSelectorDialog();
        Bundle args = new Bundle();
        args.putSerializable("type", period);
        args.putString("time", time);
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * Month is also the fallback when nothing is checked (id -1), so a null starting period with
     * no pick confirms as month.
     */
    private ViewType getSelectedPeriod() {
        int checkedId = typeGroup.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.rbYear:
                return ViewType.year;
            case R.id.rbAll:
                return ViewType.all;
            default:
                return ViewType.month;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvConfirm) {
            ViewType period = getSelectedPeriod();
            // The adapter item is unboxed to an int year and turned into a string. For example,
            // wheel index 2 gives "2018".
            String time = String.valueOf((int) yearAdapter.getItem(yearWheel.getCurrentItem()));

            // Notify only when the period or, for the month view, the selected year changed
            boolean changed = this.period != period
                    || (this.period == ViewType.month && !time.equals(this.time));
            if (listener != null && changed) {
                listener.onConfirm(period, time);
            }
        }
        dismiss();
    }

    private void initViews() {
        if (getArguments() != null) {
            period = (ViewType) getArguments().getSerializable("type");
            time = getArguments().getString("time");
        }

        yearWheel = rootView.findViewById(R.id.wlYearSelected);

        // Current year from the presenter's formatter; the parse expects its output to be digits
        // only.
        int year = Integer.parseInt(HomePresenter.YEAR_FORMAT.format(new Date()));
        // A non-empty `time` must be numeric, or `parseInt` throws; 0 stands for "no year given".
        int selectedYear = !TextUtils.isEmpty(time) ? Integer.parseInt(time) : 0;
        // Range is inclusive: with a current year of 2024 there are 9 items, and `indexOf(2018)`
        // is 2. A year outside the range, including 0, returns a negative index and falls back to
        // item 0.
        yearAdapter = new NumericWheelAdapter(2016, year);
        yearWheel.setAdapter(yearAdapter);
        yearWheel.setCyclic(false);
        int index = yearAdapter.indexOf(selectedYear);
        yearWheel.setCurrentItem(index < 0 ? 0 : index);

        typeGroup = rootView.findViewById(R.id.rgTypes);
        // Registered before the `setChecked` calls below, so checking Year or All on open fires it
        // and hides the wheel at once.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbMonth) {
                    yearWheel.setVisibility(View.VISIBLE);
                } else {
                    yearWheel.setVisibility(View.GONE);
                }
            }
        });
        monthButton = rootView.findViewById(R.id.rbMonth);
        yearButton = rootView.findViewById(R.id.rbYear);
        allButton = rootView.findViewById(R.id.rbAll);
        rootView.findViewById(R.id.tvConfirm).setOnClickListener(this);

        // A null period checks nothing here, leaving the group as the layout defines it.
        if (period != null) {
            switch (period) {
                case month:
                    monthButton.setChecked(true);
                    break;
                case year:
                    yearButton.setChecked(true);
                    break;
                case all:
                    allButton.setChecked(true);
                    break;
            }
        }
    }

    /**
     * Only held in this field; confirming without it just closes the dialog.
     */
    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.NormalDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must precede attaching the content to the dialog window; combined with `STYLE_NO_TITLE`
        // the dialog has no title area.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated and initialised once; later view creations return the same tree with the user's
        // current choices intact.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.dlg_statistics_selector, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(true);
            final Window window = dialog.getWindow();
            if (null == window) {
                return;
            }
            // Full screen width, height fitted to content, anchored at the bottom with a
            // transparent window background.
            window.setLayout(ScreenUtils.getScreenMetrics(getActivity()).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * `time` is the wheel's year as a string, sent even when the chosen period is year or all.
     */
    public interface OnConfirmListener {

        void onConfirm(ViewType period, String time);

    }
}
