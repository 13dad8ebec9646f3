/*
 * INSTANCE is the only value; show makes a Toast.LENGTH_SHORT toast in the given context.
 */
package cn.ixtatia.base.ui.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast.
 */
public enum Toaster {
    INSTANCE;

    public void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
