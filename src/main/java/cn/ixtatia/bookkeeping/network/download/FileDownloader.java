/*
 * Downloads a URL to a local file with OkHttp and relays start, progress, success and failure to a
 * FileDownloadListener through a Handler on the main looper. download resolves the request against
 * the base url, posts onStart, then enqueues the call; on OkHttp's worker thread save streams the
 * body to disk, posting progress as the percentage changes, and the call ends with onSuccess or
 * fail. Because every callback goes through the same handler, the listener sees them in the order
 * they were posted. cancel stops only the most recent call.
 */
package cn.ixtatia.bookkeeping.network.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file at a time with a GET and reports to its listener on the main thread.
 */
public class FileDownloader {
    /**
     * Each FileDownloader creates its own OkHttpClient with default settings and no interceptors.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpUrl baseUrl;
    private final FileDownloadListener listener;
    /**
     * Overwritten by every download, so cancel reaches only the last call started.
     */
    private Call call;

    public FileDownloader(String baseUrl, FileDownloadListener listener) {
        // HttpUrl.get throws IllegalArgumentException for a base that is not an http or https URL,
        // so a bad base fails here at construction.
        this.baseUrl = HttpUrl.get(baseUrl);
        this.listener = listener;
    }

    /**
     * url may be absolute or relative to the base url. The file is written to dir/fileName.
     */
    public void download(String url, String dir, String fileName) {
        final File file = new File(dir, fileName);
        // resolve lets an absolute url replace the base entirely, while a relative one is taken as
        // a path against it.
        Request request = new Request.Builder().url(baseUrl.resolve(url)).build();
        call = client.newCall(request);
        // Posted before enqueue, so onStart sits ahead of every later callback in the main queue.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx reply becomes an IOException carrying the status code, so it takes
                    // the same fail path as a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    save(response.body(), file);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    fail(e);
                } finally {
                    // Closing the response also closes the body stream that save read from, on
                    // success and failure alike.
                    response.close();
                }
            }
        });
    }

    /**
     * A cancelled call ends through onFailure or through a read error inside save, so the listener
     * still gets onFailure.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    private void save(ResponseBody body, File file) throws IOException {
        // Creates dir if needed; if that fails, the error surfaces as the FileOutputStream's
        // exception.
        file.getParentFile().mkdirs();
        // contentLength is -1 when the length is unknown; then total > 0 fails and no progress is
        // posted.
        long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // Example: total 200000 and done 8192 give 819200 / 200000 = 4; multiplying as
                    // long keeps done * 100 from overflowing for large files.
                    final int percent = (int) (done * 100 / total);
                    // Posts only when the whole percent changes, so at most 101 progress events
                    // reach the main thread however many chunks arrive.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percent);
                            }
                        });
                    }
                }
            }
        } finally {
            // Only out is closed here; in belongs to the response, which onResponse closes.
            out.close();
        }
    }

    /**
     * Moves an error from any thread onto the main thread, where the listener expects onFailure.
     */
    private void fail(final Throwable throwable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(throwable);
            }
        });
    }
}
