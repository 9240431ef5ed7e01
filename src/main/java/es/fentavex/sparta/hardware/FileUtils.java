package es.fentavex.sparta.hardware;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils
{
	private static final String assetResourceRoot = "assets/";

	public static Bitmap bitmapFromURL(String urlPath, Context context)
	{
		return bitmapFromURL(urlPath, context.getAssets());
	}
	
	public static Bitmap bitmapFromURL(String urlPath, AssetManager assetManager)
	{
		// Null or empty input returns null instead of throwing.
		if (urlPath == null || urlPath.isEmpty()) {
			return null;
		}
		
		// Only strings URLUtil accepts as URLs are parsed here; a file URL is rewritten to host
		// plus path and falls through to the asset/file lookup below.
		if (URLUtil.isValidUrl(urlPath)) {
			try {
				URL url = new URL(urlPath);
				if ("file".equals(url.getProtocol())) {
					//any url of the form file://xxx needs to be turned into a path
					urlPath = url.getHost() + url.getPath();
				} else {
					// Any other scheme is fetched and decoded directly; a failed connection or
					// read returns null.
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					try (InputStream input = connection.getInputStream()) {
						return BitmapFactory.decodeStream(input);
					} finally {
						connection.disconnect();
					}
				}
			} catch (IOException e) {
				return null;
			}
		}

		// An IOException from the asset open is swallowed and ends in the final null.
		try {
			// If the path begins with "assets/", it is handled as an asset path
			// and opened from the apk assets.
			if (urlPath.startsWith(assetResourceRoot)) {
				String path = urlPath.substring(assetResourceRoot.length());
				try (InputStream input = assetManager.open(path)) {
					return BitmapFactory.decodeStream(input);
				}
			} else {
				return BitmapFactory.decodeFile(urlPath);
			}
		} catch (IOException e) {
		}
		
		return null;
	}
}
