/*
 * Hosts two pages, the all-month statistics and the calendar, in a pager that cannot be swiped;
 * two tab views switch between them. The pager's adapter reads the fragments list, which starts
 * empty. The two fragments are added in a posted runnable, after which the adapter is told its
 * data changed. A tab click jumps to page 0 or 1 without animation and swaps the tab backgrounds
 * so the chosen tab gets label01.
 */
package cn.ixtatia.bookkeeping.android.ui.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.ui.base.BaseFragment;
import cn.ixtatia.base.ui.widget.ControlScrollViewPager;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ui.user.LoginActivity;
import cn.ixtatia.bookkeeping.data.bean.BookBean;

import java.util.ArrayList;

/**
 * 年每月统计 和 年日历页面
 *
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener {

    private ControlScrollViewPager viewPager = null;
    /**
     * Shared with CalendarPagerAdapter: index 0 is the all-month page and index 1 the calendar
     * page, the same indices onClick uses.
     */
    private ArrayList<BaseFragment> fragments = null;

    private View allTab = null;
    private View calendarTab = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_calendar);
        initViews();
    }

    private void initViews() {
        fragments = new ArrayList<>();
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        viewPager = findViewById(R.id.vpContent);
        // With only two pages, a limit of one keeps both fragments alive while the other is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCanScroll(false);
        viewPager.setAdapter(new CalendarPagerAdapter(getSupportFragmentManager()));

        allTab = findViewById(R.id.rbAll);
        allTab.setOnClickListener(this);
        calendarTab = findViewById(R.id.rbCalendar);
        calendarTab.setOnClickListener(this);

        // Adding the fragments waits for the pager's message queue, so the adapter reports no
        // pages until this runs.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                addFragments();
            }
        });
    }

    public void addFragments(){
        fragments.add(AllMonthFragment.newInstance());
        fragments.add(CalendarFragment.newInstance());
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * The activity starts only when LoginActivity.ensureLoggedIn returns true; otherwise nothing
     * is launched here.
     */
    public static void start(Context context, BookBean book){
        if (LoginActivity.ensureLoggedIn(context)) {
            Intent intent = new Intent(context, CalendarActivity.class);
            intent.putExtra("book", book);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rbAll:
                viewPager.setCurrentItem(0, false);
                allTab.setBackgroundResource(R.drawable.detail_02label01);
                calendarTab.setBackgroundResource(R.drawable.detail_02label02);
                break;
            case R.id.rbCalendar:
                viewPager.setCurrentItem(1, false);
                allTab.setBackgroundResource(R.drawable.detail_02label02);
                calendarTab.setBackgroundResource(R.drawable.detail_02label01);
                break;
            default:
                break;
        }
    }

    public class CalendarPagerAdapter extends FragmentPagerAdapter {


        public CalendarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the stored instance rather than building a new one, so each page keeps the
            // fragment added in addFragments.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
