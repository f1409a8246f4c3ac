/*
 * Stand-in for the publisher's billing server (apibilling.example: IAP/MobileCreate, IAP/MobileReceipt) and its
 * debug-log server (api-sdk.example: api/Log/SetLog). Trades are kept in memory.
 * MobileCreate checks the sign and answers a new trade id with Status 1, or -414 for a player whose Google account
 * a test said is not bound (/standin/billing/unbound, body = GameUID). MobileReceipt checks the sign, the trade and
 * the Google receipt (signed purchase data, checked with the public key the app sent at MobileCreate, for the
 * trade's product and package); Status 1, or -410 when the trade was already verified.
 * Statuses chosen here: -1 sign wrong, -2 no such trade, -3 receipt not valid.
 * /standin/billing/trade (body = trade id) answers the trade as the server keeps it.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

final class BillingArea {
    private static final Map<String, JSONObject> trades = new ConcurrentHashMap<>();
    private static final Set<String> unbound = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger tradeCount = new AtomicInteger();

    private BillingArea() {
    }

    static void register() {
        PublisherServer.route("/IAP/MobileCreate", BillingArea::create);
        PublisherServer.route("/IAP/MobileReceipt", BillingArea::receipt);
        PublisherServer.route("/api/Log/SetLog", request -> new JSONObject().put("Status", 1).toString());
        PublisherServer.route("/standin/billing/unbound", request -> {
            unbound.add(request.text().trim());
            return "ok";
        });
        PublisherServer.route("/standin/billing/trade", request -> {
            JSONObject trade = trades.get(request.text().trim());
            return trade == null ? "{}" : trade.toString();
        });
    }

    private static Object create(PublisherServer.Request r) throws Exception {
        String sign = md5(r.param("GameUID") + "GOOGLE" + r.param("PackageName") + r.param("ItemID") + r.param("ts")
                + r.param("AppID"));
        if (!sign.equals(r.param("sign"))) {
            return status(-1, "sign error").toString();
        }
        if (unbound.contains(r.param("GameUID"))) {
            return status(-414, "Google account not bound").toString();
        }
        String tradeId = "GP" + System.currentTimeMillis() + String.format("%04d", tradeCount.incrementAndGet());
        JSONObject trade = new JSONObject().put("TradeID", tradeId).put("GameUID", r.param("GameUID"))
                .put("ServerID", r.param("ServerID")).put("AppID", r.param("AppID")).put("ItemID", r.param("ItemID"))
                .put("PackageName", r.param("PackageName")).put("Key", r.param("Key")).put("State", "created");
        trades.put(tradeId, trade);
        return status(1, "ok").put("TradeID", tradeId).toString();
    }

    private static Object receipt(PublisherServer.Request r) throws Exception {
        if (!md5(r.param("tradeid") + r.param("ts") + "buy").equals(r.param("sign"))) {
            return status(-1, "sign error").toString();
        }
        JSONObject trade = trades.get(r.param("tradeid"));
        if (trade == null) {
            return status(-2, "trade not found").toString();
        }
        synchronized (trade) {
            if (trade.getString("State").equals("verified")) {
                return status(-410, "trade already verified").toString();
            }
            JSONObject order;
            try {
                order = new JSONObject(r.param("ordernote"));
            } catch (Exception e) {
                return status(-3, "receipt not valid").toString();
            }
            if (!verify(trade.getString("Key"), r.param("ordernote"), r.param("receipt"))
                    || !order.optString("productId").equals(trade.getString("ItemID"))
                    || !order.optString("packageName").equals(trade.getString("PackageName"))
                    || !order.optString("orderId").equals(r.param("billingorder"))) {
                return status(-3, "receipt not valid").toString();
            }
            trade.put("State", "verified").put("BillingOrder", r.param("billingorder"));
        }
        return status(1, "ok").toString();
    }

    private static JSONObject status(int status, String message) throws Exception {
        return new JSONObject().put("Status", status).put("Message", message);
    }

    private static boolean verify(String base64Key, String data, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(base64Key)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getMimeDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
