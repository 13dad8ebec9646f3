/*
 * Builds a flat list of seek-plan ads from stored preferences when the view is first created. A
 * private adapter and holder show it, and each row is wired to AdBeanClickListener. BaseFragment
 * keeps the view, so the list is not rebuilt when the view is recreated. The first-visible hook
 * shows a help dialog, guarded by a stored flag.
 */
package cn.ixtatia.bookkeeping.android.ad;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseFragment;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.widget.dialog.AdShowDialog;
import cn.ixtatia.bookkeeping.data.bean.AdBean;
import cn.ixtatia.bookkeeping.data.bean.AdPlanBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.data.source.local.PreferenceLocalDataSource;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 2 when the config gave seek ads: every ad of every seek plan, one row each. The first time
 * it shows, AdShowDialog tells the user that the wishes moved to the Mine tab.
 */
public class AdListFragment extends BaseFragment {

    /**
     * Filled before the adapter is set and never changed afterwards, so the adapter needs no
     * change notices.
     */
    private final List<AdBean> ads = new ArrayList<>();

    public static AdListFragment newInstance() {
        return new AdListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ad_list;
    }

    @Override
    protected void initViews() {
        // Cleared first so a second call cannot double the rows. Plans without ads are skipped and
        // order is kept: plans with 2 and 3 ads make 5 rows.
        ads.clear();
        for (AdPlanBean plan : PreferenceRepository.INSTANCE.getSeekAdList()) {
            if (plan.getPlans() != null) {
                ads.addAll(plan.getPlans());
            }
        }
        RecyclerView adList = rootView.findViewById(R.id.rvAdList);
        adList.setLayoutManager(new LinearLayoutManager(getContext()));
        adList.setAdapter(new AdAdapter());
    }

    @Override
    protected void onFirstVisible() {
        // The flag is turned off before the dialog shows, so the dialog does not show again while
        // the stored flag stays false.
        if (PreferenceLocalDataSource.INSTANCE.getKeySeekHelp()) {
            PreferenceLocalDataSource.INSTANCE.setKeySeekHelp(false);
            // The child fragment manager ties the dialog to this fragment.
            AdShowDialog.newInstance().show(getChildFragmentManager(), "seek_help");
        }
    }

    class AdAdapter extends RecyclerView.Adapter<AdViewHolder> {

        @NonNull
        @Override
        public AdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seek_ad, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AdViewHolder holder, int position) {
            holder.bind(ads.get(position));
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView content;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivAd);
            name = itemView.findViewById(R.id.tvName);
            content = itemView.findViewById(R.id.tvContent);
        }

        /**
         * Holders are recycled, so every field and the click listener are set on each bind. The
         * image is hidden when an ad has none, so an earlier row's picture is not shown.
         */
        void bind(AdBean ad) {
            if (ad.getPlanImage() != null && !TextUtils.isEmpty(ad.getPlanImage().getImage())) {
                image.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadImage(image, ad.getPlanImage().getImage());
            } else {
                image.setVisibility(View.GONE);
            }
            name.setText(ad.getPlanName());
            content.setText(ad.getPlanContent());
            itemView.setOnClickListener(new AdBeanClickListener(ad));
        }
    }
}
