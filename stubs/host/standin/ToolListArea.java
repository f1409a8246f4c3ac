/*
 * Stand-in for the publisher's tool-list server (api-sdk.sdkvendor.example): ToolList/GetToolListState and
 * GetToolListBookmark (what the floating icon opens), the banner list (GetToollistBanner), the board's main and
 * second pages (GetAnnouncementListMainPage / GetAnnouncementListSecondPage with Index 3, whose page leads on to
 * Index 4), the pictures under
 * /images/toollist/ and the pages under /pages/.
 * Test routes: /standin/toollist/logdate (body: the board's log date, an int like 20240101; the reply gives the old one),
 * /standin/toollist/function (body: the icon's functions, "Toollist" or "Chatroom" or several apart by commas, e.g.
 * "Toollist,Chatroom"; the reply gives the old ones).
 * Other areas add their tool-list parts through state() (the icon's functions) and bookmarks() (more tabs).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

final class ToolListArea {

    static final String HOST = "https://api-sdk.sdkvendor.example";
    static final String IMAGES = HOST + "/images/toollist/";
    static final String PAGES = HOST + "/pages/";

    private static volatile String boardLogdate = "20240101";
    private static volatile String function = "Toollist";

    private ToolListArea() {
    }

    static void register() {
        PublisherServer.route("/api/ToolList/GetToolListState", request -> state().toString());
        PublisherServer.route("/api/ToolList/GetToolListBookmark", request ->
                new JSONObject().put("Status", 1).put("Data", VIPArea.bookmarks(bookmarks(), request.param("UID"))).toString());
        PublisherServer.route("/api/ToolList/GetToollistBanner", request -> new JSONObject().put("Status", 1)
                .put("Data", new JSONArray()
                        .put(banner(2, "banner2.png", ""))
                        .put(banner(1, "banner1.png", PAGES + "event1.html")))
                .toString());
        PublisherServer.route("/api/ToolList/GetAnnouncementListMainPage", request -> new JSONObject()
                .put("Status", 1)
                .put("LogDate", boardLogdate)
                .put("Data", new JSONArray()
                        .put(board("3", "活動公告", "Nextpage", "0", "").put("Sort", "3"))
                        .put(board("1", "版本更新公告", "Webview", "1", PAGES + "notice.html").put("Sort", "1"))
                        .put(board("2", "官方粉絲團", "Browser", "0", PAGES + "fans.html").put("Sort", "2")))
                .toString());
        PublisherServer.route("/api/ToolList/GetAnnouncementListSecondPage", request -> {
            if (request.param("Index").equals("4")) {
                return new JSONObject().put("Status", 1).put("LogDate", Integer.parseInt(boardLogdate))
                        .put("Data", new JSONArray().put(board(41, "去年春節活動", "Webview", 0, PAGES + "spring.html")))
                        .toString();
            }
            if (!request.param("Index").equals("3")) {
                return new JSONObject().put("Status", 0).put("Message", "no such announcement").toString();
            }
            return new JSONObject()
                    .put("Status", 1)
                    .put("LogDate", Integer.parseInt(boardLogdate))
                    .put("Data", new JSONArray()
                            .put(board(31, "春節活動說明", "Webview", 1, PAGES + "spring.html"))
                            .put(board(32, "儲值回饋活動", "Browser", 0, PAGES + "topup.html"))
                            .put(board(4, "往年活動", "Nextpage", 0, "")))
                    .toString();
        });
        image("icon.png", Color.ORANGE);
        // each tab its own colour, light when released and dark when pressed
        String[][] tabs = {{"banner", "#90CAF9", "#1565C0"}, {"board", "#A5D6A7", "#2E7D32"},
                {"member", "#CE93D8", "#6A1B9A"}, {"service", "#80CBC4", "#00695C"}};
        for (String[] tab : tabs) {
            image(tab[0] + "_release.png", Color.decode(tab[1]));
            image(tab[0] + "_pressed.png", Color.decode(tab[2]));
        }
        image("banner1.png", Color.BLUE);
        image("banner2.png", Color.GREEN);
        for (String page : new String[] {"event1", "notice", "fans", "spring", "topup"}) {
            PublisherServer.route("/pages/" + page + ".html", request ->
                    "<html><body><h1>" + page + "</h1></body></html>");
        }
        PublisherServer.route("/standin/toollist/logdate", request -> {
            String old = boardLogdate;
            boardLogdate = request.text().trim();
            return old;
        });
        PublisherServer.route("/standin/toollist/function", request -> {
            String old = function;
            function = request.text().trim();
            return old;
        });
    }

    /**
     * GetToolListState: the tool list is on (Status 1), the icon's picture, what a tap on it opens, and the chat room:
     * its title, whether its bar shows the branch, how many messages show, and its channels (tab icons, name, branch:
     * the world channel has none, the guild one is joined, the team one is not: tag "0").
     */
    static JSONObject state() throws Exception {
        return new JSONObject()
                .put("Status", 1)
                .put("IconUrl", IMAGES + "icon.png")
                .put("FunctionList", new JSONArray(Arrays.asList(function.split(","))))
                .put("Chatroom", new JSONObject()
                        .put("Title", "聊天室")
                        .put("ShowInfo", true)
                        .put("MessageCount", 20)
                        .put("Channels", new JSONArray()
                                .put(channel("world", "世界", "", ""))
                                .put(channel("guild", "公會", "星辰公會", "g1"))
                                .put(channel("team", "隊伍", "隊伍", "0"))));
    }

    private static JSONObject channel(String icon, String name, String branchName, String branchTag) throws Exception {
        return new JSONObject().put("Icon", icon).put("PressIcon", icon + "_2").put("Name", name)
                .put("BranchName", branchName).put("BranchTag", branchTag);
    }

    /** GetToolListBookmark's items: the tabs of the tool list, in order. */
    static JSONArray bookmarks() throws Exception {
        return new JSONArray()
                .put(bookmark(1, "活動", "Banner", "banner", ""))
                .put(bookmark(2, "公告", "9sGroup", "board", boardLogdate))
                .put(bookmark(3, "會員", "Account", "member", ""))
                .put(bookmark(4, "客服", "9sCs", "service", ""));
    }

    static JSONObject bookmark(int id, String title, String type, String picture, String logdate) throws Exception {
        return new JSONObject()
                .put("ID", id)
                .put("Title", title)
                .put("Type", type)
                .put("Status", 1)
                .put("Memo", "")
                .put("Logdate", logdate)
                .put("WebViewUrl", "")
                .put("PicUrlRelease", IMAGES + picture + "_release.png")
                .put("PicUrlPressed", IMAGES + picture + "_pressed.png");
    }

    private static JSONObject banner(int index, String picture, String url) throws Exception {
        return new JSONObject().put("Index", index).put("PicUrl", IMAGES + picture).put("Url", url);
    }

    private static JSONObject board(Object index, String title, String type, Object newPost, String url) throws Exception {
        return new JSONObject().put("Index", index).put("Title", title).put("Type", type).put("NewPost", newPost)
                .put("Url", url);
    }

    /** A plain one-colour PNG served at /images/toollist/<name>. */
    static void image(String name, Color color) {
        PublisherServer.route("/images/toollist/" + name, request -> {
            BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = picture.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", out);
            return out.toByteArray();
        });
    }
}
