package com.downloader;

/**
 * Stand-in for PRDownloader's OnStartOrResumeListener (PRDownloader is served by no registry here): told of a
 * download's start or resume on the main thread.
 */
public interface OnStartOrResumeListener {
    void onStartOrResume();
}
