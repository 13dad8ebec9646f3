/*
 * Downloads a file from the URL given to setUrl and hands it to ApkInstaller once the transfer
 * succeeds. Any click other than cancel runs startDownload, which derives the file name, switches
 * the layout into progress mode and starts a FileDownloader. That downloader is created lazily and
 * reused on retries. Its progress, success and failure callbacks update the same views, and a
 * failure shows the confirm button again. Back is intercepted in onStart: one press arms a
 * two-second exit window and a second press inside it dismisses; destroying the fragment cancels
 * the downloader.
 */
package cn.ixtatia.bookkeeping.android.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.app.ApkInstaller;
import cn.ixtatia.bookkeeping.app.StoragePath;
import cn.ixtatia.bookkeeping.network.download.FileDownloadListener;
import cn.ixtatia.bookkeeping.network.download.FileDownloader;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadDialog extends DialogFragment implements View.OnClickListener {
  private View rootView;
  private TextView titleText;
  private TextView progressText;
  private ProgressBar progressBar;
  private TextView confirmButton;
  private TextView cancelButton;

  private String fileName = "";
  private final String downloadDir = StoragePath.getInstance().getPath();
  private String url = "";

  /**
   * Because the field is static, the armed state is shared by every instance of this dialog rather
   * than kept per dialog.
   */
  private static Boolean exitPending = false;

  /**
   * The first back press sets the flag and schedules a Timer task that clears it after 2000 ms; a
   * second press while the flag is still set dismisses. For example, presses at 0 ms and 1500 ms
   * close the dialog, while presses at 0 ms and 2500 ms only re-arm it. The task also cancels its
   * own Timer so the timer thread ends.
   */
  private void handleBackPress() {
    if (exitPending) {
      dismiss();
    } else {
      exitPending = true;
      final Timer timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          exitPending = false;
          timer.cancel();
        }
      }, 2000);
    }
  }

  public static DownloadDialog newInstance() {
    return new DownloadDialog();
  }

  private void initViews() {
    titleText = rootView.findViewById(R.id.tvTitle);
    progressText = rootView.findViewById(R.id.tvProgress);
    progressBar = rootView.findViewById(R.id.pbDownload);
    confirmButton = rootView.findViewById(R.id.tvConfirm);
    cancelButton = rootView.findViewById(R.id.tvCancel);

    confirmButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    // The progress views stay hidden until a download begins.
    progressText.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
  }

  /**
   * The path is built from the same directory and file name used for the download, so
   * startDownload must already have set fileName.
   */
  private void installApk() {
    if (getContext() != null) {
      ApkInstaller.install(getContext(), new File(downloadDir, fileName));
    }
  }

  private FileDownloader downloader;

  private void startDownload() {
    // An empty URL does nothing and leaves the dialog in its initial state.
    if (TextUtils.isEmpty(url)) {
      return;
    }
    // The file name is the text after the last slash, so ".../files/app.apk" gives "app.apk". With
    // no slash, lastIndexOf returns -1, the substring starts at 0 and the whole URL is used.
    fileName = url.substring(url.lastIndexOf("/") + 1);
    // Confirm is hidden so a running download cannot be started twice; onFailure shows it again so
    // the user can retry.
    confirmButton.setVisibility(View.INVISIBLE);
    titleText.setText("下载中...");
    progressBar.setVisibility(View.VISIBLE);
    progressBar.setMax(100);
    progressText.setVisibility(View.VISIBLE);
    progressText.setText("0/100");

    if (downloader == null) {
      downloader = new FileDownloader("https://bookkeeping.example/", new FileDownloadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int current) {
          // current is read as a percentage, matching the max of 100 set above.
          progressBar.setProgress(current);
          progressText.setText(current + "/100");
        }

        @Override
        public void onSuccess(File file) {
          installApk();
        }

        @Override
        public void onFailure(Throwable throwable) {
          titleText.setText("下载失败");
          confirmButton.setVisibility(View.VISIBLE);
        }
      });
    }
    downloader.download(url, downloadDir, fileName);
  }

  public DownloadDialog setUrl(String url) {
    this.url = url;
    return this;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tvCancel) {
      dismiss();
    } else {
      startDownload();
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.dlg_download, container, false);
      initViews();
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Any transfer still running is cancelled when the fragment is destroyed.
    if (downloader != null) {
      downloader.cancel();
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          // Only the key-down half of the back event is handled, so one physical press counts
          // once. Returning true stops the dialog's own back handling from cancelling it.
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBackPress();
            return true;
          }
          return false;
        }
      });
      Window window = dialog.getWindow();
      if (window == null) {
        return;
      }
      DisplayMetrics screen = ScreenUtils.getDisplayMetrics(getActivity());
      window.setLayout(screen.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
      window.setBackgroundDrawableResource(android.R.color.transparent);
    }
  }
}
