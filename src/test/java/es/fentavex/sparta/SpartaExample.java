package es.fentavex.sparta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import es.fentavex.sparta.appevents.SpartaAppSourceHandler;
import es.fentavex.sparta.base.Sparta;
import es.fentavex.sparta.base.SpartaActivity;
import es.fentavex.sparta.base.SpartaShareUtils;
import es.fentavex.sparta.extensions.pushnotifications.SpartaFirebaseMessagingComponent;
import es.fentavex.sparta.extensions.pushnotifications.SpartaFirebaseMessagingService;
import es.fentavex.sparta.hardware.FileUtils;
import es.fentavex.sparta.purchase.NativePurchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

// The host's part: Android launches SpartaActivity, then the game's scripts make their calls.
// Run with: mvn -B test -Dtest=SpartaExample
@RunWith(RobolectricTestRunner.class)
public class SpartaExample {
  @Test
  public void run() throws Exception {
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://open?level=3")).putExtra("origin", "push");
    Activity activity = Robolectric.buildActivity(SpartaActivity.class, link).setup().get();

    SpartaAppSourceHandler sources = (SpartaAppSourceHandler) Sparta.getComponent(SpartaAppSourceHandler.class.getName());
    System.out.println("app sources: " + sources.collectAppSources());

    File text = new File(activity.getFilesDir(), "score.txt");
    Files.write(text.toPath(), "1200 points".getBytes());
    File image = new File(activity.getFilesDir(), "screenshot.png");
    Files.copy(Paths.get("src/test/assets/red.png"), image.toPath());
    SpartaShareUtils share = (SpartaShareUtils) Sparta.getComponent(SpartaShareUtils.class.getName());
    share.share("Share your score", "My score", "I made 1200 points", new String[] {image.getPath(), text.getPath()});
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    System.out.println("share: " + chooser.getStringExtra(Intent.EXTRA_TITLE) + ", " + send.getAction() + " "
        + send.getType() + " " + send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

    FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder()
        .setApplicationId("1:123456789012:android:0123456789abcdef")
        .setApiKey("AIzaSyExampleExampleExampleExampleExamp")
        .setProjectId("my-game").setGcmSenderId("123456789012").build());
    boolean[] answered = {false};
    SpartaFirebaseMessagingService.addComponent(new SpartaFirebaseMessagingComponent() {
      public void onTokenReceived(String token) {
        answered[0] = true;
        System.out.println("messaging token: \"" + token + "\"");
      }

      public void onTokenException(Exception exception) {
        answered[0] = true;
        System.out.println("messaging token failed: " + exception);
      }

      public boolean onMessageReceived(Context context, RemoteMessage message) {
        System.out.println("message: " + message.getData());
        return true;
      }
    });
    SpartaFirebaseMessagingService.registerForRemote();
    for (int i = 0; i < 100 && !answered[0]; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    SpartaFirebaseMessagingService service = Robolectric.buildService(SpartaFirebaseMessagingService.class).create().get();
    service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "new-token"));
    service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("reward", "gems"));

    NativePurchases purchases = new NativePurchases();
    purchases.startConnection(new BillingClientStateListener() {
      public void onBillingSetupFinished(BillingResult result) {
        System.out.println("billing setup: " + result.getResponseCode() + " " + result.getDebugMessage());
      }

      public void onBillingServiceDisconnected() {
        System.out.println("billing disconnected");
      }
    }, (result, list) -> System.out.println("purchases updated: " + result.getResponseCode()));
    purchases.queryProductDetailsAsync("inapp", new String[] {"gems_100"},
        (result, list) -> System.out.println("products: " + result.getResponseCode() + " " + list));
    shadowOf(Looper.getMainLooper()).idle();

    Bitmap bitmap = FileUtils.bitmapFromURL(image.getPath(), activity);
    System.out.println("bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
  }
}
