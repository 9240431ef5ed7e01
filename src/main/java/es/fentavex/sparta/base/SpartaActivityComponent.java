package es.fentavex.sparta.base;

import android.app.Application;
import android.content.Intent;

// A component that Sparta loads from the XML and registers for every activity's lifecycle
public interface SpartaActivityComponent extends Application.ActivityLifecycleCallbacks {
  void onNewIntent(Intent intent);
}
