/*
 * Helpers that let screen tests drive Robolectric's paused main looper and walk view trees.
 * waitFor repeatedly idles the looper and polls a condition, which is how answers posted back from
 * io threads get delivered. The other helpers find the newest window, press keys in it, collect
 * picker wheels, click by text and gather visible texts. The only shared state is the time of the
 * last picker tap.
 */
package cn.ixtatia.bookkeeping;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.contrarywind.view.WheelView;

import java.util.ArrayList;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests of screens: the app's requests run on io threads and answer on the main looper.
 */
public final class Ui {

    /**
     * This starts at 0, so the first openPicker call never sleeps. It is static, so every test in
     * the same class loader shares it.
     */
    private static long pickerOpenedAt;

    /** Runs the main looper until the condition holds, for 20 seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        // The loop allows 2000 tries with a 10 ms sleep each, which gives about 20 s plus the time
        // spent idling.
        for (int i = 0; i < 2000; i++) {
            // Idling runs every task queued on the main looper, including results that io threads
            // have posted back. The condition is checked after each idle, so a condition that is
            // already true still costs one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Taps a view that opens PictureSelector. The library ignores an open that comes within 800 ms
     * of the last one (its guard against double taps, which outlives a test), so the tap waits that
     * out.
     */
    public static void openPicker(View view) {
        // For example, if the last open was at 1000 and it is now 1300, the tap waits 1000 + 850 −
        // 1300 = 550 ms. The extra 50 ms keeps the tap clear of the 800 ms window.
        long wait = pickerOpenedAt + 850 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        view.performClick();
        // The time is stamped after the click, so the next wait is measured from this open.
        pickerOpenedAt = System.currentTimeMillis();
    }

    /** The topmost window: a keyboard popup or a dialog. */
    public static View top() {
        shadowOf(Looper.getMainLooper()).idle();
        // Windows are listed in the order they were added, so the last one is the newest. With no
        // window attached, index −1 throws.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** Presses the keys, each in the topmost window. */
    public static void keys(int... ids) {
        for (int id : ids) {
            // top() is looked up again for each key, because a key can open or close a window.
            // Each lookup also idles the looper.
            top().findViewById(id).performClick();
        }
    }

    /** The wheels of a picker under the view, in order (year, month, day ...). */
    public static List<WheelView> wheels(View view, List<WheelView> into) {
        // The walk is depth-first and pre-order, so the wheels come out in layout order.
        if (view instanceof WheelView) {
            into.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** Clicks the first view under the view that shows the text. */
    public static void clickText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The match ignores case and accepts text that merely contains the given string. A search
        // for "1" therefore also hits "10".
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // If nothing matches, get(0) throws instead of clicking.
        found.get(0).performClick();
    }

    /** The texts of the TextViews under the view that are on the screen, in order. */
    public static List<String> texts(View view, List<String> into) {
        // An invisible or gone view hides its whole subtree, so none of its children are visited.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        // getGlobalVisibleRect returns false for a view clipped completely out of sight, such as a
        // list row scrolled off screen. Such a view's text is skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
