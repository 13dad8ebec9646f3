/*
 * Supplies a custom dislike dialog to the ad SDK, listing the reasons a user can give for hiding
 * an ad. The constructor flattens the nested reason tree into one list, and the adapter shows each
 * reason as a plain text row. A tap dismisses the dialog and passes the chosen reason to the
 * DislikeListener. getLayoutId and getTTDislikeListViewIds tell the base class which layout to
 * inflate and which list inside it to manage.
 */
package cn.ixtatia.bookkeeping.android.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.ixtatia.bookkeeping.R;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {


    private DislikeListener listener;

    /**
     * Flattened list built once in the constructor; it is never null because flattenWords always
     * returns a list.
     */
    final List<FilterWord> filterWords;

    public DislikeDialog(@NonNull Context context, List<FilterWord> filterWords) {
        super(context);
        this.filterWords = flattenWords(filterWords);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must match the one returned by getTTDislikeListViewIds and exist in the layout
        // from getLayoutId.
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new DislikeAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal is requested before the listener is called, and the callback happens
                // only when a listener is set.
                dismiss();
                if (listener != null) {
                    FilterWord word = null;
                    try {
                        word = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable e) {
                        //取不到时回调null
                    }
                    listener.onFilterSelected(word);
                }
            }
        });
    }


    public interface DislikeListener {
        void onFilterSelected(FilterWord word);
    }

    public void setListener(DislikeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.lv_dislike_custom};
    }


    //将二级选项展开为一层列表
    private List<FilterWord> flattenWords(List<FilterWord> filterWords) {
        // A word that has second-level options is replaced by its options, and deeper levels are
        // expanded the same way by recursion. For example, [A, B{B1, B2}, C] becomes [A, B1, B2,
        // C], and B itself is dropped. A null list yields an empty one.
        List<FilterWord> result = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord filterWord : filterWords) {
                if (filterWord.hasSecondOptions()) {
                    result.addAll(flattenWords(filterWord.getOptions()));
                } else {
                    result.add(filterWord);
                }
            }
        }
        return result;
    }


    class DislikeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, since reasons carry no id of their own here.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Creates a new TextView for every row: black, centered, with 40-pixel padding on each
            // side, showing the reason's name.
            FilterWord filterWord = (FilterWord) getItem(position);
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }

    }
}
