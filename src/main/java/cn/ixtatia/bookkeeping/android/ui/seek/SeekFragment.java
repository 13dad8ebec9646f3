/*
 * Lists the wishes stored in PreferenceRepository and lets the user deposit into them. SeekAdapter
 * renders rows from a list it copies, and SeekDeposit links a row tap to a SeekKeyboard. After a
 * deposit, SeekDeposit stores the whole list and posts SEEK_CHANGE. This fragment listens for that
 * message and reloads from the preferences, so the screen follows the stored list. Both helpers
 * are public static classes, and each SeekDeposit must be released by whoever created it.
 */
package cn.ixtatia.bookkeeping.android.ui.seek;

import android.app.Activity;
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
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.android.widget.SeekKeyboard;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.bean.SeekBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The wish list kept in the preferences, with a button to add a wish. Tapping a wish deposits
 * into it (SeekDeposit). It reloads on message 81.
 */
public class SeekFragment extends BaseFragment {

    private SeekAdapter adapter;
    private SeekDeposit deposit;

    public static SeekFragment newInstance() {
        return new SeekFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_seek;
    }

    @Override
    protected void initViews() {
        RecyclerView seekList = rootView.findViewById(R.id.rvSeekList);
        seekList.setLayoutManager(new LinearLayoutManager(getContext()));
        // false keeps the date shown on each row.
        adapter = new SeekAdapter(false);
        seekList.setAdapter(adapter);
        // Built with the host activity, which its keyboard needs, so the fragment must be attached
        // at this point.
        deposit = new SeekDeposit(getActivity());
        adapter.setOnSeekClickListener(deposit);
        rootView.findViewById(R.id.btAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddSeekActivity.start(v.getContext());
            }
        });
        // Reloads on every SEEK_CHANGE, including the ones this fragment's own deposits post. Bus
        // items that are not RxMessages are skipped.
        disposable = RxBus.getInstance().observable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (o instanceof RxMessages && ((RxMessages) o).getType() == RxMessages.SEEK_CHANGE) {
                            loadData();
                        }
                    }
                });
        loadData();
    }

    @Override
    protected void loadData() {
        // The adapter copies the list, so later changes to the stored list show only after the
        // next load.
        adapter.setSeeks(PreferenceRepository.INSTANCE.getSeekList());
    }

    @Override
    public void onDestroy() {
        // deposit stays null if initViews never ran, hence the check.
        if (deposit != null) {
            deposit.release();
        }
        super.onDestroy();
    }

    public interface OnSeekClickListener {
        void onSeekClick(SeekBean seek);
    }

    /**
     * Deposits into a tapped wish, for every list of wishes: it opens the SeekKeyboard, and the
     * confirmed amount is added to what the wish holds; the list is stored and 81 posted.
     */
    public static class SeekDeposit implements OnSeekClickListener, SeekKeyboard.SeekAmountListener {
        /**
         * Created with the activity and owned by this helper; release frees it.
         */
        private final SeekKeyboard keyboard;
        /** The wish the open keyboard deposits into. */
        private SeekBean depositSeek;

        public SeekDeposit(Activity activity) {
            keyboard = SeekKeyboard.newInstance(activity);
            keyboard.setListener(this);
        }

        @Override
        public void onSeekClick(SeekBean seek) {
            depositSeek = seek;
            keyboard.show();
        }

        @Override
        public void onAmountChanged(String amount) {
            // A null saved amount counts as zero. For example, saved 120.50 plus "30" becomes
            // 150.50.
            BigDecimal saved = depositSeek.getMoney() == null ? BigDecimal.ZERO : depositSeek.getMoney();
            depositSeek.setMoney(saved.add(new BigDecimal(amount)));
            // updateSeekList takes no argument, so the change is stored only through the wish
            // object itself. The adapter's copied list holds the same references it was given.
            PreferenceRepository.INSTANCE.updateSeekList();
            RxBus.getInstance().post(new RxMessages(RxMessages.SEEK_CHANGE));
        }

        public void release() {
            keyboard.release();
        }
    }

    /**
     * Rows of logo, name, saved and target amounts and date; the compact form (the Mine tab's)
     * leaves the date out.
     */
    public static class SeekAdapter extends RecyclerView.Adapter<SeekAdapter.SeekViewHolder> {
        private final boolean compact;
        /**
         * setSeeks refills this list rather than keeping the caller's list, so later changes to
         * the caller's list do not reach the rows.
         */
        private List<SeekBean> seeks = new ArrayList<>();
        private OnSeekClickListener listener;

        public SeekAdapter(boolean compact) {
            this.compact = compact;
        }

        public void setOnSeekClickListener(OnSeekClickListener listener) {
            this.listener = listener;
        }

        public void setSeeks(List<SeekBean> seeks) {
            this.seeks.clear();
            // A null list just empties the rows.
            if (seeks != null) {
                this.seeks.addAll(seeks);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return seeks.size();
        }

        @NonNull
        @Override
        public SeekViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SeekViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seek, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SeekViewHolder holder, int position) {
            SeekBean seek = seeks.get(position);
            ImageLoaderUtils.loadImagePlace1(holder.itemView.getContext(), holder.logoView, seek.getLogo());
            holder.nameView.setText(seek.getName());
            // toPlainString prints without an exponent. Saved 150.50 with target 1000 shows
            // "150.50/1000", no target shows "150.50" alone, and no saved money shows "0".
            String saved = seek.getMoney() == null ? "0" : seek.getMoney().toPlainString();
            holder.moneyView.setText(seek.getTotal() == null ? saved : saved + "/" + seek.getTotal().toPlainString());
            // The time is read as epoch milliseconds. The date is filled in even when compact
            // hides it.
            holder.timeView.setText(HomePresenter.DATE_FORMAT.format(new Date(seek.getTime())));
            holder.timeView.setVisibility(compact ? View.GONE : View.VISIBLE);
            if (listener != null) {
                // Each bind sets a new handler holding this row's wish, replacing the one the
                // recycled view carried.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSeekClick(seek);
                    }
                });
            }
        }

        static class SeekViewHolder extends RecyclerView.ViewHolder {
            ImageView logoView;
            TextView nameView;
            TextView moneyView;
            TextView timeView;

            SeekViewHolder(@NonNull View itemView) {
                super(itemView);
                logoView = itemView.findViewById(R.id.ivLogo);
                nameView = itemView.findViewById(R.id.tvName);
                moneyView = itemView.findViewById(R.id.tvMoney);
                timeView = itemView.findViewById(R.id.tvTime);
            }
        }
    }
}
