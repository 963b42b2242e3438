package standin;

/**
 * Stand-in helper (no outside library): the one setting that points the app at the server stand-in.
 * When the system property {@code smartquran.server} is set (e.g. {@code http://127.0.0.1:43210}), the
 * scheme, host and port of an http(s) URL are replaced by it, and the path and query are kept.
 * The stand-ins of ksoap2's HttpTransportSE, PRDownloader and FirebasePerfUrlConnection apply it.
 */
public final class ServerSetting {

    private ServerSetting() {
    }

    public static String redirect(String url) {
        String server = System.getProperty("smartquran.server");
        if (server == null || server.isEmpty() || !(url.startsWith("http://") || url.startsWith("https://")))
            return url;
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }
}
