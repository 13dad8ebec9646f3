/*
 * Hands out view ids, using the platform generator on Jelly Bean MR1 and later and a counter of
 * its own before that.
 */
package cn.ixtatia.bookkeeping.android.widget;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Retries until the compare-and-set wins, so concurrent callers each take a different
            // step of the counter, which wraps to 1 after 16777215.
            for (; ; ) {
                final int result = nextId.get();
                int newValue = result + 1;
                if (newValue > 16777215) {
                    newValue = 1;
                }
                if (nextId.compareAndSet(result, newValue)) {
                    return result;
                }
            }

        } else {
            return View.generateViewId();
        }

    }
}
