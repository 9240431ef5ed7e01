package es.fentavex.sparta.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import es.fentavex.sparta.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private static void assertImage(Bitmap bitmap) {
    assertEquals(3, bitmap.getWidth());
    assertEquals(2, bitmap.getHeight());
  }

  @Test
  public void loadsAnImageFromAUrl() throws Exception {
    HttpServer server = TestSupport.servePng();
    try {
      assertImage(FileUtils.bitmapFromURL(TestSupport.url(server, "/red.png"), context));
      assertNull(FileUtils.bitmapFromURL(TestSupport.url(server, "/missing.png"), context));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void pathForms() throws Exception {
    File file = new File(context.getFilesDir(), "red.png");
    Files.copy(Paths.get("src/test/assets/red.png"), file.toPath());

    assertImage(FileUtils.bitmapFromURL(file.getPath(), context));
    assertImage(FileUtils.bitmapFromURL("file://" + file.getPath(), context));
    assertImage(FileUtils.bitmapFromURL("assets/red.png", context));
    assertImage(FileUtils.bitmapFromURL("file://assets/red.png", context));
    assertNull(FileUtils.bitmapFromURL(null, context));
    assertNull(FileUtils.bitmapFromURL("", context));
  }
}
