package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static backend.StandInBackend.Answer;
import static backend.StandInBackend.object;

/**
 * The promo area's endpoints: promo codes (checked against promo.json; the activated ones are kept in
 * state "promo_codes" as clientId → list of the code's JSON, for the basket's validation), subscriptions,
 * gifts to friends and invitations. Card payments are charged only when state "card_payments_paid" is
 * true, which only test code sets: the stand-in bank answers unpaid.
 * promo.json's "companies" are laid over the seed: "promo" (modules 0 and 2, share flags) and "promonews" (the
 * categories page with its news strip).
 */
class PromoRoutes {
    @SuppressWarnings("unchecked")
    static void register(StandInBackend b) {
        JsonObject area = StandInBackend.load("promo.json");
        area.getAsJsonObject("companies").entrySet().forEach(e -> b.companies.put(e.getKey(), lay(e.getValue().getAsJsonObject(), StandInBackend.load("seed.json"))));
        Map<String, List<JsonObject>> codes = (Map<String, List<JsonObject>>) b.state.computeIfAbsent("promo_codes", k -> new ConcurrentHashMap<String, List<JsonObject>>());

        b.route("GET", "/api/promo_code/history", c -> {
            JsonArray history = new JsonArray();
            codes.getOrDefault(c.clientId(), List.of()).forEach(code -> history.add(object("title", code.get("title"), "kind", code.get("kind"))));
            return Answer.json(object("history", history));
        });
        b.route("POST", "/api/promo_code/enter", c -> {
            String typed = c.param("code") == null ? "" : c.param("code").trim();
            List<JsonObject> mine = codes.computeIfAbsent(c.clientId(), k -> new CopyOnWriteArrayList<>());
            for (JsonElement e : area.getAsJsonArray("promo_codes")) {
                JsonObject code = e.getAsJsonObject();
                if (!code.get("code").getAsString().equalsIgnoreCase(typed)) continue;
                if (mine.contains(code)) return Answer.json(object("success", false, "message", "The promo code is already activated"));
                mine.add(code);
                return Answer.json(object("success", true, "message", "Promo code activated: " + code.get("kind").getAsString()));
            }
            return Answer.json(object("success", false, "message", "Unknown promo code"));
        });

        b.route("GET", "/api/subscription/tariffs", c -> Answer.json(object("tariffs", b.array(c, "tariffs"))));
        b.route("POST", "/api/subscription/buy", c -> {
            JsonObject tariff = null;
            for (JsonElement e : b.array(c, "tariffs")) if (e.getAsJsonObject().get("id").getAsString().equals(c.param("tariff_id"))) tariff = e.getAsJsonObject();
            if (tariff == null) return Answer.error(400, "Unknown tariff");
            JsonObject payment = JsonParser.parseString(c.param("payment")).getAsJsonObject();
            Answer unpaid = unpaid(b, payment);
            if (unpaid != null) return unpaid;
            JsonObject subscription = object("days", tariff.get("days"), "amount", tariff.get("amount"));
            b.client(payment.get("client_id").getAsString()).add("subscription", subscription);
            return Answer.json(object("subscription", subscription));
        });

        b.route("GET", "/api/shared/gift/items", c -> {
            JsonArray items = new JsonArray();
            for (JsonElement category : b.array(c, "menu"))
                for (JsonElement item : category.getAsJsonObject().getAsJsonArray("items"))
                    if (area.getAsJsonArray("shared_items").contains(item.getAsJsonObject().get("id"))) items.add(item);
            return Answer.json(object("items", items));
        });
        b.route("POST", "/api/shared/gift/get_url", c -> {
            JsonObject payment = object("type_id", Integer.valueOf(c.param("payment_type_id")), "binding_id", c.param("binding_id"));
            if (unpaid(b, payment) != null) return Answer.json(object("success", false, "description", "The bank declined the payment"));
            JsonArray gifts = (JsonArray) b.state.computeIfAbsent("gifts", k -> new JsonArray());
            String id = b.newId();
            gifts.add(object("id", id, "client_id", c.clientId(), "recipient_name", c.param("recipient_name"), "recipient_phone",
                    c.param("recipient_phone"), "items", JsonParser.parseString(c.param("items")), "total_sum", c.param("total_sum")));
            return Answer.json(object("success", true, "sms_text", c.param("recipient_name") + ", a coffee gift for you: " + b.baseUrl() + "/gift/" + id));
        });

        b.route("GET", "/api/shared/invitation/get_url", c -> Answer.json(area.get("invitation")));
    }

    /** Lays the overlay's values over the company's, object into object. */
    static JsonObject lay(JsonObject overlay, JsonObject company) {
        overlay.entrySet().forEach(e -> company.add(e.getKey(), e.getValue().isJsonObject() && company.has(e.getKey())
                ? lay(e.getValue().getAsJsonObject(), company.getAsJsonObject(e.getKey())) : e.getValue()));
        return company;
    }

    /** Only a bound card (type 1 with a binding) can pay, and the stand-in bank charges it only when test code says so. */
    static Answer unpaid(StandInBackend b, JsonObject payment) {
        if (payment.get("type_id").getAsInt() != 1 || !payment.has("binding_id") || payment.get("binding_id").getAsString().isEmpty())
            return Answer.error(400, "Only a bound card can pay");
        return Boolean.TRUE.equals(b.state.get("card_payments_paid")) ? null : Answer.error(402, "The bank declined the payment");
    }
}
