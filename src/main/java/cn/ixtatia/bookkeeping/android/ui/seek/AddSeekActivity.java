/*
 * Builds a new savings goal from a name, an amount entered on a custom keyboard panel, a date and
 * a chosen logo, then stores it. The shared SeekBean is filled step by step: the logo adapter sets
 * its logo, initViews and the date picker set its time, and onAmountChanged sets its total, while
 * saveSeek checks name and total before writing it to the preference repository. A logo picked on
 * the logo screen arrives through the RxBus subscription, and after saving a change message is
 * posted on the same bus. Each trigger hides the amount panel or soft keyboard first, so only one
 * input surface is open at a time.
 */
package cn.ixtatia.bookkeeping.android.ui.seek;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.android.widget.BookkeepingKeyboard;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.bean.SeekBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import io.reactivex.functions.Function;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddSeekActivity extends BaseActivity implements BookkeepingKeyboard.AmountListener {
    private EditText nameInput;
    private TextView moneyView;
    private TextView timeView;
    private ImageView moreView;

    private RecyclerView logoList;
    private LogoAdapter logoAdapter;

    private BookkeepingKeyboard inputPanel;
    private TimePickerView timePicker;

    /**
     * Draft goal shared by all listeners on this screen; it is written field by field and stored
     * as it stands when save succeeds.
     */
    private SeekBean seek = new SeekBean();
    /**
     * Adapter position of the highlighted logo; 0 matches the default logo the adapter assigns in
     * its constructor.
     */
    private int selectedLogo = 0;

    private void initTimePicker() {
        // Choosing a date updates both the label and the seek's epoch-millisecond time. The type
        // flags show only year, month and day, and the range begins at the current date with no
        // end, so earlier days cannot be picked.
        timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {
                String time = formatDate(date);
                timeView.setText(time);
                seek.setTime(date.getTime());
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .setRangDate(currentCalendar(), null)//设置时间范围,开始,结束
                .build();

        // The picker is built as a dialog; its container is stretched to full width and pinned to
        // the bottom, and the null checks skip this styling when no dialog or window exists.
        Dialog dialog = timePicker.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            timePicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }

    /**
     * Returns a calendar set to now, used as the picker's earliest selectable date.
     */
    private Calendar currentCalendar() {
        Calendar time = Calendar.getInstance();
        Date currentDate = new Date();
        //获取系统时间
        time.setTime(currentDate);
        return time;
    }

    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);

        // Hiding the soft keyboard first keeps it from covering the amount panel.
        findViewById(R.id.vMoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.hideKeyboard(nameInput);
                inputPanel.show();
            }
        });

        findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes before validation; saveSeek may return early on bad input,
                // leaving the screen open for correction.
                inputPanel.hide();
                saveSeek();
            }
        });

        nameInput = findViewById(R.id.etName);
        moneyView = findViewById(R.id.tvMoney);
        timeView = findViewById(R.id.tvTime);
        moreView = findViewById(R.id.ivMore);

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeekLogoActivity.start(v.getContext());
            }
        });

        logoList = findViewById(R.id.rvLogoList);
        // Four columns fit the four logo slots the adapter holds.
        logoList.setLayoutManager(new GridLayoutManager(this, 4));
        logoAdapter = new LogoAdapter();
        logoList.setAdapter(logoAdapter);

        // The date defaults to today, so a goal saved without opening the picker still carries a
        // time.
        Date currentDate = new Date();
        seek.setTime(currentDate.getTime());
        timeView.setText(formatDate(currentDate));

        findViewById(R.id.vTimeTopPadding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputPanel.hide();
                timePicker.show();
            }
        });

        // Returning false lets the touch reach the EditText, so the soft keyboard still opens
        // after the panel hides.
        nameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                inputPanel.hide();
                return false;
            }
        });

        // Assigned after the click listeners above, which only use inputPanel when they fire.
        inputPanel = BookkeepingKeyboard.createWithCalc(this, false);
        inputPanel.setResultListener(this);

        initTimePicker();

        subscribeMessages();
    }

    private void subscribeMessages() {
        // The subscription is kept in the base class's disposable field, and events are observed
        // on the main thread because the handler changes the adapter.
        disposable = RxBus.getInstance().observable().map(new Function<Object, RxMessages>() {
            @Override
            public RxMessages apply(@NonNull Object o) throws Exception {
                return (RxMessages) o;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<RxMessages>() {
            @Override
            public void accept(@NonNull RxMessages rxMessages) throws Exception {
                // message type 80 carries a logo picked on the logo screen
                if (rxMessages != null &&
                        rxMessages.getType() == RxMessages.SEEK_LOGO_SELECTED &&
                        rxMessages.getObject() != null) {
                    // Logos arriving while the activity is finishing are ignored, as the list will
                    // not be shown again.
                    if (!isFinishing()) {
                        logoAdapter.addLogo((String) rxMessages.getObject());
                    }
                }
            }
        });
    }


    private String formatDate(Date date) {
        String time = HomePresenter.DATE_FORMAT.format(date);
        return time;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_add_seek);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // When hide reports it closed the panel, the back press only dismisses the panel;
        // otherwise the screen closes as usual.
        if (!inputPanel.hide()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initViews created the panel.
        if (inputPanel != null) {
            inputPanel.release();
        }

        super.onDestroy();
    }

    @Override
    public void onAmountChanged(String amount) {
        moneyView.setText(amount);
        // The amount string is parsed on every change, so the total follows each keystroke;
        // saveSeek later rejects a null or non-positive total.
        seek.setTotal(new BigDecimal(amount));
    }

    class LogoViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        ImageView selectionView;

        public LogoViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.ivLogo);
            selectionView = itemView.findViewById(R.id.ivSelection);
        }
    }

    /**
     * Holds exactly four logo names; the constructor seeds them and makes the first one the seek's
     * default logo.
     */
    class LogoAdapter extends RecyclerView.Adapter<LogoViewHolder> {
        private List<String> logos = new ArrayList<>();

        public LogoAdapter() {
            logos.add("001_fef08e.png");
            logos.add("002_b9f6a8.png");
            logos.add("003_a9f6ff.png");
            logos.add("004_fcd6ba.png");
            seek.setLogo(logos.get(0));
        }

        @Override
        public int getItemCount() {
            return logos.size();
        }

        public void addLogo(String logo) {
            seek.setLogo(logo);
            // Dropping index 0 keeps the list at four. Example: slots A, B, C, D with a picked E
            // become B, C, D, E, and index 3 (E) is highlighted and set on the seek.
            logos.remove(0);
            logos.add(logo);
            // the new logo ends up in the last slot
            selectedLogo = 3;
            notifyDataSetChanged();

        }

        @NonNull
        @Override
        public LogoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seek_add_logo, parent, false);
            return new LogoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull LogoViewHolder holder, final int position) {
            ImageLoaderUtils.loadImagePlace1(holder.itemView.getContext(), holder.logoView, logos.get(position));

            // The else branch is needed because recycled holders may still show the overlay from
            // an earlier bind.
            if (selectedLogo == position) {
                holder.selectionView.setVisibility(View.VISIBLE);
            } else {
                holder.selectionView.setVisibility(View.GONE);
            }

            holder.logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // notifyDataSetChanged rebinds every row, so the previous selection's overlay
                    // is hidden.
                    selectedLogo = position;
                    seek.setLogo(logos.get(position));
                    notifyDataSetChanged();
                }
            });
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AddSeekActivity.class);
        context.startActivity(intent);
    }

    /**
     * Name is checked first, then amount, returning with a message on the first failure; the name
     * is copied into the seek only after both pass.
     */
    private void saveSeek() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showMessage("心愿名称不能为空！");
            return;
        }

        if (seek.getTotal() == null || seek.getTotal().compareTo(BigDecimal.ZERO) <= 0) {
            showMessage("请输入存钱金额！");
            return;
        }
        seek.setName(name);
        // The seek is stored first, then the change message is posted, then the screen finishes.
        PreferenceRepository.INSTANCE.addSeek(seek);
        // message type 81 announces a newly saved seek
        RxBus.getInstance().post(new RxMessages(RxMessages.SEEK_CHANGE));
        showMessage("许愿成功！");
        finish();
    }
}
