// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: downloads over
// java.net.HttpURLConnection into a file on a thread pool, resuming a partial file when asked,
// with the callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

    private static final int DEFAULT_POOL_SIZE = 3;

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(DEFAULT_POOL_SIZE,
            DEFAULT_POOL_SIZE, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "HttpUtils");
                    t.setDaemon(true);
                    return t;
                }
            });

    /** Handlers the caller registered with puttask, oldest first. */
    private final List<HttpHandler<?>> tasks = new ArrayList<HttpHandler<?>>();

    /** How many transfers run at once; the others wait in order. */
    public HttpUtils configRequestThreadPoolSize(int size) {
        if (size < 1) {
            size = 1;
        }
        if (size > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(size);
            executor.setCorePoolSize(size);
        } else {
            executor.setCorePoolSize(size);
            executor.setMaximumPoolSize(size);
        }
        return this;
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(url, target, false, false, callBack);
    }

    /**
     * Downloads url into target. With autoResume an existing file is continued from its length
     * (Range request; a server that ignores the range rewrites it whole). With autoRename the file
     * takes the name of the answer's Content-Disposition when it gives one.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume,
                                      boolean autoRename, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename,
                callBack);
        handler.setFuture(executor.submit(handler));
        return handler;
    }

    /** Keeps handler in this HttpUtils' task list. */
    public synchronized void puttask(HttpHandler<?> handler) {
        tasks.add(handler);
    }

    /**
     * Drops the finished and cancelled handlers from the task list and returns the oldest one still
     * waiting or running, or null when there is none.
     */
    public synchronized HttpHandler<?> gettask() {
        Iterator<HttpHandler<?>> it = tasks.iterator();
        while (it.hasNext()) {
            HttpHandler<?> h = it.next();
            if (h.isFinished() || h.isCancelled()) {
                it.remove();
            }
        }
        return tasks.isEmpty() ? null : tasks.get(0);
    }
}
