/*
 * Stand-in for the publisher's event server: AsyncTaskEvent posts each event as a JSON object; the server keeps
 * them in the order received. Tests read them through /standin/events (a JSON array).
 */
package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class EventArea {
    private static final List<String> events = new ArrayList<>();

    private EventArea() {
    }

    static void register() {
        PublisherServer.route("/api/Event/SetEvent", request -> {
            JSONObject event;
            try {
                event = new JSONObject(request.text());
            } catch (Exception notJson) {
                return 400;
            }
            synchronized (events) {
                events.add(event.toString());
            }
            return "{\"Status\":1}";
        });
        PublisherServer.route("/standin/events", request -> {
            synchronized (events) {
                return "[" + String.join(",", events) + "]";
            }
        });
    }
}
