package es.fentavex.sparta.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import es.fentavex.sparta.TestSupport;
import es.fentavex.sparta.base.SpartaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativePurchasesTest {
  private final NativePurchases purchases = new NativePurchases();
  private final List<Integer> heard = new ArrayList<>();
  private final List<Integer> updates = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    TestSupport.resetProcess();
    Robolectric.buildActivity(SpartaActivity.class).setup();
  }

  private void connect() {
    purchases.startConnection(new BillingClientStateListener() {
      public void onBillingSetupFinished(BillingResult result) {
        heard.add(result.getResponseCode());
      }

      public void onBillingServiceDisconnected() {
        heard.add(null);
      }
    }, (result, list) -> updates.add(result.getResponseCode()));
  }

  private List<Integer> heard() {
    shadowOf(Looper.getMainLooper()).idle();
    return heard;
  }

  @Test
  public void eachCallReachesItsListener() {
    connect();
    assertEquals(List.of(BillingResponseCode.BILLING_UNAVAILABLE), heard());

    heard.clear();
    purchases.queryProductDetailsAsync("inapp", new String[] {"gems", "coins"}, (r, l) -> heard.add(r.getResponseCode()));
    purchases.querySkuDetailsAsync("inapp", new String[] {"gems"}, (r, l) -> heard.add(r.getResponseCode()));
    purchases.acknowledgePurchase("token", r -> heard.add(r.getResponseCode()));
    purchases.consumeAsync("token", (r, t) -> heard.add(r.getResponseCode()));
    purchases.queryPurchasesAsync("inapp", (r, l) -> heard.add(r.getResponseCode()));
    assertEquals(List.of(-1, -1, -1, -1, -1), heard());
    purchases.endConnection();
  }

  @Test
  public void purchasesNeedAClientAndFlowsReturnTheClientsAnswer() throws Exception {
    purchases.queryPurchasesAsync("inapp", (r, l) -> heard.add(r.getResponseCode()));
    assertTrue(heard().isEmpty());

    connect();
    heard.clear();
    SkuDetails sku = new SkuDetails("{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"1 €\"}");
    assertEquals(-1, purchases.launchBillingFlow(sku).getResponseCode());

    Constructor<ProductDetails> json = ProductDetails.class.getDeclaredConstructor(String.class);
    json.setAccessible(true);
    ProductDetails oneTime = json.newInstance("{\"productId\":\"gems\",\"type\":\"inapp\",\"title\":\"Gems\","
        + "\"name\":\"Gems\",\"description\":\"d\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":990000,"
        + "\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"0,99 €\"}}");
    assertEquals(-1, purchases.launchBillingFlow(oneTime, -1).getResponseCode());

    String phase = "{\"pricingPhases\":[{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":"
        + "\"0,99 €\",\"billingPeriod\":\"P1M\",\"recurrenceMode\":1,\"billingCycleCount\":0}],\"offerTags\":[],";
    ProductDetails subscription = json.newInstance("{\"productId\":\"vip\",\"type\":\"subs\",\"title\":\"VIP\","
        + "\"name\":\"VIP\",\"description\":\"d\",\"subscriptionOfferDetails\":["
        + phase + "\"offerIdToken\":\"monthly\",\"basePlanId\":\"m\"}," + phase + "\"offerIdToken\":\"yearly\",\"basePlanId\":\"y\"}]}");
    assertEquals(-1, purchases.launchBillingFlow(subscription, 1).getResponseCode());
    heard();
    assertEquals(List.of(-1, -1, -1), updates);
  }
}
