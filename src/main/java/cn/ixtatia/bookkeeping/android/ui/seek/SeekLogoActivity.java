package cn.ixtatia.bookkeeping.android.ui.seek;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * The logos a wish can take, from the app's resources. Choosing one posts message 80 with its
 * name and closes.
 */
public class SeekLogoActivity extends BaseActivity {

    private LogoAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SeekLogoActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_seek_logo);
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        RecyclerView logoList = findViewById(R.id.rvLogoList);
        logoList.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new LogoAdapter();
        logoList.setAdapter(adapter);

        AppRepository.INSTANCE.loadResource()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseListResponse<String>>() {
                    @Override
                    public void onSuccess(BaseListResponse<String> response) {
                        adapter.setLogos(response.getData());
                    }

                    @Override
                    public void onFailure(String respCode, String respMsg) {
                        showToast(respMsg);
                    }
                });
    }

    class LogoViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;

        public LogoViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.ivLogo);
            itemView.findViewById(R.id.ivSelection).setVisibility(View.GONE);
        }
    }

    class LogoAdapter extends RecyclerView.Adapter<LogoViewHolder> {
        private List<String> logos = new ArrayList<>();

        public void setLogos(List<String> logos) {
            this.logos.clear();
            if (logos != null) {
                this.logos.addAll(logos);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return logos.size();
        }

        @NonNull
        @Override
        public LogoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LogoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seek_add_logo, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LogoViewHolder holder, int position) {
            String logo = logos.get(position);
            ImageLoaderUtils.loadImagePlace1(holder.itemView.getContext(), holder.logoView, logo);
            holder.logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RxBus.getInstance().post(new RxMessages(80, logo));
                    finish();
                }
            });
        }
    }
}
