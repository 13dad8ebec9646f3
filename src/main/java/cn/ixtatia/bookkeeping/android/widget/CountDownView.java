/*
 * A TextView whose click, gated by CountDownListener, starts a CountDownTimer that rewrites the
 * text every second and re-enables the view at the end. The text taken from the layout at
 * construction is kept in idleText and restored by reset(), whether the timer finished or a caller
 * stopped it early.
 */
package cn.ixtatia.bookkeeping.android.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.ixtatia.bookkeeping.R;

/**
 * The "get code" button of the login screen. A click asks the listener whether to count down;
 * start() counts 60 seconds down with the view disabled, and reset() brings back the first text.
 */
public class CountDownView extends TextView {

    private static final int SECONDS = 60;

    private CountDownListener listener;
    private CountDownTimer timer;
    private CharSequence idleText;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once, in the constructor, so text set later by code is not what reset()
        // restores.
        idleText = getText();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks never start the count.
                if (listener != null && listener.canStartCountDown()) {
                    start();
                }
            }
        });
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A running timer is cancelled first so two timers never write the text at the same time.
        if (timer != null) {
            timer.cancel();
        }
        // Disabling stops further clicks until reset() runs.
        setEnabled(false);
        timer = new CountDownTimer(SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59,400 ms left shows 60 and 400 ms shows 1, so the
                // text never reads 0 before onFinish().
                setText(getContext().getString(R.string.count_down_text, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                reset();
            }
        }.start();
    }

    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setText(idleText);
        setEnabled(true);
    }

    public interface CountDownListener {
        boolean canStartCountDown();
    }
}
