package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.ServerSetting;

/**
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader, served by no registry here), with the
 * calls model/FileDownloader makes. A request downloads its URL over HTTP (after the smartquran.server
 * redirect of standin.ServerSetting) on its own thread into dirPath/fileName, writing to
 * fileName + ".part" first so that an interrupted download never leaves a file that looks complete.
 * Start, progress, cancel, completion and errors are reported on the main thread. No initialize call
 * is needed. Nothing here pauses a download (no caller asks), so the pause listener is never told.
 */
public class PRDownloader {
    private static final List<Request> RUNNING = new ArrayList<>();
    private static int lastId;

    private PRDownloader() {
    }

    public static RequestBuilder download(String url, String dirPath, String fileName) {
        return new RequestBuilder(url, dirPath, fileName);
    }

    /** Cancels every running download; each one reports onCancel and deletes its partial file. */
    public static void cancelAll() {
        synchronized (RUNNING) {
            for (Request request : RUNNING)
                request.cancelled = true;
        }
    }

    /**
     * This builder offers only build, while the library's builder also sets a tag, a priority,
     * timeouts and headers.
     */
    public static class RequestBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        RequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Request build() {
            return new Request(url, dirPath, fileName);
        }
    }

    public static class Request {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private OnStartOrResumeListener startListener;
        private OnCancelListener cancelListener;
        private OnProgressListener progressListener;
        private OnDownloadListener downloadListener;
        private volatile boolean cancelled;

        Request(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Request setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            startListener = listener;
            return this;
        }

        public Request setOnPauseListener(OnPauseListener listener) {
            return this;
        }

        public Request setOnCancelListener(OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Request setOnProgressListener(OnProgressListener listener) {
            progressListener = listener;
            return this;
        }

        /** Starts the download on its own thread and returns its id. */
        public int start(OnDownloadListener listener) {
            downloadListener = listener;
            int id;
            synchronized (RUNNING) {
                RUNNING.add(this);
                // Ids here are a counter starting at 1, while the library derives a download's id
                // from its URL, folder and file name.
                id = ++lastId;
            }
            // Each request gets a new thread of its own, with no limit on how many run at once,
            // unlike the library, which queues requests on its own executor.
            new Thread(this::run, "PRDownloader-" + id).start();
            return id;
        }

        private void run() {
            if (startListener != null)
                post(startListener::onStartOrResume);
            File part = new File(dirPath, fileName + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(ServerSetting.redirect(url)).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                int code = connection.getResponseCode();
                if (code >= 400) {
                    String message = code + " " + connection.getResponseMessage();
                    connection.disconnect();
                    finish(() -> downloadListener.onError(new Error(null, message)));
                    return;
                }
                long total = connection.getContentLengthLong();
                new File(dirPath).mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while (!cancelled && (n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (progressListener != null) {
                            Progress progress = new Progress(done, total);
                            post(() -> progressListener.onProgress(progress));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                if (cancelled) {
                    part.delete();
                    finish(() -> {
                        if (cancelListener != null)
                            cancelListener.onCancel();
                    });
                } else if (part.renameTo(new File(dirPath, fileName))) {
                    finish(downloadListener::onDownloadComplete);
                } else {
                    throw new IOException("cannot save " + new File(dirPath, fileName));
                }
            } catch (IOException e) {
                part.delete();
                finish(() -> downloadListener.onError(new Error(e, null)));
            }
        }

        private void finish(Runnable report) {
            synchronized (RUNNING) {
                RUNNING.remove(this);
            }
            post(report);
        }

        private static void post(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
