package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static backend.StandInBackend.Answer;

/** The push area's endpoints. */
class PushRoutes {
    @SuppressWarnings("unchecked")
    static void register(StandInBackend b) {
        // A client that came near a venue: kept, as the geo push it asks for goes to its device.
        b.route("POST", "/api/geo_push/add", c -> {
            if (c.clientId() == null) return Answer.error(400, "client_id is missing");
            ((List<String>) b.state.computeIfAbsent("geo_pushes", k -> new CopyOnWriteArrayList<String>())).add(c.clientId());
            return Answer.json(new JsonObject());
        });
    }
}
