/*
 * Screens extend BaseActivity to get the BaseView calls that presenters make: a loading dialog
 * shown and hidden around work, and toasts for messages and errors. onDestroy closes the dialog
 * and disposes the one subscription a subclass stored in disposable.
 */
package cn.ixtatia.base.ui.base;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens: the loading dialog, toasts, the back button and the RxBus subscription
 * that subclasses keep in {@link #disposable}.
 */
public class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Disposed in onDestroy if it is still live; null means there is nothing to cancel.
     */
    protected Disposable disposable;

    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private ProgressDialog loadingDialog;

    /**
     * Called before setContentView.
     */
    protected void initWindow() {
    }

    @Override
    public void showLoading() {
        // Built on first use and reused by every later call; setCancelable(false) keeps the back
        // key from closing it while work runs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        // Skips showing over an activity that is already finishing, whose window is going away.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the dialog does not outlive its window.
        hideLoading();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
