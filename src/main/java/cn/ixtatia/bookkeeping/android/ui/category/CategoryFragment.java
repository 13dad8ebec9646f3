/*
 * Shows a five-column grid of logo images whose URLs arrive as a serialized string list in the
 * fragment arguments, and reports the URL of a tapped cell to an OnCategoryClickListener.
 * newInstance stores the list under the "list" key, and initViews reads it back into the adapter.
 * showResources fetches the list from the repository and swaps a new instance into the host's
 * container. The listener is read at click time, so it can come from the attaching host in
 * onAttach or from setListener.
 */
package cn.ixtatia.bookkeeping.android.ui.category;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.ui.base.BaseFragment;
import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private CategoryAdapter adapter;

    private OnCategoryClickListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.rvCategoryList);
        // Five cells per row, so 12 logos lay out as rows of 5, 5 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        adapter = new CategoryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // Without a "list" argument the grid stays empty; the key must match the one newInstance
        // writes.
        if (getArguments() != null && getArguments().containsKey("list")) {
            adapter.addItems((List<String>) getArguments().getSerializable("list"));
        }
    }

    @Override
    protected void onFirstVisible() {

    }

    @Override
    protected void onVisible() {

    }

    /**
     * Takes an ArrayList because the list is stored with putSerializable and must be Serializable.
     */
    public static CategoryFragment newInstance(ArrayList<String> list) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Loads the app's resource logos and shows them in a grid in the host's container. A host that
     * is an OnCategoryClickListener becomes the grid's listener in onAttach, so a restored grid
     * gets it too.
     */
    public static void showResources(BaseActivity host, @IdRes int containerId) {
        AppRepository.INSTANCE.loadResource()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseListResponse<String>>() {
                    @Override
                    public void onSuccess(BaseListResponse<String> response) {
                        // The response data is copied into an ArrayList for newInstance.
                        // commitAllowingStateLoss lets the replace go through even when the result
                        // arrives after the host has saved its state.
                        host.getSupportFragmentManager().beginTransaction()
                                .replace(containerId, newInstance(new ArrayList<>(response.getData())))
                                .commitAllowingStateLoss();
                    }

                    @Override
                    public void onFailure(String respCode, String respMsg) {
                        host.showToast(respMsg);
                    }
                });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host that implements the interface is taken; otherwise any listener given through
        // setListener stays in place. A listener set before attaching is overwritten by such a
        // host.
        if (context instanceof OnCategoryClickListener) {
            listener = (OnCategoryClickListener) context;
        }
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * addItems appends without clearing, so a second call adds duplicates after the existing
     * logos, and notifyDataSetChanged redraws the whole grid.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        private List<String> items = new ArrayList<>();
        public void addItems(List<String> list){
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_logo, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder categoryViewHolder, int position) {
            categoryViewHolder.bind(items.get(position));
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            this.logo = itemView.findViewById(R.id.sdvCategoryLogo);
        }

        ImageView logo;

        /**
         * The click listener is set again on each bind because holders are recycled for other
         * URLs. It checks the fragment's listener at click time and ignores the tap while none is
         * set.
         */
        public void bind(final String url) {
            ImageLoaderUtils.loadImage(itemView.getContext(), logo, url);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onCategoryClick(url);
                    }
                }
            });
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(String url);
    }
}
