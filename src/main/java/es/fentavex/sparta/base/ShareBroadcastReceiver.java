package es.fentavex.sparta.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// Hears which app the user picked in the share chooser
public class ShareBroadcastReceiver extends BroadcastReceiver {
  private static final String TAG = "ShareBroadcastReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
    Log.i(TAG, "Shared with " + chosen);
  }
}
