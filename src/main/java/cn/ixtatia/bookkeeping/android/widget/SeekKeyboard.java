/*
 * Runs a bottom popup keypad that builds an amount, optionally as one sum or difference of two
 * operands, and shows the expression on its own text view. Each accepted key press edits
 * firstOperand, pendingOp or secondOperand and ends in refreshDisplay; applyPending folds a typed
 * second operand in with BigDecimal. The SeekAmountListener hears only from the done key, which
 * reports the shown text, clears the first operand and closes. Closing another way, by the back
 * key or an outside touch, drops the operator and second operand but keeps the first operand for
 * the next show.
 */
package cn.ixtatia.bookkeeping.android.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.enums.Operation;

import java.math.BigDecimal;

public class SeekKeyboard implements PopupWindow.OnDismissListener {

    /**
     * canAppend stops an operand without a point at ten characters, a minus sign included.
     */
    public static final int MAX_DIGITS = 10;
    /**
     * Shown when the expression is empty. It is also used as the first operand if an operator
     * comes before any digit.
     */
    public static final String DEFAULT_AMOUNT = "0.00";

    /**
     * When false, plus and minus do nothing and the top group is hidden. The two-argument
     * constructor sets it before initView so the visibility matches.
     */
    private boolean calcEnabled = true;
    private Activity activity = null;
    private PopupWindow popupWindow = null;
    private WindowManager.LayoutParams windowParams;

    /**
     * bt0 has no case, so number keeps its initial 0 and a zero is appended.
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
     * Operands are typed text, parsed only in applyPending. pendingOp is null while the first
     * operand is being edited.
     */
    private String firstOperand = "";
    private String secondOperand = "";
    private Operation pendingOp = null;

    /**
     * Set by a digit after an operator, and by delete when some second-operand text remains. It
     * switches the done key between computing and closing.
     */
    private boolean hasSecondOperand = false;

    private TextView doneButton;

    private SeekAmountListener listener;

    private final String decimalPoint = ".";
    private Group topGroup;
    private final String minusSign = "-";

    private TextView amountText;

    private SeekKeyboard(Activity activity) {
        this.activity = activity;
        this.windowParams = activity.getWindow().getAttributes();
        initView();
    }

    public interface SeekAmountListener {
        void onAmountChanged(String amount);
    }

    /**
     * Writes first operand, operator symbol and second operand to the amount view, e.g. "12" plus
     * the symbol for a pending addition with nothing typed after it. Empty text shows "0.00".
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
        amountText.setText(display);
    }

    /**
     * Allows at most two fractional digits: "1.2" allows one more and "1.23" none. "1." splits
     * into one part because split drops the empty tail, so a digit is allowed.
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
     * BigDecimal keeps the input scale: "0.00" plus "3" gives "3.00", and "5.5" minus "10" gives
     * "-4.5". The result becomes the first operand and the operator state is cleared.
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

    private void updateConfirmText() {
        if (hasSecondOperand) {
            doneButton.setText("=");
        } else {
            doneButton.setText(activity.getString(R.string.confirm));
        }
    }

    /**
     * Folds a typed second operand in first, so "5+3" then minus leaves "8" with a pending minus.
     * With no second operand, it only swaps the operator.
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
        // 清除第二个操作数和待进行的操作
        secondOperand = "";
        pendingOp = null;
        hasSecondOperand = false;
        refreshDisplay();
    }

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

    /**
     * There is no calcEnabled check here, so the point works with calculation off. A leading point
     * becomes "0."; a second point in the same operand is ignored.
     */
    private void onDecimalPoint() {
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
            // "-4" trims to "-", which is cleared so BigDecimal and the display never hold a bare
            // minus.
            if (minusSign.equals(firstOperand)) {
                firstOperand = "";
            }
        } else {
            // Delete with no second operand removes the pending operator.
            if (secondOperand.length() == 0) {
                hasSecondOperand = false;
                pendingOp = null;
            } else {
                secondOperand = secondOperand.substring(0, secondOperand.length() - 1);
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
        // With a typed second operand, the press only computes, e.g. "12+3" becomes "15" and the
        // keypad stays. The next press reports the shown text ("0.00" when empty) and clears the
        // first operand so the next show starts fresh. Dismiss then runs onDismiss, which
        // redisplays "0.00".
        if (hasSecondOperand) {
            applyPending();
            refreshDisplay();
        } else {
            pendingOp = null;
            refreshDisplay();
            if (listener != null) {
                listener.onAmountChanged(amountText.getText().toString());
            }
            firstOperand = "";
            popupWindow.dismiss();
        }
    }

    private void initView() {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.keyboard_seek, null, false);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // The content view takes focus so the back key reaches this listener, which closes the
        // keypad and consumes the key.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hide();
                    return true;
                }
                return false;
            }
        });
        doneButton = contentView.findViewById(R.id.btDone);
        amountText = contentView.findViewById(R.id.tvMoney);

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
        // Focusable and outside-touchable, so it holds key focus and a touch outside closes it
        // through onDismiss.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.keyboard);
        popupWindow.setOnDismissListener(this);
    }

    public void hide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 显示键盘
     */
    public void show() {
        if (popupWindow == null) {
            initView();
        }

        // Only shows the keypad; a call while it is already showing does nothing.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation((View) activity.findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
        }
    }

    public static SeekKeyboard newInstance(Activity activity) {
        return new SeekKeyboard(activity);
    }

    public static SeekKeyboard createWithCalc(Activity activity, boolean calcEnabled) {
        return new SeekKeyboard(activity, calcEnabled);
    }

    public void release() {
        // Closes first so onDismiss runs with the views intact, then drops the activity reference.
        hide();
        windowParams = null;
        activity = null;
    }

    public void setListener(SeekAmountListener listener) {
        this.listener = listener;
    }

    private SeekKeyboard(Activity activity, boolean calcEnabled) {
        this.calcEnabled = calcEnabled;
        this.activity = activity;
        this.windowParams = activity.getWindow().getAttributes();
        initView();
    }

}
