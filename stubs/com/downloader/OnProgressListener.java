package com.downloader;

/**
 * Stand-in for PRDownloader's OnProgressListener (PRDownloader is served by no registry here): told of the
 * bytes read so far, on the main thread.
 */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
