/*
 * Stand-in for the Play Store's side of Google Play billing (package com.android.vending): its billing service
 * (PlayBillingService, bound through "com.android.vending.billing.InAppBillingService.BIND") and its purchase screen
 * (PlayBuyActivity). Billing is supported, the user owns nothing, and every purchase is answered unpaid (the user did
 * not pay) unless a test's own call, setPaid(sku), makes it answer paid for that product. A paid purchase is signed
 * (SHA1withRSA) with the private half of the key pair whose public half is the app's "base64" meta-data.
 * State lives in this class: each Robolectric sandbox has its own copy, reset by install().
 */
package playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Base64;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayStore {
    public static final String PACKAGE = "com.android.vending";
    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /** The app's products as listed in the Play Console: sku -> {title, price in NT$}. */
    private static final String[][] PRODUCTS = {
            {"gas", "Gas", "30"},
            {"gem_300", "300 寶石", "150"},
            {"gem_980", "980 寶石", "490"},
    };

    /** PKCS#8 private key; its public half is the manifest's "base64" meta-data. */
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDxERb7/LjMQ/KvnG5+cZ6PrB6GPgTr7U7akCWRzOiFLpcmBTI2Ny+cZrZ5gj63UMqcQPkCqRB7hNNRdbARqEcgTSV863QwKH0RQAiHkv0T+KzRWjKO5BWo4pe1/tjt1fqfaxa8Rhk1FAYJhQRuWxawy6oiPCO6ap9xp+1Tu11mi3At8OEyrlevlR9cLidtZl1l/XtcEIpVTEu2G2QMKKrpguRZOW6Rs2vxasKY4ibL4Mx/7NIe1Ne/gAJiQXh58PNTU/du8orDLqjVPNFa+4Qv8uAwOG2tRjk6YcCSw884VW4nts6D8LebcwJzk71XXqYcOZuSScSX7O5GxbPAH51HAgMBAAECggEADHxIcXgEZj1QBifBp/Y13SvFT59KB/d8MbZs4Qv42wpaX74TJ1sHsephTGfM3G0TIVv9dFV8pLkbbMj9+9wjBZmZSyAIHi+//TMQ01zEk306Di8awUCE8qtRv5EEe++s5wbX4EZ31cJEvHIm6ZmkJ4yqMihlPVQlD/DqSipBIHzB8GAwPTGLleGhjlFPV3CxIPK0olyj6rpvJSXGlwOt/RhySqDXwLOS4GMBQVbObK8YT+6VweU7qx/aKAfAX7uJ79tt/I9zPLXakPQ0L+qEKkgZuVVQHz4GHpV9vsO3/pUXMTfPXqTeqIiAX/55vb30pV5poHhV1PKztVnhCxhUAQKBgQD6kPEinOShhxprLQc9xjlmyD9zxIgROzdg7dnfuvuZJBC2oP5qmHaLLWbe7CJ7w6URP+dnp74I2ZPy+9ngAtMkaDnmEFou9XlejRbLOBUz9N/PCondLsymHyHC7Gzhb59vI25vdk8/4ZwMJKJ/rsXZd+QHw1VDg9vQcppKRBbGAQKBgQD2S2kI0dagALd8ABM0HHnfsMkl2vZ9Up6+aqp4hGQTS+/fzirlsG7c5alP4FTKeGs4mIWAjVayT+xQxdFULIH3MBVUBCizx/6aPch3taOCrT1z1so7+2JeSrfonQ2Ws6MiEEymqvarVT4ktFfOf53SwGlDJKj2CHzEOd3ZyVyzRwKBgHCw7XKWw5EONUiMmNwkob5jQ35qnpO5YT+72ahw7SVD/ixVHfeNGIuh4MlTxHKLXFr0tbt9ys8qJAs9UBEa1CFkqt2Y7yZ9ipeGtwCw+YBDmsEASV7r5Gi2SbXkJVgCnt8aPVnuCNh/PHKNq3Png945uJnxNRDHZf5K/K94DhIBAoGAM425YKU7vaYowgXp/yBuykng8NGSgs0GeWkuYaekov1kKn6nMAjsS8Su2g9k8DSgjOowF6Z+HTjpiEa/+FSQp8Mi08FDG86jFnoUOiqFHVdR46t0DXYjMwWE1WX6cC8N2JV81e43T8m6BkjRkGHaEUFBR1KnI0jHhPNv4qRpiQUCgYEAzBx5s30gVYAIAp82P4V7fDzf1h0yJmJ4DMm4bc9oSjxuXDtHypax8/JU3nOcpWQ9ryJWsEfC/fABgOJbtBRnhCyRe90yHrnUK8sGmb87QOeiERECvLY6bySsJ3CtCXoL5Toophu9w0o4hw753vm9mAuXa3Tgxf/aKFXq0dA8saE=";

    private static final Set<String> paidSkus = new HashSet<>();
    /** Owned (bought, not yet consumed) purchases: token -> signed purchase data. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static int orders;

    private PlayStore() {
    }

    /** Installs the Play Store package, its billing service and its purchase screen into this sandbox. */
    public static synchronized void install() {
        paidSkus.clear();
        owned.clear();
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        pm.installPackage(info);

        ComponentName service = new ComponentName(PACKAGE, PlayBillingService.class.getName());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(BIND_ACTION));
        pm.addActivityIfNotPresent(new ComponentName(PACKAGE, PlayBuyActivity.class.getName()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND_ACTION).setPackage(PACKAGE), service, new PlayBillingService());
    }

    /** A test's call: from now on the user pays for this product. */
    public static synchronized void setPaid(String sku) {
        paidSkus.add(sku);
    }

    /**
     * Does what Android does with the purchase screen that an activity started for result: shows it (it answers at
     * once) and hands its result back to the activity. Returns false if the activity started none.
     */
    public static boolean showBuyScreen(Activity requester) {
        ShadowActivity.IntentSenderRequest request = shadowOf(requester).getLastIntentSenderRequest();
        if (request == null) {
            return false;
        }
        PendingIntent pending = ((RoboIntentSender) request.intentSender).getPendingIntent();
        Intent screen = shadowOf(pending).getSavedIntent();
        Activity buy = Robolectric.buildActivity(PlayBuyActivity.class, screen).setup().get();
        shadowOf(requester).callOnActivityResult(request.requestCode, shadowOf(buy).getResultCode(),
                shadowOf(buy).getResultIntent());
        return true;
    }

    static synchronized JSONObject product(String sku) throws Exception {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(sku)) {
                return new JSONObject().put("productId", p[0]).put("type", "inapp").put("title", p[1])
                        .put("description", p[1]).put("price", "NT$" + p[2] + ".00")
                        .put("price_amount_micros", Long.parseLong(p[2]) * 1000000L)
                        .put("price_currency_code", "TWD");
            }
        }
        return null;
    }

    static synchronized boolean isOwned(String packageName, String sku) throws Exception {
        for (String[] purchase : owned.values()) {
            JSONObject data = new JSONObject(purchase[0]);
            if (data.getString("packageName").equals(packageName) && data.getString("productId").equals(sku)) {
                return true;
            }
        }
        return false;
    }

    static synchronized List<String[]> ownedBy(String packageName) throws Exception {
        List<String[]> result = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (new JSONObject(purchase[0]).getString("packageName").equals(packageName)) {
                result.add(purchase);
            }
        }
        return result;
    }

    static synchronized boolean consume(String token) {
        return owned.remove(token) != null;
    }

    /** The user's answer on the purchase screen: {purchase data, signature} if paid, null if not. */
    static synchronized String[] buy(String packageName, String sku, String payload) throws Exception {
        if (!paidSkus.contains(sku)) {
            return null;
        }
        orders++;
        long now = System.currentTimeMillis();
        String token = "token." + packageName + "." + sku + "." + now + "." + orders;
        String data = new JSONObject().put("orderId", String.format("GPA.3301-%04d-%04d-%05d", orders, now % 10000, orders))
                .put("packageName", packageName).put("productId", sku).put("purchaseTime", now)
                .put("purchaseState", 0).put("developerPayload", payload == null ? "" : payload)
                .put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        String[] purchase = {data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)};
        owned.put(token, purchase);
        return purchase;
    }
}
