/*
 * Shares text with optional images and files through the system chooser. share builds the send
 * intent with createIntentForContent, which turns each path into a FileProvider content URI.
 * Images that are not on disk are first downloaded into a cache folder. share also asks for a
 * broadcast to ShareBroadcastReceiver once a target is chosen. The provider authority and the
 * activity come from onActivityCreated, so it must run before share.
 */
package es.fentavex.sparta.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpartaShareUtils implements SpartaActivityComponent {
  private static final String TAG = "SpartaShareUtils";
  /**
   * Matched case-sensitively against the text from the last dot on, so "a.PNG" is shared as a
   * generic file.
   */
  static private List<String> IMAGE_EXTENSIONS = Arrays.asList(".png", ".jpg", ".jpeg");

  private Activity mActivity;
  private String mFileProviderName = "";

  public SpartaShareUtils() {

  }

  private File getDownloadDestinationFolder() {
    // Uses the external cache when external storage is mounted, else the internal cache.
    File destDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
            mActivity.getExternalCacheDir() :
            mActivity.getCacheDir();
    destDir.mkdirs();
    return destDir;
  }

  public void share(String title, String subject, String message, String[] paths) {
    Intent shareIntent = createIntentForContent(paths);
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
    // Create an Intent to specify the BroadcastReceiver
    Intent intent = new Intent(mActivity, ShareBroadcastReceiver.class);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across shares. It must be
    // mutable so that the chooser can fill in the chosen component.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

    Intent chooser = Intent.createChooser(shareIntent, title, pendingIntent.getIntentSender());
    mActivity.startActivity(chooser);
  }

  private Intent createIntentForContent(String[] paths) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    // Lets the receiving app read the content URIs placed in the intent.
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    ArrayList<Uri> uris = new ArrayList<>();
    ArrayList<String> types = new ArrayList<>();
    for (String path : paths) {
      int dotIndex = path.lastIndexOf('.');
      // dotIndex > 0 ignores a dot in first place; e.g. "/x/pic.jpg" gives ".jpg" and "noext"
      // gives "". The dot is searched over the whole path, not only the file name.
      String extension = (dotIndex > 0) ? path.substring(dotIndex) : "";
      if (IMAGE_EXTENSIONS.contains(extension)) {
        Uri uri = getShareableImage(path);
        if (uri != null) {
          uris.add(uri);
          types.add("image/*");
        }
      }
      else if (!path.isEmpty()) {
        Uri uri = getShareableFile(path);
        if (uri != null) {
          uris.add(uri);
          types.add("*/*");
        }
      }
    }

    if (uris.isEmpty()) {
      intent.setType("text/plain");
    }
    else if (uris.size() == 1) {
      intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
      intent.setType(types.get(0));
    }
    else {
      intent.setAction(Intent.ACTION_SEND_MULTIPLE);
      intent.putExtra(Intent.EXTRA_STREAM, uris);
      intent.setType(types.contains("*/*") ? "*/*" : "image/*");
    }

    return intent;
  }

  /**
   * A path that is not an existing file is treated as a URL. The image is downloaded, decoded and
   * saved as a timestamped PNG. Any failure returns null and the path is left out of the share.
   */
  private Uri getShareableImage(String imagePath) {
    try {
      File file = new File(imagePath);
      if (!file.exists()) {
        Bitmap bitmap;
        try (InputStream in = new URL(imagePath).openConnection().getInputStream()) {
          bitmap = BitmapFactory.decodeStream(in);
        }

        // Names each download by the current time in milliseconds.
        file = new File(getDownloadDestinationFolder(), "share_image_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
      }

      return FileProvider.getUriForFile(mActivity, mFileProviderName, file);
    }
    catch (Exception e) {
      Log.e(TAG,"Failed loading image for sharing " + e.toString());
      return null;
    }
  }

  private Uri getShareableFile(String path) {
    try {
      // Unlike images, other paths are taken only as local files and never downloaded.
      File file = new File(path);
      return FileProvider.getUriForFile(mActivity, mFileProviderName, file);
    }
    catch (Exception e) {
      Log.e(TAG,"Failed loading file for sharing " + e.toString());
      return null;
    }
  }

  //region SpartaActivityComponent
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    mActivity = activity;
    // E.g. package a.b gives authority "a.b.sparta.fileprovider"; getUriForFile fails, and the
    // path is skipped, unless a provider with this authority exists.
    mFileProviderName = mActivity.getPackageName() + ".sparta.fileprovider";
  }

  @Override
  public void onNewIntent(Intent intent) {

  }

  @Override
  public void onActivityStarted(Activity activity) {

  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }

  //endregion

}
