package es.fentavex.sparta;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import es.fentavex.sparta.base.Sparta;
import es.fentavex.sparta.extensions.pushnotifications.SpartaFirebaseMessagingService;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

// Robolectric keeps static state across tests: this puts it back as a new process has it
public class TestSupport {
  public static void resetProcess() throws Exception {
    set(Sparta.class, "mInstance", null);
    set(SpartaFirebaseMessagingService.class, "mComponentsLoaded", false);
    ((List<?>) field(SpartaFirebaseMessagingService.class, "mComponents").get(null)).clear();
    UnityPlayer.currentActivity = null;
    FirebaseApp.clearInstancesForTest();
    // FileProvider keeps the folders of the first app it served; each test has new ones
    ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
  }

  // Serves the test image at /red.png on 127.0.0.1; any other path answers 404
  public static HttpServer servePng() throws Exception {
    byte[] png = Files.readAllBytes(Paths.get("src/test/assets/red.png"));
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      boolean found = exchange.getRequestURI().getPath().equals("/red.png");
      exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
      try (OutputStream out = exchange.getResponseBody()) {
        if (found) {
          out.write(png);
        }
      }
    });
    server.start();
    return server;
  }

  public static String url(HttpServer server, String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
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
