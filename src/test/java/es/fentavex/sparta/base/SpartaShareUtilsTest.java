package es.fentavex.sparta.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import es.fentavex.sparta.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpartaShareUtilsTest {
  private static final String AUTHORITY = "com.unity3d.player.sparta.fileprovider";
  private Activity activity;
  private SpartaShareUtils share;

  @Before
  public void setUp() throws Exception {
    TestSupport.resetProcess();
    activity = Robolectric.buildActivity(SpartaActivity.class).setup().get();
    share = (SpartaShareUtils) Sparta.getComponent(SpartaShareUtils.class.getName());
  }

  private File file(File dir, String name) throws Exception {
    File file = new File(dir, name);
    assertTrue(file.createNewFile());
    return file;
  }

  // Shares the paths and returns the chooser that was started
  private Intent chooser(String... paths) {
    share.share("Title", "Subject", "Message", paths);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser;
  }

  // The intent inside the chooser
  private Intent shared(String... paths) {
    return chooser(paths).getParcelableExtra(Intent.EXTRA_INTENT);
  }

  @Test
  public void shareOpensTheChooserAndTheReceiverLogsThePick() throws Exception {
    String image = file(activity.getCacheDir(), "pic.png").getPath();
    String text = file(activity.getFilesDir(), "notes.txt").getPath();

    Intent chooser = chooser(image, text);
    assertEquals("Title", chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
    assertEquals("*/*", send.getType());
    assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Message", send.getStringExtra(Intent.EXTRA_TEXT));
    ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    assertEquals(2, uris.size());
    assertEquals(AUTHORITY, uris.get(0).getAuthority());
    assertTrue(uris.get(0).getPath().endsWith("/pic.png"));
    assertTrue(uris.get(1).getPath().endsWith("/notes.txt"));

    // Android fills the pick into the chooser's IntentSender, which names the receiver
    IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
    ComponentName picked = new ComponentName("com.example.mail", "com.example.mail.Compose");
    sender.sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked), null, null);
    Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
    BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName())
        .getConstructor().newInstance();
    receiver.onReceive(activity, broadcast);
    assertTrue(ShadowLog.getLogsForTag("ShareBroadcastReceiver").stream()
        .anyMatch(log -> log.msg.contains("com.example.mail.Compose")));
  }

  @Test
  public void contentDecidesTheIntent() throws Exception {
    Intent none = shared();
    assertEquals("text/plain", none.getType());
    assertFalse(none.hasExtra(Intent.EXTRA_STREAM));
    assertEquals("text/plain", shared("", "").getType());

    String jpg = file(activity.getCacheDir(), "one.jpg").getPath();
    Intent image = shared(jpg);
    assertEquals(Intent.ACTION_SEND, image.getAction());
    assertEquals("image/*", image.getType());
    Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals(AUTHORITY, uri.getAuthority());
    assertEquals("image/*", shared(jpg, jpg).getType());

    HttpServer server = TestSupport.servePng();
    try {
      Intent downloaded = shared(TestSupport.url(server, "/red.png"));
      Uri saved = downloaded.getParcelableExtra(Intent.EXTRA_STREAM);
      assertNotNull(saved);
      assertTrue(saved.getLastPathSegment().matches("share_image_\\d+\\.png"));
      assertNotNull(activity.getContentResolver().openInputStream(saved));
    } finally {
      server.stop(0);
    }
  }
}
