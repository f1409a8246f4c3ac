/*
 * Stand-in for the publisher's five-star rating server: the campaign a game shows (title, banner, question, the
 * texts of the rate and suggestion pages), the banner image, and what players send back (how they left the dialog,
 * their proposals). Tests read what it received through /standin/fivestar.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

final class FiveStarArea {
    private static final JSONArray logs = new JSONArray();
    private static final JSONArray proposals = new JSONArray();
    private static byte[] banner;

    private FiveStarArea() {
    }

    static void register() {
        PublisherServer.route("/api/FiveStar/GetFiveStarRating", request -> {
            JSONObject campaign = new JSONObject()
                    .put("ID", "1")
                    .put("Title", "五星評價")
                    .put("Question", "您覺得這款遊戲好玩嗎？")
                    .put("ImageURL", "https://api-sdk.sdkvendor.example/api/FiveStar/banner.png")
                    .put("Proposal", "請告訴我們哪裡可以做得更好")
                    .put("AnswerGood", "感謝您的支持，請到商店給我們五星評價！")
                    .put("AnswerBad", "感謝您的意見，我們會繼續努力！")
                    .put("Button1", "送出")
                    .put("ButtonGood", "去評價")
                    .put("ButtonBad", "關閉")
                    .put("Memo", "level10")
                    .put("ColorType", "W");
            return new JSONObject().put("code", "1").put("ResultObj", new JSONObject().put("Obj",
                    new JSONObject().put("FiveStarRating", new JSONArray().put(campaign)))).toString();
        });
        PublisherServer.route("/api/FiveStar/banner.png", request -> banner());
        PublisherServer.route("/api/FiveStar/SetFiveStarRatingLog", request -> keep(logs, request.params));
        PublisherServer.route("/api/FiveStar/SetFiveStarRatingProposal", request -> keep(proposals, request.params));
        PublisherServer.route("/standin/fivestar", request -> {
            synchronized (FiveStarArea.class) {
                return new JSONObject().put("logs", logs).put("proposals", proposals).toString();
            }
        });
    }

    private static synchronized String keep(JSONArray list, Map<String, String> params) {
        list.put(new JSONObject(params));
        return "{\"code\":\"1\"}";
    }

    private static synchronized byte[] banner() throws Exception {
        if (banner == null) {
            BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 20; x++) {
                for (int y = 0; y < 10; y++) {
                    image.setRGB(x, y, Color.ORANGE.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            banner = out.toByteArray();
        }
        return banner;
    }
}
