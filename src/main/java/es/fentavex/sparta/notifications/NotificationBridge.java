package es.fentavex.sparta.notifications;

import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

public class NotificationBridge {
  // Whether the user allows this app's notifications
  public static boolean areNotificationsEnabled() {
    return NotificationManagerCompat.from(UnityPlayer.currentActivity).areNotificationsEnabled();
  }
}
