package es.fentavex.sparta;

import com.google.firebase.FirebaseApp;
import com.unity3d.player.UnityPlayer;

import es.fentavex.sparta.base.Sparta;
import es.fentavex.sparta.extensions.pushnotifications.SpartaFirebaseMessagingService;

import java.lang.reflect.Field;
import java.util.List;

// Robolectric keeps static state across tests: this puts it back as a new process has it
public class TestSupport {
  public static void resetProcess() throws Exception {
    set(Sparta.class, "mInstance", null);
    set(SpartaFirebaseMessagingService.class, "mComponentsLoaded", false);
    ((List<?>) field(SpartaFirebaseMessagingService.class, "mComponents").get(null)).clear();
    UnityPlayer.currentActivity = null;
    FirebaseApp.clearInstancesForTest();
  }

  private static Field field(Class<?> owner, String name) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  private static void set(Class<?> owner, String name, Object value) throws Exception {
    field(owner, name).set(null, value);
  }
}
