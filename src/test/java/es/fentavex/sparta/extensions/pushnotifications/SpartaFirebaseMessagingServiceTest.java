package es.fentavex.sparta.extensions.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import es.fentavex.sparta.TestSupport;
import es.fentavex.sparta.base.SpartaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpartaFirebaseMessagingServiceTest {
  // The game's component: records what reaches it
  static class GameComponent implements SpartaFirebaseMessagingComponent {
    final List<Object> heard = new ArrayList<>();
    final boolean consumes;

    GameComponent(boolean consumes) {
      this.consumes = consumes;
    }

    public void onTokenReceived(String token) {
      heard.add(token);
    }

    public void onTokenException(Exception exception) {
      heard.add(exception);
    }

    public boolean onMessageReceived(Context context, RemoteMessage message) {
      heard.add(message.getData().get("k"));
      return consumes;
    }
  }

  private final GameComponent game = new GameComponent(true);
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    TestSupport.resetProcess();
    activity = Robolectric.buildActivity(SpartaActivity.class).setup().get();
  }

  @Test
  public void tokenAndMessageFromFirebaseReachTheGame() {
    SpartaFirebaseMessagingService.addComponent(game);
    SpartaFirebaseMessagingService service =
        Robolectric.buildService(SpartaFirebaseMessagingService.class).create().get();
    assertSame(game, SpartaFirebaseMessagingService.getComponent(GameComponent.class.getName()));

    service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t1"));
    service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("k", "v"));

    assertEquals(List.of("t1", "v"), game.heard);
  }

  @Test
  public void registerForRemoteGivesEmptyTokenWhenNotificationsAreOff() {
    SpartaFirebaseMessagingService.addComponent(game);
    shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
    SpartaFirebaseMessagingService.registerForRemote();
    assertEquals(List.of(""), game.heard);
  }

  @Test
  public void registerForRemotePassesOnTheTokenFailure() {
    FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder()
        .setApplicationId("1:123456789012:android:0123456789abcdef")
        .setApiKey("A" + "b".repeat(38))
        .setProjectId("sparta-test")
        .setGcmSenderId("123456789012")
        .build());
    SpartaFirebaseMessagingService.addComponent(game);
    SpartaFirebaseMessagingService.registerForRemote();

    for (int i = 0; i < 100 && game.heard.isEmpty(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try { Thread.sleep(50); } catch (InterruptedException e) { break; }
    }
    assertEquals(1, game.heard.size());
    assertTrue(game.heard.get(0) instanceof IOException);
  }

  @Test
  public void firstComponentThatConsumesTheMessageStopsIt() {
    GameComponent passer = new GameComponent(false);
    GameComponent later = new GameComponent(true);
    SpartaFirebaseMessagingService.addComponent(passer);
    SpartaFirebaseMessagingService.addComponent(game);
    SpartaFirebaseMessagingService.addComponent(later);
    SpartaFirebaseMessagingService service =
        Robolectric.buildService(SpartaFirebaseMessagingService.class).create().get();

    service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("k", "m").build());

    assertEquals(List.of("m"), passer.heard);
    assertEquals(List.of("m"), game.heard);
    assertTrue(later.heard.isEmpty());
  }
}
