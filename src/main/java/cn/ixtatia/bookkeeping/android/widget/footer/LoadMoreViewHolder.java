/*
 * Footer row for a `RecyclerView` list that shows either a loading indicator or a "no more"
 * message. The constructor looks up both parts once. The setters switch them so exactly one is
 * visible, or hide the whole row.
 */
package cn.ixtatia.bookkeeping.android.widget.footer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.bookkeeping.R;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    private View loadingPart;
    private View noMorePart;

    public LoadMoreViewHolder(@NonNull View itemView) {
        super(itemView);
        loadingPart = itemView.findViewById(R.id.llLoadingPart);
        noMorePart = itemView.findViewById(R.id.llNoMorePart);
    }

    /**
     * When `visible` is false only the row is hidden; the two inner parts keep their last state.
     */
    public void setVisibleState(boolean visible, boolean loading) {
        if (visible) {
            itemView.setVisibility(View.VISIBLE);
            setLoadingPart(loading);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    public void setLoadingPart(boolean loading) {
        loadingPart.setVisibility(loading ? View.VISIBLE : View.GONE);
        noMorePart.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Shorthand that always shows the row and then picks loading or no-more.
     */
    public void setLoading(boolean loading) {
        setVisibleState(true, loading);
    }

    /**
     * Hides the loading part, and makes no-more INVISIBLE rather than GONE so it still reserves
     * space. The row's own visibility is left unchanged.
     */
    public void reset() {
        loadingPart.setVisibility(View.GONE);
        noMorePart.setVisibility(View.INVISIBLE);
    }

}
