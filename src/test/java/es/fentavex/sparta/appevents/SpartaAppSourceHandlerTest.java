package es.fentavex.sparta.appevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import es.fentavex.sparta.TestSupport;
import es.fentavex.sparta.base.Sparta;
import es.fentavex.sparta.base.SpartaActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpartaAppSourceHandlerTest {
  private ActivityController<SpartaActivity> controller;
  private SpartaAppSourceHandler handler;

  @Before
  public void setUp() throws Exception {
    TestSupport.resetProcess();
  }

  private void launch(Intent intent) {
    controller = Robolectric.buildActivity(SpartaActivity.class, intent).setup();
    handler = (SpartaAppSourceHandler) Sparta.getComponent(SpartaAppSourceHandler.class.getName());
  }

  private JSONObject collectOne() throws Exception {
    JSONArray sources = new JSONArray(handler.collectAppSources());
    assertEquals(1, sources.length());
    return sources.getJSONObject(0);
  }

  private static Intent link(String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }

  @Test
  public void launchWithDeepLinkIsCollectedOnce() throws Exception {
    launch(link("myapp://open?x=1").putExtra("origin", "push").putExtra("n", 5));

    JSONObject source = collectOne();
    assertEquals("push", source.getString("origin"));
    assertEquals("myapp://open?x=1", source.getString("url"));
    assertEquals("5", source.getJSONObject("params").getString("n"));
    assertEquals("push", source.getJSONObject("params").getString("origin"));
    assertTrue(source.getBoolean("opened"));
    assertEquals("[]", handler.collectAppSources());
  }

  @Test
  public void newIntentIsRecordedOnceAndTellsWhetherTheAppWasOpened() throws Exception {
    launch(new Intent());
    handler.collectAppSources();

    controller.newIntent(link("myapp://running"));
    JSONObject running = collectOne();
    assertEquals("myapp://running", running.getString("url"));
    assertFalse(running.getBoolean("opened"));

    controller.pause().stop().start().newIntent(link("myapp://back")).resume();
    JSONObject back = collectOne();
    assertEquals("myapp://back", back.getString("url"));
    assertTrue(back.getBoolean("opened"));
  }

  @Test
  public void originRules() throws Exception {
    launch(new Intent());
    handler.collectAppSources();

    controller.newIntent(link("myapp://a").putExtra("k", "v"));
    JSONObject withExtras = collectOne();
    assertEquals("url", withExtras.getString("origin"));
    assertEquals("v", withExtras.getJSONObject("params").getString("k"));

    controller.newIntent(link("myapp://b"));
    JSONObject dataOnly = collectOne();
    assertEquals("myapp://b", dataOnly.getString("url"));
    assertFalse(dataOnly.has("origin"));
    assertFalse(dataOnly.has("params"));
  }
}
