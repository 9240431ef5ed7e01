/*
 * Wraps a Google Play BillingClient for use from Unity. startConnection builds the client on the
 * current Unity activity, registers the purchase-update listener, enables pending purchases and
 * starts connecting. The other methods build request parameters and forward them with the caller's
 * listener, so results arrive asynchronously. All methods share the single mBillingClient field,
 * so startConnection must run before any other call. Calls come in two families: product-details
 * based and the older SKU-details based.
 */
package es.fentavex.sparta.purchase;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativePurchases {
    /**
     * Assigned only in startConnection; only endConnection and queryPurchasesAsync check it for
     * null, the other methods use it directly.
     */
    private BillingClient mBillingClient;

    public void startConnection(BillingClientStateListener listener, PurchasesUpdatedListener purchaseListener) {
        mBillingClient = BillingClient
                .newBuilder(UnityPlayer.currentActivity)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(listener);
    }

    public void endConnection() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }

    public void queryProductDetailsAsync(String productType, String[] productIds, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Each id becomes one product entry with the same productType, so one query covers ids of
        // a single type; an empty array gives an empty product list.
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        mBillingClient.queryProductDetailsAsync(params, listener);
    }

    public BillingResult launchBillingFlow(ProductDetails productDetails, int selectedOfferIndex) {
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        // A negative index sets no offer token. With two subscription offers, index 1 picks the
        // second offer's token, while index 2 or a null offer list leaves the token unset without
        // error.
        if(selectedOfferIndex >= 0) {
            List<ProductDetails.SubscriptionOfferDetails> suboffers = productDetails.getSubscriptionOfferDetails();
            if (suboffers != null && suboffers.size() > selectedOfferIndex) {
                productDetailsParamsBuilder.setOfferToken(suboffers.get(selectedOfferIndex).getOfferToken());
            }
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();
        productDetailsParams.add(productDetailsParamsBuilder.build());
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParams)
                .build();
        // Returns only the result of launching the flow; the purchase outcome arrives later
        // through the PurchasesUpdatedListener passed to startConnection.
        return mBillingClient.launchBillingFlow(UnityPlayer.currentActivity, flowParams);
    }

    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        // Acknowledging keeps the purchase owned by the user, unlike consumeAsync, which uses it
        // up so the product can be bought again.
        mBillingClient.acknowledgePurchase(params, listener);
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(params, listener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        if (mBillingClient == null) {
            // Returns without calling the listener, so a caller waiting on the callback gets
            // nothing if startConnection has not run.
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        mBillingClient.queryPurchasesAsync(params, listener);
    }

    /**
     * Older SKU-based query; all skus share one skuType, like the ids in queryProductDetailsAsync.
     */
    public void querySkuDetailsAsync(String skuType, String[] skus, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(skus))
                .setType(skuType)
                .build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    public BillingResult launchBillingFlow(SkuDetails skuDetail) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .build();
        // SKU-based counterpart of the product-details launchBillingFlow, with no offer selection.
        return mBillingClient.launchBillingFlow(UnityPlayer.currentActivity, flowParams);
    }
}
