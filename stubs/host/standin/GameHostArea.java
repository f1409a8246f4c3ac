/*
 * Stand-in for the game's host list (the manifest's hostUrl, fetched by _initHost): names the game servers for the
 * version and channel asked; here the only game server is this machine. /standin/host/status (body: an HTTP status)
 * makes the list answer that status instead (200: the list again).
 */
package standin;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

final class GameHostArea {
    private static final AtomicInteger status = new AtomicInteger(200);

    private GameHostArea() {
    }

    static void register() {
        PublisherServer.route("/api/Game/HostList", request -> status.get() != 200 ? (Object) status.get() : new JSONObject()
                .put("version", request.param("version"))
                .put("channel", request.param("channel"))
                .put("hosts", new JSONArray().put("127.0.0.1"))
                .toString());
        PublisherServer.route("/standin/host/status", request -> {
            status.set(Integer.parseInt(request.text().trim()));
            return "ok";
        });
    }
}
