/*
 * Shows two settings backed by PreferenceRepository: a sound switch whose state is read from and
 * written straight back to the repository, and a logout entry shown only while the repository
 * reports a login. Logging out clears the login there, posts a LOGIN_OUT message on RxBus for any
 * current subscriber, then closes the page.
 */
package cn.ixtatia.bookkeeping.android.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

/**
 * Settings: the click sound of the add button, and logout for a logged-in user.
 */
public class SettingActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_setting);
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);

        SwitchCompat soundSwitch = findViewById(R.id.swSound);
        // The switch is checked before its listener is attached, so restoring the saved value does
        // not write it back through setSound().
        soundSwitch.setChecked(PreferenceRepository.INSTANCE.getSound());
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceRepository.INSTANCE.setSound(isChecked);
            }
        });

        View logoutView = findViewById(R.id.tvLogout);
        // Visibility is decided once, at creation; a login made while this page stays open is not
        // reflected until the page is created again.
        logoutView.setVisibility(PreferenceRepository.INSTANCE.isLogin() ? View.VISIBLE : View.GONE);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored login is cleared before the bus message goes out, so a subscriber
                // that checks isLogin() on LOGIN_OUT already sees the logged-out state.
                PreferenceRepository.INSTANCE.loginOut();
                RxBus.getInstance().post(new RxMessages(RxMessages.LOGIN_OUT));
                finish();
            }
        });
    }
}
