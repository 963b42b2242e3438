package com.downloader;

/**
 * Stand-in for PRDownloader's OnPauseListener (PRDownloader is served by no registry here): told of a
 * download's pause on the main thread.
 */
public interface OnPauseListener {
    void onPause();
}
