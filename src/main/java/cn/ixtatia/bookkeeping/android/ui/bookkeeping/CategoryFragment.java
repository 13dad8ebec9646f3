/*
 * Shows one page of categories as a five-column grid. newInstance puts the page's list into the
 * arguments bundle under "list", and initViews reads it back into the adapter when the view is
 * built. Each cell binds a category's image and name, while an item with id -1 becomes the add
 * button. Taps go to the listener set through setOnCategorySelectedListener and are ignored while
 * none is set.
 */
package cn.ixtatia.bookkeeping.android.ui.bookkeeping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseFragment;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.data.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment  {


    private CategoryAdapter adapter;

    /**
     * Read at click time, not at bind time, so a listener set after the grid is shown still
     * receives taps.
     */
    private OnCategorySelectedListener listener;

    private RecyclerView recyclerView;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.rvCategoryList);

        // Five columns, so a full ten-item page fills two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        adapter = new CategoryAdapter();
        recyclerView.setAdapter(adapter);

        // Without arguments, or without the "list" key, the grid stays empty.
        if (getArguments() != null) {
            if (getArguments().containsKey("list")) {
                // The cast is unchecked; newInstance stores an ArrayList of CategoryBean under
                // this key.
                adapter.setData((List<CategoryBean>) getArguments().getSerializable("list"));
            }
        }
    }

    /**
     * The page travels through the arguments bundle, so the fragment can rebuild its grid from the
     * bundle when recreated.
     */
    public static CategoryFragment newInstance(ArrayList<CategoryBean> list) {

        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", list);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        private List<CategoryBean> categories;

        public CategoryAdapter() {
            categories = new ArrayList<>();
        }

        /**
         * Appends to the existing items rather than replacing them; initViews calls it once, on a
         * fresh adapter.
         */
        public void setData(List<CategoryBean> list) {
            categories.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            holder.bind(categories.get(position));
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView nameView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.sdvCategoryLogo);
            nameView = itemView.findViewById(R.id.tvName);
        }

        /**
         * Id -1 is the marker for the owner's add item: it shows a fixed drawable and calls
         * onAddClicked. Any other id loads the category's image and name and reports the category
         * itself.
         */
        public void bind(final CategoryBean category) {
            if (category.getId() != -1) {
                ImageLoaderUtils.loadImagePlace1(itemView.getContext(),logoView, category.getResource());
                nameView.setText(category.getName());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCategoryClicked(category);
                        }
                    }
                });
            } else {
                logoView.setImageResource(R.drawable.addbill_02diy);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAddClicked();
                        }
                    }
                });
            }
        }
    }

    /**
     * Implemented by the host to react to a tap on a category or on the add item.
     */
    public interface OnCategorySelectedListener {
        void onAddClicked();

        void onCategoryClicked(CategoryBean category);
    }
}
