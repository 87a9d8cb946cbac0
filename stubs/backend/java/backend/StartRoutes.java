package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.StandInBackend.Answer;
import static backend.StandInBackend.object;

/** What the app asks for while it starts: config, registration, menu, company, venues, payment types, client. */
class StartRoutes {
    static void register(StandInBackend b) {
        b.route("GET", "/api/app/config", c -> Answer.json(b.data(c).get("config")));
        b.route("GET", "/api/company/info", c -> Answer.json(b.data(c).get("company")));
        b.route("GET", "/api/company/modules", c -> Answer.json(object("modules", b.array(c, "modules"))));
        b.route("GET", "/api/menu", c -> Answer.json(object("menu", b.array(c, "menu"))));
        b.route("GET", "/api/promo/gift/items", c -> Answer.json(object("items", b.array(c, "gifts"))));
        b.route("GET", "/api/payment/payment_types", c -> Answer.json(object("payment_types", b.array(c, "payment_types"))));
        b.route("GET", "/api/news", c -> Answer.json(object("news", b.array(c, "news"))));
        b.route("GET", "/api/promo/list", c -> Answer.json(object("promos", b.array(c, "promos"))));
        b.route("GET", "/api/venues", c -> Answer.json(object("venues", venues(b.array(c, "venues"), c.query.get("ll")))));
        b.route("GET", "/docs/licence_agreement.html", c -> html(b, c, "licence_agreement"));
        b.route("GET", "/docs/payment_rules.html", c -> html(b, c, "payment_rules"));
        b.route("GET", "/docs/about.html", c -> html(b, c, "about"));

        // A client without an id gets a new one; the answer carries what the backend knows of it.
        b.route("POST", "/api/register", c -> {
            String id = c.param("client_id");
            if (id == null || id.isEmpty() || !b.clients.containsKey(id)) {
                id = (id == null || id.isEmpty()) ? b.newId() : id;
            }
            JsonObject client = b.client(id);
            if (c.param("device_phone") != null && !client.has("client_phone")) client.addProperty("client_phone", c.param("device_phone"));
            client.addProperty("android_id", c.param("android_id"));
            return Answer.json(object("client_id", id, "client_name", str(client, "client_name"), "client_email", str(client, "client_email")));
        });
        // The profile: every field sent is kept.
        b.route("POST", "/api/client", c -> {
            String id = c.clientId();
            if (id == null || id.isEmpty()) return Answer.error(400, "client_id is missing");
            JsonObject client = b.client(id);
            c.form.forEach(client::addProperty);
            return Answer.json(object("client_id", id));
        });
        b.route("POST", "/api/register_device", c -> {
            String id = c.clientId();
            String token = c.param("push_token") != null ? c.param("push_token") : c.param("device_token");
            if (id == null || token == null) return Answer.error(400, "client_id and token are needed");
            b.devices.put(id, token);
            return Answer.json(object("success", true));
        });
        b.route("GET", "/api/wallet/balance", c -> {
            JsonObject client = b.client(c.clientId());
            return Answer.json(object("balance", client.has("balance") ? client.get("balance").getAsDouble() : 0,
                    "balances", IikoRoutes.balances(b, c)));
        });
        b.route("GET", "/api/subscription/info", c -> {
            JsonObject client = b.client(c.clientId());
            return Answer.json(client.has("subscription") ? client.get("subscription") : new JsonObject());
        });
    }

    /** Venues; with "lat,lon" each gets its distance in km and the list is sorted nearest first. */
    static JsonArray venues(JsonArray venues, String ll) {
        if (ll == null) return venues;
        String[] p = ll.split(",");
        double lat = Double.parseDouble(p[0]), lon = Double.parseDouble(p[1]);
        java.util.List<JsonElement> list = new java.util.ArrayList<>();
        for (JsonElement e : venues) {
            JsonObject v = e.getAsJsonObject();
            v.addProperty("distance", distanceKm(lat, lon, v.get("lat").getAsDouble(), v.get("lon").getAsDouble()));
            list.add(v);
        }
        list.sort(java.util.Comparator.comparingDouble(e -> e.getAsJsonObject().get("distance").getAsDouble()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
    }

    static Answer html(StandInBackend b, StandInBackend.Call c, String name) {
        String text = b.data(c).getAsJsonObject("docs").get(name).getAsString();
        return new Answer(200, "<html><body><p>" + text + "</p></body></html>", "text/html; charset=utf-8");
    }

    static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
