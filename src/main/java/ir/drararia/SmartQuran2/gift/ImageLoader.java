/*
 * Makes one Picasso instance the process-wide shared one; its request transformer sends http(s)
 * image requests to the server named in the smartquran.server system property. Only the first
 * construction does this, because of the static ready flag. The property is read on every request,
 * so a later change to it reaches later loads.
 */
package ir.drararia.SmartQuran2.gift;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

/**
 * Sets up the shared Picasso instance (Picasso.with) through which the gift lists load their
 * images from a URL into an ImageView. When the system property "smartquran.server" is set, the
 * scheme://host:port of an http(s) image URL is replaced by it; path and query are kept.
 */
public class ImageLoader {
	private static boolean ready = false;

	public ImageLoader(Context context) {
		if (ready)
			return;
		ready = true;
		Picasso picasso = new Picasso.Builder(context).requestTransformer(new Picasso.RequestTransformer() {
			@Override
			public Request transformRequest(Request request) {
				String server = System.getProperty("smartquran.server");
				// Requests for a resource id have no uri.
				if (server == null || server.equals("") || request.uri == null)
					return request;
				String url = request.uri.toString();
				if (!url.startsWith("http://") && !url.startsWith("https://"))
					return request;
				// indexOf("//") + 2 steps past the scheme's slashes, so the next '/' starts the
				// path. Trailing slashes are trimmed from the server first, so exactly one slash
				// joins the two parts, and a URL without a path gets "/".
				int path = url.indexOf('/', url.indexOf("//") + 2);
				return request.buildUpon().setUri(Uri.parse(server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path)))).build();
			}
		}).build();
		try {
			Picasso.setSingletonInstance(picasso);
		} catch (IllegalStateException e) {
			// Picasso.with already made the shared instance (GetAdaptor); that one stays in use.
			picasso.shutdown();
		}
	}
}
