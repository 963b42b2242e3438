package com.downloader;

/**
 * Stand-in for PRDownloader's Error (PRDownloader is served by no registry here): either the connection
 * failed (with its exception) or the server answered with an HTTP error (with its status line).
 */
public class Error {
    private final Exception connectionException;
    private final String serverErrorMessage;

    Error(Exception connectionException, String serverErrorMessage) {
        this.connectionException = connectionException;
        this.serverErrorMessage = serverErrorMessage;
    }

    public boolean isConnectionError() {
        return connectionException != null;
    }

    public Exception getConnectionException() {
        return connectionException;
    }

    public boolean isServerError() {
        return serverErrorMessage != null;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
