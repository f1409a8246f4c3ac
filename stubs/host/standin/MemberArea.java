/*
 * Stand-in for the publisher's member server, the tool list's member tab: ToolList/QRCodeLogin logs the player whose
 * UID is sent into the game's web site through the QR code (Data) that the site's login page shows; a code works
 * once (Status -1 when unknown or used).
 * Test route: /standin/member/qrcode: an empty body makes a new code, as the web site's login page does, and answers
 * it; a code as body answers the UID that logged in with it ("" while nobody has).
 */
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class MemberArea {

    /** QR code → the UID that logged in with it, "" while it waits. */
    private static final Map<String, String> qrCodes = new ConcurrentHashMap<>();

    private MemberArea() {
    }

    static void register() {
        PublisherServer.route("/api/ToolList/QRCodeLogin", request -> {
            String code = request.param("Data");
            String uid = request.param("UID");
            if (uid.isEmpty() || !"".equals(qrCodes.get(code))) {
                return new JSONObject().put("Status", -1).put("Message", "QR Code 無效或已使用").toString();
            }
            qrCodes.put(code, uid);
            return new JSONObject().put("Status", 1).put("Message", "已登入網站").toString();
        });
        PublisherServer.route("/standin/member/qrcode", request -> {
            String code = request.text().trim();
            if (code.isEmpty()) {
                code = "NPQR-" + UUID.randomUUID();
                qrCodes.put(code, "");
                return code;
            }
            String uid = qrCodes.get(code);
            return uid == null ? 404 : uid;
        });
    }
}
