/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: base of an app's own dislike dialog.
 * onCreate inflates the subclass's layout as the dialog's content.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            setContentView(content, params);
        } else {
            setContentView(content);
        }
    }

    public abstract int getLayoutId();

    public abstract ViewGroup.LayoutParams getLayoutParams();

    /**
     * Never read here, so those lists get no reasons; the SDK's dialog fills them with the ad's
     * dislike reasons.
     */
    public abstract int[] getTTDislikeListViewIds();
}
