package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.StandInBackend.Answer;
import static backend.StandInBackend.object;

/**
 * The aggregator (unified app): the venues of every company that unified.json names, one menu of all their products
 * (matched by title) and the venues selling one of them, each at that venue's price.
 */
class UnifiedRoutes {
    static void register(StandInBackend b) {
        Map<String, JsonObject> companies = new LinkedHashMap<>();
        for (JsonElement e : StandInBackend.load("unified.json").getAsJsonArray("companies")) {
            String ns = e.getAsString();
            companies.put(ns, StandInBackend.load(ns.equals("picasso") ? "seed.json" : "company-" + ns + ".json"));
        }
        b.route("GET", "/api/proxy/unified_app/venues", c -> {
            JsonArray out = new JsonArray();
            companies.forEach((ns, data) -> data.getAsJsonArray("venues").forEach(v -> out.add(venue(v, ns))));
            return Answer.json(object("venues", out));
        });
        b.route("GET", "/api/proxy/unified_app/menu", c -> {
            Map<String, JsonObject> items = new LinkedHashMap<>();
            for (JsonElement offer : offers(companies, null)) {
                for (JsonElement e : offer.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject p = e.getAsJsonObject();
                    double price = p.get("price").getAsDouble();
                    JsonObject item = items.computeIfAbsent(id(p), id -> object("id", id, "title", p.get("title"),
                            "pic", p.has("pic") ? p.get("pic") : null, "min_price", price));
                    item.addProperty("min_price", Math.min(price, item.get("min_price").getAsDouble()));
                }
            }
            JsonArray out = new JsonArray();
            items.values().forEach(out::add);
            return Answer.json(object("items", out));
        });
        b.route("GET", "/api/proxy/unified_app/product", c -> {
            String id = c.query.get("product_id");
            if (id == null || id.isEmpty()) return Answer.error(400, "product_id is missing");
            return Answer.json(object("venues", offers(companies, id)));
        });
    }

    /** Per venue of every company: {"venue_info", "items"} with the products it sells (only those of one id if given). */
    static JsonArray offers(Map<String, JsonObject> companies, String productId) {
        JsonArray out = new JsonArray();
        companies.forEach((ns, data) -> {
            JsonArray products = new JsonArray();
            collect(data.getAsJsonArray("menu"), products);
            for (JsonElement v : data.getAsJsonArray("venues")) {
                String venueId = v.getAsJsonObject().get("id").getAsString();
                JsonArray items = new JsonArray();
                for (JsonElement e : products) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject r = p.getAsJsonObject("restrictions");
                    if (productId != null && !productId.equals(id(p))) continue;
                    if (r != null && r.has("venues") && r.getAsJsonArray("venues").contains(new JsonPrimitive(venueId))) continue;
                    JsonObject atVenue = p.deepCopy();
                    atVenue.addProperty("price", priceAt(p, venueId));
                    atVenue.add("prices", new JsonArray());
                    items.add(atVenue);
                }
                if (items.size() > 0) out.add(object("venue_info", venue(v, ns), "items", items));
            }
        });
        return out;
    }

    static void collect(JsonArray categories, JsonArray products) {
        for (JsonElement e : categories) {
            JsonObject category = e.getAsJsonObject();
            if (category.has("items")) products.addAll(category.getAsJsonArray("items"));
            if (category.has("categories")) collect(category.getAsJsonArray("categories"), products);
        }
    }

    static double priceAt(JsonObject product, String venueId) {
        for (JsonElement e : product.getAsJsonArray("prices")) {
            if (e.getAsJsonObject().get("venue").getAsString().equals(venueId)) return e.getAsJsonObject().get("price").getAsDouble();
        }
        return product.get("price").getAsDouble();
    }

    /** A product's id in the unified menu: its title in lower case, words joined by "-". */
    static String id(JsonObject product) {
        return product.get("title").getAsString().toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", "-");
    }

    static JsonObject venue(JsonElement v, String namespace) {
        JsonObject venue = v.getAsJsonObject().deepCopy();
        venue.addProperty("company_namespace", namespace);
        return venue;
    }
}
