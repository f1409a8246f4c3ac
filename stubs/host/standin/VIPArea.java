/*
 * Stand-in for the publisher's VIP server. api.sdkvendor.example API/PhoneMemberBind/...: VIPMemberQualifications
 * (is the account sent as NPUID a VIP), CheckBinded and FianlCheckBinded (its bound phone), GameToolsGameBindVIP
 * (makes a 6-digit verification code for a phone number; the "SMS" is printed, and a test reads the code),
 * CheckVerifyCode and BindPhoneAccount (check the code; bind the number). Replies {"code":..}: 1 yes / done, 0 no or
 * not a VIP, -1 wrong code, -2 bad phone number. api-sdk.sdkvendor.example ToolList/...: the VIP tab
 * (GameToolsVVIPMainTitle, GameToolsVVIPNewDiscountInfo, GetVIPGiftListInfo, VIPStoreLink) for VIP players (UID),
 * and the VIP bookmark that GetToolListBookmark adds for them. No account is a VIP until a test (or the start's
 * `standin vip/member ...` command) makes it one.
 * Test routes: /standin/vip/member (body {"GameUID":..,"VIP":true|false}), /standin/vip/code (body: a phone number;
 * the reply: the code made for it), /standin/vip/logdate (body: the VIP tab's log date; the reply gives the old one).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class VIPArea {

    private static final Set<String> vips = ConcurrentHashMap.newKeySet();
    // GameUID -> bound phone; phone -> the code made for it
    private static final Map<String, String> phones = new ConcurrentHashMap<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static volatile String vipLogdate = "20240101";

    private VIPArea() {
    }

    static void register() {
        String bind = "/API/PhoneMemberBind/";
        PublisherServer.route(bind + "VIPMemberQualifications", request -> code(vip(request) ? 1 : 0));
        PublisherServer.route(bind + "CheckBinded", VIPArea::binded);
        PublisherServer.route(bind + "FianlCheckBinded", VIPArea::binded);
        PublisherServer.route(bind + "GameToolsGameBindVIP", request -> {
            String phone = request.param("Phone");
            if (!vip(request)) {
                return code(0);
            }
            if (!phone.matches("\\+?[0-9]{8,15}")) {
                return code(-2);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS to " + phone + ": VIP verification code " + code);
            return code(1);
        });
        PublisherServer.route(bind + "CheckVerifyCode", request -> code(rightCode(request) ? 1 : -1));
        PublisherServer.route(bind + "BindPhoneAccount", request -> {
            if (!vip(request)) {
                return code(0);
            }
            if (!rightCode(request)) {
                return code(-1);
            }
            codes.remove(request.param("Phone"));
            phones.put(request.param("NPUID"), request.param("Phone"));
            return code(1);
        });

        String tool = "/api/ToolList/";
        PublisherServer.route(tool + "GameToolsVVIPMainTitle", request -> {
            if (!vips.contains(request.param("UID"))) {
                return notVip();
            }
            String phone = phones.get(request.param("UID"));
            return new JSONObject().put("Status", 1).put("LogDate", vipLogdate).put("Data", new JSONArray()
                    .put(row("VIP商城", "VIPMarket", 4, "", ""))
                    .put(row(phone == null ? "手機綁定" : "已綁定手機 " + phone, "VIPDataBind", 1, "", ""))
                    .put(row("VIP專屬優惠", "VIPNEWMessage", 2, "", ""))
                    .put(row("VIP禮包序號", "VIPGiftCodeCenter", 3, "禮包名稱", "禮包內容")))
                    .toString();
        });
        PublisherServer.route(tool + "GameToolsVVIPNewDiscountInfo", request -> !vips.contains(request.param("UID"))
                ? notVip()
                : new JSONObject().put("Status", 1).put("Data", new JSONArray()
                        .put(new JSONObject().put("ServiceContent", "<p>VIP儲值加贈 10%</p>")
                                .put("StartTime", "2024-01-01").put("Sort", "1"))
                        .put(new JSONObject().put("ServiceContent", "<p>VIP專屬客服上線</p>")
                                .put("StartTime", "2024-02-01").put("Sort", "2")))
                        .toString());
        PublisherServer.route(tool + "GetVIPGiftListInfo", request -> !vips.contains(request.param("UID"))
                ? notVip()
                : new JSONObject().put("Status", 1).put("Data", new JSONArray()
                        .put(new JSONObject().put("Title", "VIP月禮包").put("Description", "鑽石 x100、體力 x50")
                                .put("Url", ToolListArea.PAGES + "vipgift1.html"))
                        .put(new JSONObject().put("Title", "VIP生日禮").put("Description", "限定頭像框")
                                .put("Url", ToolListArea.PAGES + "vipgift2.html")))
                        .toString());
        PublisherServer.route(tool + "VIPStoreLink", request -> !vips.contains(request.param("UID"))
                ? notVip()
                : new JSONObject().put("Status", 1)
                        .put("Data", new JSONObject().put("Url", ToolListArea.PAGES + "vipstore.html")).toString());
        for (String page : new String[] {"vipgift1", "vipgift2", "vipstore"}) {
            PublisherServer.route("/pages/" + page + ".html", request ->
                    "<html><body><h1>" + page + "</h1></body></html>");
        }
        ToolListArea.image("vip_release.png", Color.YELLOW);
        ToolListArea.image("vip_pressed.png", Color.RED);

        PublisherServer.route("/standin/vip/member", request -> {
            JSONObject member = new JSONObject(request.text());
            if (member.getBoolean("VIP")) {
                vips.add(member.getString("GameUID"));
            } else {
                vips.remove(member.getString("GameUID"));
            }
            return "ok";
        });
        PublisherServer.route("/standin/vip/code", request -> {
            String code = codes.get(request.text().trim());
            return code == null ? "" : code;
        });
        PublisherServer.route("/standin/vip/logdate", request -> {
            String old = vipLogdate;
            vipLogdate = request.text().trim();
            return old;
        });
    }

    /** GetToolListBookmark's tabs: a VIP player (UID) gets the VIP tab as well. */
    static JSONArray bookmarks(JSONArray bookmarks, String uid) throws Exception {
        if (vips.contains(uid)) {
            bookmarks.put(ToolListArea.bookmark(9, "VIP", "VIP", "vip", vipLogdate));
        }
        return bookmarks;
    }

    private static boolean vip(PublisherServer.Request request) {
        return vips.contains(request.param("NPUID"));
    }

    private static boolean rightCode(PublisherServer.Request request) {
        String code = codes.get(request.param("Phone"));
        return code != null && code.equals(request.param("VerifyCode"));
    }

    private static String binded(PublisherServer.Request request) throws Exception {
        String phone = phones.get(request.param("NPUID"));
        return phone == null ? code(0) : new JSONObject().put("code", "1").put("Phone", phone).toString();
    }

    private static String code(int code) {
        return "{\"code\":\"" + code + "\"}";
    }

    private static String notVip() {
        return "{\"Status\":0,\"Message\":\"not a VIP\"}";
    }

    private static JSONObject row(String title, String actionType, int sort, String subTitle1, String subTitle2)
            throws Exception {
        return new JSONObject().put("Title", title).put("ActionType", actionType).put("Sort", String.valueOf(sort))
                .put("SubTitle1", subTitle1).put("SubTitle2", subTitle2);
    }
}
