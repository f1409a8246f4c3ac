/*
 * Stand-in for the game's host list (the manifest's hostUrl, fetched by _initHost): names the game servers for the
 * version and channel asked; here the only game server is this machine.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

final class GameHostArea {
    private GameHostArea() {
    }

    static void register() {
        PublisherServer.route("/api/Game/HostList", request -> new JSONObject()
                .put("version", request.param("version"))
                .put("channel", request.param("channel"))
                .put("hosts", new JSONArray().put("127.0.0.1"))
                .toString());
    }
}
