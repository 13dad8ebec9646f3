/*
 * Tells scroll containers whether a child view has left its top.
 */
package cn.ixtatia.base.util;

import android.view.View;

public class ViewUtils {

    /**
     * Whether the view can still scroll up, that is, whether it is not at its top.
     */
    public static boolean canChildScrollUp(View view) {
        // -1 means upward.
        return view.canScrollVertically(-1);
    }
}
