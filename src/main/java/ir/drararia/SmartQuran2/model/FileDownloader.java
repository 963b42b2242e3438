/*
 * Delivers one file to the listener, downloading it with PRDownloader only when no copy exists
 * yet. start() runs in a fixed order: it seeds sajde.mp3 from the app assets, looks for an
 * existing file, checks the network, picks a writable card and then downloads. Every outcome, from
 * start through progress to completion or error, goes to the same listener.
 */
package ir.drararia.SmartQuran2.model;

import android.content.Context;
import android.util.Log;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.R;
import ir.drararia.SmartQuran2.libs.ConnectionDetector;
import ir.drararia.SmartQuran2.libs.Utills;

import java.io.File;

/**
 * Fetches one file into the chosen card (G.DEFAULT_PATH) or else the first writable card path, or
 * straight into folderPath when cardPaths is null. Results go to onFileDownloaderListener, which
 * must be set before start().
 */
public class FileDownloader {
    private final String URL;
    private final String[] cardPaths;
    private final String folderPath;
    private final String FileName;
    public FileDownloaderListener onFileDownloaderListener;
    public int TIMEOUT_CONNECTION = 60 * 1000;
    public int TIMEOUT_SOCKET = 60 * 1000;
    public int downloadid = 0;
    Context context;

    public FileDownloader(Context context, int downloadid, String URL, String[] cardPaths, String folderPath, String FileName) {
        this.downloadid = downloadid;
        this.URL = URL;
        this.cardPaths = cardPaths;
        this.folderPath = folderPath;
        this.FileName = FileName;
        this.context = context;
    }

    private int downloadCompletePercent = 0;
    private boolean downloadCanceled = false;

    public void cancel() {
        // cancelAll stops every PRDownloader request in the app, not only this one.
        PRDownloader.cancelAll();
        downloadCanceled = true;
    }

    public void start() {
        downloadCanceled = false;
        downloadCompletePercent = 0;
        // sajde.mp3 ships in the assets, so it is copied to the first writable card path, and the
        // existence check below then reports code 2 without any network. A failure here, such as
        // an index of -1 reaching the array, is caught and printed, and the normal path still
        // runs.
        if (FileName.equals("sajde.mp3")) {
            try {
                int cardPos = Utills.checkWriteAbility(cardPaths, folderPath);
                Utills.copyFileFromAssets(G.context, "sajde.mp3", cardPaths[cardPos] + folderPath + "sajde.mp3");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An existing copy on any card, or in folderPath when there are no cards, ends start() at
        // once with code 2, before the network is checked.
        if (cardPaths != null) {
            File dlFile = Utills.fileExist(cardPaths, folderPath, FileName);
            if (dlFile != null) {
                onFileDownloaderListener.onDownloadCompelete(2, dlFile);
                return;
            }
        } else {
            File dlFile = new File(folderPath, FileName);
            if (dlFile.exists()) {
                onFileDownloaderListener.onDownloadCompelete(2, dlFile);
                return;
            }
        }

        // Offline, the listener gets a message and start() ends, because the rest of the work sits
        // in the else branch.
        if (!ConnectionDetector.isConnected(context))
            onFileDownloaderListener.onDownloadError(context.getString(R.string.عدم_اتصال_به_اینترنت));
        else {
            int errorCode = 0;
            if (cardPaths != null) {
                // checkWriteAbility gives the index of a writable card path, which is reused below
                // to build the target folder, or -1 when no card path is writable.
                errorCode = Utills.checkWriteAbility(cardPaths, folderPath);
                if (errorCode == -1) {
                    onFileDownloaderListener.onDownloadError(context.getString(R.string.محدودیت_کارت_حافظه_اندروید));
                    return;
                }
            }

            // The card path and folderPath are joined by plain concatenation, so folderPath
            // carries its own separators; with no cards, folderPath alone is the folder. Example:
            // card "/mnt/sd" and folder "/Q/" give "/mnt/sd/Q/".
            final String dirPath = cardPaths == null ? folderPath : cardPaths[errorCode] + folderPath;

            PRDownloader.download(URL, dirPath, FileName)
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            onFileDownloaderListener.onDownloadStart();
                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // Passes PRDownloader's byte counts through unchanged, so percentages
                            // are left to the listener.
                            onFileDownloaderListener.onDownloading(progress.totalBytes, progress.currentBytes);
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // Rebuilt from the same folder and name handed to PRDownloader, since
                            // this callback carries no file.
                            File f = new File(dirPath, FileName);
                            onFileDownloaderListener.onDownloadCompelete(0, f);
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            Log.e("Download Error", "can not download " + URL);
                            // Connection and server errors are reported separately; an error of
                            // neither kind is only logged.
                            if (error.isConnectionError())
                                onFileDownloaderListener.onDownloadError(error.getConnectionException().getMessage());
                            if (error.isServerError())
                                onFileDownloaderListener.onDownloadError(error.getServerErrorMessage());
                        }
                    });

        }

    }

    public interface FileDownloaderListener {
        // 0 = downloaded now, 2 = file already existed
        void onDownloadCompelete(int error, File dlFile);

        void onDownloadError(String errorText);

        void onDownloading(long totalBytes, long downloadedBytes);

        void onDownloadStart();
    }
}
