/*
 * Stand-in for the publisher's customer-service server, the tool list's "9sCs" tab: keeps each player's questions
 * (by UID) with their pictures and the staff's answers, and answers from them: ToolList/CSQuestionType (the types a
 * question can have), CSUploadPicture (Data: a question {TypeID, Type, Time, Content, Pictures[base64]}; Status -1
 * without text), GetCustomerServicePage (the FAQ page and the player's questions, newest first; NewPost 1 while an
 * answer is unread), GetCustomerServicesInfo (Index: the question, its pictures' URLs and the answers), the pictures
 * under /images/service/ and the FAQ page under /pages/.
 * Test routes: /standin/service/questions (body: a UID) answers that player's questions as JSON (pictures as byte
 * counts); /standin/service/reply (body: {"UID","Index","Content"}) answers a question as the staff.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ServiceArea {

    static final String PICTURES = ToolListArea.HOST + "/images/service/";

    private static final class Question {
        int index;
        String type;
        String time;
        String content;
        final List<byte[]> pictures = new ArrayList<>();
        final JSONArray replies = new JSONArray();
        boolean unread;
    }

    private static final Map<String, List<Question>> questions = new ConcurrentHashMap<>();

    private ServiceArea() {
    }

    static void register() {
        PublisherServer.route("/api/ToolList/CSQuestionType", request -> new JSONObject().put("Status", 1)
                .put("Data", new JSONArray()
                        .put(type("1", "儲值問題"))
                        .put(type("2", "帳號問題"))
                        .put(type("3", "遊戲問題"))
                        .put(type("4", "其他")))
                .toString());
        PublisherServer.route("/api/ToolList/CSUploadPicture", request -> {
            JSONObject sent = new JSONObject(request.param("Data"));
            if (request.param("UID").isEmpty() || sent.optString("Content").trim().isEmpty()) {
                return new JSONObject().put("Status", -1).put("Message", "請輸入問題內容").toString();
            }
            List<Question> own = questions.computeIfAbsent(request.param("UID"), uid -> new ArrayList<>());
            Question question = new Question();
            synchronized (own) {
                question.index = own.size() + 1;
                question.type = sent.getString("Type");
                question.time = sent.getString("Time");
                question.content = sent.getString("Content");
                JSONArray pictures = sent.getJSONArray("Pictures");
                for (int i = 0; i < pictures.length(); i++) {
                    byte[] picture = Base64.getDecoder().decode(pictures.getString(i));
                    question.pictures.add(picture);
                    PublisherServer.route(picturePath(request.param("UID"), question.index, i), r -> picture);
                }
                own.add(question);
            }
            return new JSONObject().put("Status", 1).put("Message", "問題已送出")
                    .put("Data", new JSONObject().put("Index", question.index)).toString();
        });
        PublisherServer.route("/api/ToolList/GetCustomerServicePage", request -> {
            JSONArray rows = new JSONArray().put(new JSONObject().put("Index", 0).put("NewPost", 0)
                    .put("Title", "常見問題").put("Type", "Webview").put("Url", ToolListArea.PAGES + "faq.html"));
            List<Question> own = questions.getOrDefault(request.param("UID"), new ArrayList<>());
            synchronized (own) {
                for (int i = own.size() - 1; i >= 0; i--) {
                    Question question = own.get(i);
                    rows.put(new JSONObject().put("Index", question.index).put("NewPost", question.unread ? 1 : 0)
                            .put("Title", "[" + question.type + "] " + question.content).put("Type", "Nextpage")
                            .put("Url", ""));
                }
            }
            return new JSONObject().put("Status", 1).put("Data", rows).toString();
        });
        PublisherServer.route("/api/ToolList/GetCustomerServicesInfo", request -> {
            Question question = find(request.param("UID"), request.param("Index"));
            if (question == null) {
                return new JSONObject().put("Status", 0).put("Message", "沒有這個問題").toString();
            }
            question.unread = false;
            JSONArray pictures = new JSONArray();
            for (int i = 0; i < question.pictures.size(); i++) {
                pictures.put(ToolListArea.HOST + picturePath(request.param("UID"), question.index, i));
            }
            return new JSONObject().put("Status", 1).put("Data", new JSONObject()
                    .put("Index", question.index).put("Type", question.type).put("Time", question.time)
                    .put("Content", question.content).put("Pictures", pictures).put("Replies", question.replies))
                    .toString();
        });
        PublisherServer.route("/pages/faq.html", request -> "<html><body><h1>faq</h1></body></html>");
        PublisherServer.route("/standin/service/questions", request -> {
            JSONArray list = new JSONArray();
            for (Question question : questions.getOrDefault(request.text().trim(), new ArrayList<>())) {
                JSONArray pictures = new JSONArray();
                for (byte[] picture : question.pictures) {
                    pictures.put(picture.length);
                }
                list.put(new JSONObject().put("Index", question.index).put("Type", question.type)
                        .put("Time", question.time).put("Content", question.content).put("Pictures", pictures));
            }
            return list.toString();
        });
        PublisherServer.route("/standin/service/reply", request -> {
            JSONObject reply = new JSONObject(request.text());
            Question question = find(reply.getString("UID"), reply.get("Index").toString());
            if (question == null) {
                return 404;
            }
            question.replies.put(new JSONObject().put("Content", reply.getString("Content"))
                    .put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date())));
            question.unread = true;
            return "ok";
        });
    }

    private static JSONObject type(String id, String title) throws Exception {
        return new JSONObject().put("ID", id).put("Title", title);
    }

    private static String picturePath(String uid, int index, int picture) {
        return "/images/service/" + uid + "/" + index + "_" + picture + ".png";
    }

    private static Question find(String uid, String index) {
        for (Question question : questions.getOrDefault(uid, new ArrayList<>())) {
            if (String.valueOf(question.index).equals(index)) {
                return question;
            }
        }
        return null;
    }
}
