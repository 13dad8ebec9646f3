/*
 * Runs a bottom popup keypad that builds an amount as text, optionally as one sum or difference of
 * two operands. Digit, point, operator, delete and done keys edit firstOperand, pendingOp and
 * secondOperand. Each accepted edit ends in refreshDisplay, which sends the joined expression to
 * the AmountListener. applyPending folds a typed second operand into firstOperand with BigDecimal.
 * Closing by the done key, a photo or content tap, hide or show all pass through onDismiss, which
 * sends one last report.
 */
package cn.ixtatia.bookkeeping.android.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.enums.Operation;

import java.math.BigDecimal;

/**
 * Popup keypad that builds an amount, optionally as a two-operand sum or difference. It reports
 * the expression text to the AmountListener on every change. It is its own dismiss listener, so
 * closing works out a typed sum and drops an operator with nothing after it.
 */
public class BookkeepingKeyboard implements PopupWindow.OnDismissListener {

    /**
     * Character cap for an operand without a decimal point. canAppend allows a digit only while
     * the length is below it, so such an operand stops at ten characters, a minus sign included.
     */
    public static final int MAX_DIGITS = 10;
    /**
     * Shown in place of an empty expression. It is also used as the first operand when an operator
     * is pressed before any digit.
     */
    public static final String DEFAULT_AMOUNT = "0.00";

