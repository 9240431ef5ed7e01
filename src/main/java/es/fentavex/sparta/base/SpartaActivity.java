/*
 * Unity activity that loads Sparta components and forwards each new intent to them.
 */
package es.fentavex.sparta.base;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class SpartaActivity extends UnityPlayerActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    configureStrictMode();
    // Runs before super.onCreate, so components see this activity's created callback.
    Sparta.init(getApplication());

    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Sparta.onNewIntent(intent);
  }

  protected void configureStrictMode() { }
}
