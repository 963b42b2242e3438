package com.downloader;

/**
 * Stand-in for PRDownloader's Progress (PRDownloader is served by no registry here): bytes read so far, and
 * the length the server announced (-1 when it gave none).
 */
public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
