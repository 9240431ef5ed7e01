/*
 * Builds a log of how the app was entered. Each entry is a JSON object holding an "opened" flag
 * and, when an intent is given, its data URL, an origin and its extras as string params. Entries
 * pile up until collectAppSources returns and clears them. The lifecycle callbacks drive it:
 * creation keeps the activity and its launch intent, and start sets mStarting. After a start,
 * whichever of onNewIntent or resume comes first records one entry and clears the flag.
 */
package es.fentavex.sparta.appevents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import es.fentavex.sparta.base.SpartaActivityComponent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpartaAppSourceHandler implements SpartaActivityComponent {
  private static final String TAG = "SpartaAppSourceHandler";

  private JSONArray mAppSources = new JSONArray();
  private Intent mCreateIntent;
  private Activity mActivity;
  private boolean mStarting; // when app moved from background to foreground

  /**
   * Returns the entries as JSON text, "[]" when there are none, then empties the array in place so
   * each entry is handed out once.
   */
  public String collectAppSources() {
    String appSourcesJson = mAppSources.toString();

    Log.i(TAG, "Collected app sources: " + appSourcesJson);
    while (mAppSources.length() > 0) {
      mAppSources.remove(0);
    }

    return appSourcesJson;
  }

  private void tryAddAppSourceFromIntent(boolean opened, Intent intent) {
    try {
      addAppSourceFromIntent(opened, intent);
    } catch (JSONException e) {
      Log.e(TAG, "exception generating app source", e);
    }
  }

  private void addAppSourceFromIntent(boolean opened, Intent intent) throws JSONException {
    JSONObject appSource = new JSONObject();

    if (intent != null) {
      String url = intent.getDataString();
      Bundle extras = intent.getExtras();
      Object origin = null;

      if (extras != null) {
        origin = extras.get("origin");

        // An origin of "url" is only filled in when extras exist; an intent with a URL but no
        // extras gets a url field and no origin.
        if (url != null && origin == null) {
          origin = "url";
        }

        JSONObject params = new JSONObject();
        appSource.put("params", params);

        for (String key : extras.keySet()) {
          params.put(key, String.valueOf(extras.get(key)));
        }
      }

      if (origin != null) {
        appSource.put("origin", String.valueOf(origin));
      }

      if (url != null) {
        appSource.put("url", url);
      }
    }

    appSource.put("opened", opened);
    mAppSources.put(appSource);

    Log.i(TAG, "loaded app source: " + appSource.toString());
  }

  // SpartaActivityComponent overrides.
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    mActivity = activity;
    mCreateIntent = activity.getIntent();
  }

  public void onActivityStarted(Activity activity) {
    Log.i(TAG, "onStart");
    mStarting = true;
  }

  public void onNewIntent(Intent intent) {
    Log.i(TAG, "New Intent received: " + intent);
    tryAddAppSourceFromIntent(mStarting, mActivity.getIntent());
    // Clearing the flag here stops the following resume from adding a second entry for the same
    // start.
    mStarting = false;
  }

  public void onActivityResumed(Activity activity) {
    if (mStarting) {
      tryAddAppSourceFromIntent(true, mCreateIntent);
    }

    mStarting = false;
  }

  // Ignored callbacks
  public void onActivityPaused(Activity activity) {}

  public void onActivityStopped(Activity activity) {}

  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  public void onActivityDestroyed(Activity activity) {}
}
