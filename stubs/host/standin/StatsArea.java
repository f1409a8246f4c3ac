/*
 * Stand-in for the game's statistics server (http://stats.example/best): takes the zlib-compressed body of JSON
 * records (one a line), keeps the records and acknowledges with {"status":0}.
 * /standin/stats answers every record received so far, as a JSON array; /standin/stats/status sets the status that
 * the server answers (not 0: the upload is refused and its records are not kept).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;

final class StatsArea {
    private static final JSONArray records = new JSONArray();
    private static volatile int status = 0;

    private StatsArea() {
    }

    static void register() {
        PublisherServer.route("/best", request -> {
            if (status != 0) {
                return "{\"status\":" + status + "}";
            }
            String text = new String(PublisherServer.readAll(new InflaterInputStream(new ByteArrayInputStream(request.body))),
                    StandardCharsets.UTF_8);
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    synchronized (records) {
                        records.put(new JSONObject(line));
                    }
                }
            }
            return "{\"status\":0}";
        });
        PublisherServer.route("/standin/stats/status", request -> {
            status = Integer.parseInt(request.text().trim());
            return "ok";
        });
        PublisherServer.route("/standin/stats", request -> {
            synchronized (records) {
                return records.toString();
            }
        });
    }
}
