package com.downloader;

/**
 * Stand-in for PRDownloader's OnDownloadListener (PRDownloader is served by no registry here): told on the
 * main thread that the file is saved, or why not.
 */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
