/*
 * BaseActivity and BaseFragment implement every call; the fragment passes loading calls on to its
 * activity.
 */
package cn.ixtatia.base.ui.base;

import androidx.annotation.StringRes;

/**
 * What every presenter may ask of its screen.
 */
public interface BaseView {

    void showLoading();

    void hideLoading();

    void showToast(String message);

    void showToast(@StringRes int message);

    void showMessage(String message);

    void showError(String message);
}
