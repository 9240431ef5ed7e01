package es.fentavex.sparta.base;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import es.fentavex.sparta.TestSupport;
import es.fentavex.sparta.appevents.SpartaAppSourceHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpartaActivityTest {
  @Before
  public void setUp() throws Exception {
    TestSupport.resetProcess();
  }

  @Test
  public void launchLoadsTheComponentsFromTheXml() {
    Robolectric.buildActivity(SpartaActivity.class).setup();

    assertTrue(Sparta.getComponent(SpartaAppSourceHandler.class.getName()) instanceof SpartaAppSourceHandler);
    assertTrue(Sparta.getComponent(SpartaShareUtils.class.getName()) instanceof SpartaShareUtils);
    assertNull(Sparta.getComponent("es.fentavex.sparta.base.Unknown"));
  }

  @Test
  public void recreatedActivityKeepsTheComponents() {
    ActivityController<SpartaActivity> controller = Robolectric.buildActivity(SpartaActivity.class).setup();
    SpartaShareUtils share = (SpartaShareUtils) Sparta.getComponent(SpartaShareUtils.class.getName());
    controller.recreate();

    assertSame(share, Sparta.getComponent(SpartaShareUtils.class.getName()));
  }
}