    /**
     * When false, the point, plus and minus keys do nothing and the top group is hidden. It must
     * be set before initView runs, as the two-argument constructor does.
     */
    private boolean calcEnabled = true;
    private Activity activity = null;
    private PopupWindow popupWindow = null;
    private WindowManager.LayoutParams windowParams;
    /**
     * Handles the income and outcome tabs and the photo and content icons. Selecting one tab
     * clears the other, so exactly one stays selected. The icons notify the listener first and
     * then close the keypad, which in turn runs onDismiss.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvIncome:
                    outcomeTab.setSelected(false);
                    v.setSelected(true);
                    if (actionListener != null) {
                        actionListener.onIncomeSelected();
                    }
                    break;
                case R.id.tvOutcome:
                    incomeTab.setSelected(false);
                    v.setSelected(true);
                    if (actionListener != null) {
                        actionListener.onOutcomeSelected();
                    }
                    break;
                case R.id.ivPhoto:
                    if (actionListener != null) {
                        actionListener.onPhotoClicked();
                    }
                    hide();
                    break;
                case R.id.ivContent:
                    if (actionListener != null) {
                        actionListener.onContentClicked();
                    }
                    hide();
                    break;
            }
        }
    };

    private View outcomeTab;
    private View incomeTab;

    /**
     * Maps a key id to its digit. bt0 has no case, so it falls through with number still 0 and
     * appends a zero.
     */
    private View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int number = 0;
            switch (v.getId()) {
                case R.id.bt1:
                    number = 1;
                    break;
                case R.id.bt2:
                    number = 2;
                    break;
                case R.id.bt3:
                    number = 3;
                    break;
                case R.id.bt4:
                    number = 4;
                    break;
                case R.id.bt5:
                    number = 5;
                    break;
                case R.id.bt6:
                    number = 6;
                    break;
                case R.id.bt7:
                    number = 7;
                    break;
                case R.id.bt8:
                    number = 8;
                    break;
                case R.id.bt9:
                    number = 9;
                    break;
            }
            appendDigit(number);
        }
    };

    /**
     * Routes the point, delete, plus, minus and done keys; the done button shares this listener.
     */
    private View.OnClickListener operatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btAdd:
                    onAdd();
                    break;
                case R.id.btSubtract:
                    onSubtract();
                    break;
                case R.id.btPoint:
                    onDecimalPoint();
                    break;
                case R.id.btDel:
                    onDelete();
                    break;
                case R.id.btDone:
                    onDone();
                    break;
            }
        }
    };

    /**
     * The operands are kept as typed text, e.g. "12.5", and parsed only in applyPending. pendingOp
     * is null while only the first operand is being edited.
     */
    private String firstOperand = "";
    private String secondOperand = "";
    private Operation pendingOp = null;

    /**
     * True only once a digit has been typed after an operator. A second operand that is just "0."
     * leaves it false. It drives the "=" label and the branch in onDone.
     */
    private boolean hasSecondOperand = false;

    private TextView doneButton;

    private AmountListener resultListener;
    private ActionListener actionListener;

    private final String decimalPoint = ".";
    private Group topGroup;
    private final String minusSign = "-";

    private BookkeepingKeyboard(Activity activity) {
        this.activity = activity;
        this.windowParams = activity.getWindow().getAttributes();
        initView();
    }

    public interface AmountListener {
        void onAmountChanged(String amount);
    }

    /**
     * Builds the text as first operand, operator symbol and second operand. For example, "12" with
     * ADD pending and nothing typed after it gives "12" followed by the symbol. An empty result
     * becomes "0.00". The done label is updated first so it matches hasSecondOperand.
     */
    private void refreshDisplay() {
        updateConfirmText();
        String display = firstOperand;
        if (pendingOp != null) {
            display += pendingOp.getSymbol() + secondOperand;
        }
        if (display.length() == 0) {
            display = DEFAULT_AMOUNT;
        }
        if (resultListener != null) {
            resultListener.onAmountChanged(display);
        }
    }

    /**
     * Accepts at most two fractional digits: "12.3" splits into "12" and "3", so one more is
     * allowed, while "12.34" is refused. "12." splits into a single part because split drops the
     * empty tail, so a first fractional digit is allowed.
     */
    private boolean canAppend(String number) {
        // 有小数点时，精确到小数点后两位，否则最多10位整数
        boolean hasDecimal = number.contains(decimalPoint);
        if (!hasDecimal) {
            return number.length() < MAX_DIGITS;
        } else {
            String[] split = number.split("\\" + decimalPoint);
            if (split.length < 2) {
                return true;
            } else {
                return split[1].length() < 2;
            }
        }
    }

    /**
     * Digits go to the second operand whenever an operator is pending, else to the first. A
     * refused digit returns without a refresh.
     */
    private void appendDigit(int digit) {
        if (pendingOp == null) {
            if (!canAppend(firstOperand)) {
                return;
            }
            firstOperand += String.valueOf(digit);
        } else {
            if (!canAppend(secondOperand)) {
                return;
            }
            secondOperand += String.valueOf(digit);
            hasSecondOperand = true;
        }
        refreshDisplay();
    }

    /**
     * Parses both strings with BigDecimal, so the scale of the inputs carries through: "0.00" plus
     * "3" gives "3.00", and "5.5" minus "10" gives "-4.5". The result replaces firstOperand and
     * the operator state is cleared, leaving a single operand to keep editing.
     */
    private void applyPending() {
        if (pendingOp == null) {
            return;
        }
        BigDecimal first = new BigDecimal(firstOperand);
        BigDecimal second = new BigDecimal(secondOperand);
        if (pendingOp == Operation.ADD) {
            firstOperand = first.add(second).toString();
        } else {
            firstOperand = first.subtract(second).toString();
        }
        pendingOp = null;
        secondOperand = "";
        hasSecondOperand = false;
    }

    /**
     * "=" shows only while the second operand counts as typed; the done key then computes rather
     * than closes.
     */
    private void updateConfirmText() {
        if (hasSecondOperand) {
            doneButton.setText("=");
        } else {
            doneButton.setText(activity.getString(R.string.confirm));
        }
    }

    /**
     * Pressing minus with a non-empty second operand first folds it in, so "5+3" then minus gives
     * "8" with a pending minus. With the second operand empty, the operator is simply replaced, so
     * "5+" becomes "5-".
     */
    private void onSubtract() {
        if (!calcEnabled) {
            return;
        }
        if (firstOperand.length() == 0) {
            firstOperand = DEFAULT_AMOUNT;
        }
        if (secondOperand.length() > 0) {
            applyPending();
        }
        pendingOp = Operation.SUBTRACT;
        refreshDisplay();
    }

    @Override
    public void onDismiss() {
        // Settles a typed sum before clearing, so closing with "5+3" reports "8". A trailing
        // operator or a second operand without digits, as in "5+" or "5+0.", is discarded and "5"
        // is reported.
        if (hasSecondOperand) {
            applyPending();
        }
        // 清除第二个操作数和待进行的操作
        secondOperand = "";
        pendingOp = null;
        hasSecondOperand = false;
        refreshDisplay();
    }

    /**
     * Works like onSubtract, but leaves an addition pending.
     */
    private void onAdd() {
        if (!calcEnabled) {
            return;
        }
        if (firstOperand.length() == 0) {
            firstOperand = DEFAULT_AMOUNT;
        }
        if (secondOperand.length() > 0) {
            applyPending();
        }
        pendingOp = Operation.ADD;
        refreshDisplay();
    }

    private void onDecimalPoint() {
        if (!calcEnabled) {
            return;
        }
        // A leading point becomes "0.", and a second point in the same operand is ignored.
        if (pendingOp == null) {
            if (firstOperand.contains(decimalPoint)) {
                return;
            }
            firstOperand += firstOperand.length() == 0 ? "0" + decimalPoint : decimalPoint;
        } else {
            if (secondOperand.contains(decimalPoint)) {
                return;
            }
            secondOperand += secondOperand.length() == 0 ? "0" + decimalPoint : decimalPoint;
        }
        refreshDisplay();
    }

    private void onDelete() {
        if (pendingOp == null) {
            if (firstOperand.length() == 0) {
                return;
            }
            firstOperand = firstOperand.substring(0, firstOperand.length() - 1);
            // Deleting from "-4.5" goes "-4.", "-4", then "-". A lone minus is cleared to empty,
            // so the display falls back to "0.00" and BigDecimal never sees "-".
            if (minusSign.equals(firstOperand)) {
                firstOperand = "";
            }
        } else {
            // With an operator pending and no second operand, delete removes the operator itself.
            if (secondOperand.length() == 0) {
                hasSecondOperand = false;
                pendingOp = null;
            } else {
                secondOperand = secondOperand.substring(0, secondOperand.length() - 1);
                // Any non-empty remainder counts as typed, so "0.5" trimmed to "0." sets the flag
                // true.
                if (secondOperand.length() == 0) {
                    hasSecondOperand = false;
                } else {
                    hasSecondOperand = true;
                }
            }
        }
        refreshDisplay();
    }

    private void onDone() {
        // With a typed second operand, the first press computes and keeps the keypad open; the
        // next press closes it. Without one, the trailing operator is dropped and dismiss runs
        // onDismiss, which reports again.
        if (hasSecondOperand) {
            applyPending();
            refreshDisplay();
        } else {
            pendingOp = null;
            refreshDisplay();
            popupWindow.dismiss();
        }
    }

    private void initView() {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.keyboard_bookkeeping, null, false);
        doneButton = contentView.findViewById(R.id.btDone);
        contentView.findViewById(R.id.bt0).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.bt1).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.bt2).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.bt3).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.bt4).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.bt5).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.bt6).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.bt7).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.bt8).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.bt9).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btPoint).setOnClickListener(operatorClickListener);
        contentView.findViewById(R.id.btDel).setOnClickListener(operatorClickListener);
        contentView.findViewById(R.id.btAdd).setOnClickListener(operatorClickListener);
        contentView.findViewById(R.id.btSubtract).setOnClickListener(operatorClickListener);

        topGroup = contentView.findViewById(R.id.gpTop);
        topGroup.setVisibility(calcEnabled ? View.VISIBLE : View.GONE);

        doneButton.setOnClickListener(operatorClickListener);
        incomeTab = contentView.findViewById(R.id.tvIncome);
        incomeTab.setOnClickListener(tabClickListener);
        outcomeTab = contentView.findViewById(R.id.tvOutcome);
        outcomeTab.setOnClickListener(tabClickListener);
        outcomeTab.setSelected(true);
        contentView.findViewById(R.id.ivPhoto).setOnClickListener(tabClickListener);
        contentView.findViewById(R.id.ivContent).setOnClickListener(tabClickListener);
        // Full-width popup whose height wraps the layout. It is not focusable and ignores outside
        // touches, so only the keypad's own keys and the public methods close it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);

        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.keyboard);
        popupWindow.setOnDismissListener(this);
    }

    /**
     * Returns true only when a showing keypad was dismissed, false when none was showing.
     */
    public boolean hide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 关闭或显示键盘
     */
    public void show() {
        if (popupWindow == null) {
            initView();
        }

        // Toggles the keypad: it shows it at the bottom of the activity's container view, or
        // dismisses it if it is already showing, which also runs onDismiss.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation((View) activity.findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * Calculation stays enabled by default.
     */
    public static BookkeepingKeyboard newInstance(Activity activity) {
        return new BookkeepingKeyboard(activity);
    }

    public static BookkeepingKeyboard createWithCalc(Activity activity, boolean calcEnabled) {
        return new BookkeepingKeyboard(activity, calcEnabled);
    }

    /**
     * Closes the keypad first so onDismiss runs while the activity is still set, then drops the
     * references to it.
     */
    public void release() {
        hide();
        windowParams = null;
        activity = null;
    }

    public void setResultListener(AmountListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ActionListener {
        void onPhotoClicked();

        void onContentClicked();

        void onOutcomeSelected();

        void onIncomeSelected();
    }

    /**
     * Sets calcEnabled before initView so the top group's visibility follows it.
     */
    private BookkeepingKeyboard(Activity activity, boolean calcEnabled) {
        this.calcEnabled = calcEnabled;
        this.activity = activity;
        this.windowParams = activity.getWindow().getAttributes();
        initView();
    }

    /**
     * Replaces the first operand with the formatted amount, to two decimals when calculating and
     * as an integer otherwise. It does not refresh, so the listener sees the value on the next key
     * or dismiss. A null amount keeps the current text.
     */
    public void setAmount(BigDecimal amount) {
        if (amount != null) {
            firstOperand = calcEnabled ? FormatUtils.formatTwoDecimals(amount) : FormatUtils.formatInteger(amount);
        }
    }

    /**
     * Selects the income or the outcome tab without telling the listener, for an entry being edited.
     */
    public void setIncomeSelected(boolean income) {
        incomeTab.setSelected(income);
        outcomeTab.setSelected(!income);
    }

    /**
     * 只有强制关闭或在按键分发中调用时才真正关闭的PopupWindow。
     */
    public class SafePopupWindow extends PopupWindow {

        public boolean forceDismiss = false;

        public SafePopupWindow(ViewGroup rootView, int width, int height) {
            super(rootView, width, height);
        }

        public void dismissNow() {
            super.dismiss();
        }

        @Override
        public void dismiss() {
            if (forceDismiss) {
                dismissNow();
            } else {
                Exception e = new Exception();
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length >= 2 && "dispatchKeyEvent".equals(trace[1].getMethodName())) {
                    dismissNow();
                }
            }
        }
    }
}
