// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: one download over
// java.net.HttpURLConnection into a file, with its callbacks on the main thread; cancel() stops it.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

public class HttpHandler<T> implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long LOADING_INTERVAL_MS = 200;
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;

    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile HttpURLConnection connection;
    private Future<?> future;

    /** A download of url into the file target; T is File. */
    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename,
                       RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** True once the transfer ended with onSuccess or onFailure. */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Stops the transfer: a queued one never starts, a running one stops writing and closes its
     * connection. onCancelled arrives once, and nothing else after it.
     */
    public void cancel() {
        if (cancelled || finished) {
            return;
        }
        cancelled = true;
        if (future != null) {
            future.cancel(false);
        }
        final HttpURLConnection c = connection;
        if (c != null) {
            // disconnect closes the socket; keep that off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    c.disconnect();
                }
            }).start();
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onCancelled();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        InputStream in = null;
        OutputStream out = null;
        try {
            File file = new File(target);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long existing = autoResume && file.exists() ? file.length() : 0;

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = conn.getResponseCode();
            if (cancelled) {
                return;
            }
            if (code == 416 && existing > 0) {
                // the file already holds the whole answer
                succeed(file, code);
                return;
            }
            if (code >= 300) {
                fail(new HttpException(code, conn.getResponseMessage()), "HTTP " + code);
                return;
            }
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? existing : 0;
            long length = conn.getContentLengthLong();
            final long total = length < 0 ? -1 : done + length;

            in = conn.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            long lastReport = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancelled) {
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= LOADING_INTERVAL_MS) {
                    lastReport = now;
                    loading(total, done);
                }
            }
            out.close();
            out = null;
            if (cancelled) {
                return;
            }
            loading(total, done);
            if (autoRename) {
                String name = fileName(conn.getHeaderField("Content-Disposition"));
                if (name != null) {
                    File renamed = new File(file.getParentFile(), name);
                    if (file.renameTo(renamed)) {
                        file = renamed;
                    }
                }
            }
            succeed(file, code);
        } catch (final IOException e) {
            if (!cancelled) {
                fail(new HttpException(e), String.valueOf(e.getMessage()));
            }
        } finally {
            close(in);
            close(out);
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        int i = disposition.indexOf("filename=");
        if (i < 0) {
            return null;
        }
        String name = disposition.substring(i + "filename=".length()).trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end).trim();
        }
        name = name.replace("\"", "");
        name = new File(name).getName();
        return name.isEmpty() ? null : name;
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void succeed(File file, int code) {
        final ResponseInfo<T> info = new ResponseInfo<T>((T) file, code);
        post(new Runnable() {
            @Override
            public void run() {
                finished = true;
                callBack.onSuccess(info);
            }
        });
    }

    private void fail(final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                finished = true;
                callBack.onFailure(error, msg);
            }
        });
    }

    /** Runs r on the main thread unless the transfer has been cancelled by then. */
    private void post(final Runnable r) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callBack != null) {
                    r.run();
                }
            }
        });
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
