package com.downloader;

/**
 * Stand-in for PRDownloader's OnCancelListener (PRDownloader is served by no registry here): told of a
 * download's cancel on the main thread.
 */
public interface OnCancelListener {
    void onCancel();
}
