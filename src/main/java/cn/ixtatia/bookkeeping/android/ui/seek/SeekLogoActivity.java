/*
 * Lets the user pick a logo for a wish from the same resource grid AddCategoryActivity uses. The
 * grid reports the chosen name through onCategoryClick, which posts it on the bus as
 * SEEK_LOGO_SELECTED and closes. The choice therefore reaches bus listeners instead of coming back
 * as an activity result.
 */
package cn.ixtatia.bookkeeping.android.ui.seek;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ui.category.CategoryFragment;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;

/**
 * The logos a wish can take, from the app's resources, in the logo grid (CategoryFragment).
 * Choosing one posts message 80 with its name and closes.
 */
public class SeekLogoActivity extends BaseActivity implements CategoryFragment.OnCategoryClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SeekLogoActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_seek_logo);
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        // The grid is placed only on a fresh start; after recreation, the fragment manager
        // restores the one already there.
        if (savedInstanceState == null) {
            CategoryFragment.showResources(this, R.id.flLogos);
        }
    }

    @Override
    public void onCategoryClick(String logo) {
        // Posted before finish, because the bus is the only way the chosen logo leaves this
        // screen.
        RxBus.getInstance().post(new RxMessages(RxMessages.SEEK_LOGO_SELECTED, logo));
        finish();
    }
}
