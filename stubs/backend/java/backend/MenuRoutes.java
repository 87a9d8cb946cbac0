package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.StandInBackend.Answer;
import static backend.StandInBackend.object;

/**
 * The menu area's endpoints. A product of the menu may carry "stop_list" (the venues where it is
 * not available now) and "remainders" ({venue id: count or null}); the answers are built from them.
 */
class MenuRoutes {
    static void register(StandInBackend b) {
        b.route("GET", "/api/stop_list_light", c -> {
            String venue = c.param("venue_id");
            JsonArray ids = new JsonArray();
            for (JsonObject p : products(b.array(c, "menu"))) {
                if (p.has("stop_list") && p.getAsJsonArray("stop_list").contains(new com.google.gson.JsonPrimitive(String.valueOf(venue)))) {
                    ids.add(p.get("id"));
                }
            }
            return Answer.json(object("products", ids));
        });
        b.route("GET", "/api/remainders", c -> {
            JsonObject product = null;
            for (JsonObject p : products(b.array(c, "menu"))) if (p.get("id").getAsString().equals(c.param("item_id"))) product = p;
            if (product == null) return Answer.error(404, "no such item");
            JsonArray out = new JsonArray();
            if (product.has("remainders")) {
                for (String venue : product.getAsJsonObject("remainders").keySet()) {
                    out.add(object("venue_id", venue, "value", product.getAsJsonObject("remainders").get(venue)));
                }
            }
            return Answer.json(object("remainders", out));
        });
    }

    /** Every product of the categories, their subcategories included. */
    static java.util.List<JsonObject> products(JsonArray categories) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : categories) {
            JsonObject category = e.getAsJsonObject();
            if (category.has("items")) for (JsonElement p : category.getAsJsonArray("items")) out.add(p.getAsJsonObject());
            if (category.has("categories")) out.addAll(products(category.getAsJsonArray("categories")));
        }
        return out;
    }
}
