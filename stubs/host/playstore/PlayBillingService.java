/*
 * Stand-in for the Play Store's in-app billing service (billing API 3), bound by the app in its own process here.
 * Answers from PlayStore's state: billing supported, the products' SKU details, what the user owns, buy intents
 * for the purchase screen (PlayBuyActivity), and consumption.
 */
package playstore;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

final class PlayBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ERROR = 6;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private int buyRequests;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion < 3) {
            return BILLING_UNAVAILABLE;
        }
        return "inapp".equals(type) || "subs".equals(type) ? OK : DEVELOPER_ERROR;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            result.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return result;
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                JSONObject product = PlayStore.product(sku);
                if (product != null && product.getString("type").equals(type)) {
                    details.add(product.toString());
                }
            }
        } catch (Exception e) {
            result.putInt("RESPONSE_CODE", ERROR);
            return result;
        }
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        try {
            if (PlayStore.product(sku) == null || !"inapp".equals(type)) {
                result.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
                return result;
            }
            if (PlayStore.isOwned(packageName, sku)) {
                result.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                return result;
            }
        } catch (Exception e) {
            result.putInt("RESPONSE_CODE", ERROR);
            return result;
        }
        Intent screen = new Intent().setComponent(new ComponentName(PlayStore.PACKAGE, PlayBuyActivity.class.getName()))
                .putExtra(PlayBuyActivity.PACKAGE_NAME, packageName).putExtra(PlayBuyActivity.SKU, sku)
                .putExtra(PlayBuyActivity.PAYLOAD, developerPayload);
        PendingIntent buyIntent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), ++buyRequests, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        result.putInt("RESPONSE_CODE", OK);
        result.putParcelable("BUY_INTENT", buyIntent);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        try {
            if ("inapp".equals(type)) {
                for (String[] purchase : PlayStore.ownedBy(packageName)) {
                    skus.add(new JSONObject(purchase[0]).getString("productId"));
                    data.add(purchase[0]);
                    signatures.add(purchase[1]);
                }
            }
        } catch (Exception e) {
            result.putInt("RESPONSE_CODE", ERROR);
            return result;
        }
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return PlayStore.consume(purchaseToken) ? OK : ITEM_NOT_OWNED;
    }
}
