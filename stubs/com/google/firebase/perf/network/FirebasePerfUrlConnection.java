package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import standin.ServerSetting;

/**
 * Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (firebase-perf is served by
 * no registry here): openStream hands on to the URL's own openStream, after the smartquran.server
 * redirect of standin.ServerSetting. It measures nothing.
 */
public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return new URL(ServerSetting.redirect(url.toString())).openStream();
    }
}
