package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import static backend.StandInBackend.Answer;
import static backend.StandInBackend.object;

/**
 * The order area's endpoints: validation and placing an order (totals from the menu's prices, modifiers and per-venue
 * prices included), the status call after an order, and the address look-ups (order.json's cities and streets).
 */
class OrderRoutes {
    static final JsonObject DATA = StandInBackend.load("order.json");

    static void register(StandInBackend b) {
        b.route("POST", "/api/check_order", c -> {
            JsonObject v = check(b, c, c.form);
            v.remove("history_items");
            v.remove("history_gifts");
            return Answer.json(v);
        });
        b.route("POST", "/api/order", c -> {
            JsonObject order = JsonParser.parseString(c.param("order")).getAsJsonObject();
            java.util.Map<String, String> p = new java.util.HashMap<>();
            order.entrySet().forEach(e -> p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            String clientId = order.getAsJsonObject("client").get("id").getAsString();
            p.put("client_id", clientId);
            JsonObject v = check(b, c, p);
            if (!v.get("valid").getAsBoolean()) return Answer.error(400, v.getAsJsonArray("errors").get(0).getAsString());
            JsonObject payment = order.getAsJsonObject("payment");
            // A billing stand-in: a card pays only through a binding that its bank gave this client, PayPal only once linked.
            int typeId = payment.get("type_id").getAsInt();
            JsonObject card = typeId == 1 && payment.has("binding_id") ? CardRoutes.cards(b).get(payment.get("binding_id").getAsString()) : null;
            if (typeId == 1 && (card == null || !card.get("client_id").getAsString().equals(clientId))) return Answer.error(400, "The bank has no such card for this client");
            if (typeId == 4 && !CardRoutes.paypal(b).containsKey(clientId)) return Answer.error(400, "No PayPal account is linked");
            double wallet = payment.has("wallet") ? payment.get("wallet").getAsDouble() : 0;
            if (wallet > v.get("max_wallet_payment").getAsDouble()) return Answer.error(400, "The wallet holds less than the order takes from it");
            JsonObject client = b.client(clientId);
            client.addProperty("balance", v.get("wallet_balance").getAsDouble() - wallet);
            String id = b.newId();
            // The time the app asked for; an order for now (a time already past) is ready after the preparation time.
            long now = System.currentTimeMillis() / 1000, asked = order.has("time_picker_value")
                    ? java.time.LocalDateTime.parse(order.get("time_picker_value").getAsString(), java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                    .atZone(java.time.ZoneId.systemDefault()).toEpochSecond() : 0;
            long time = asked > now ? asked : now + 600;
            JsonObject stored = object("order_id", id, "number", String.valueOf(b.orders.size() + 1), "status", 0,
                    "payment_type", typeId, "total", v.get("total_sum").getAsDouble() + v.get("delivery_sum").getAsDouble() - wallet,
                    "delivery_time", time, "venue_id", p.get("venue_id"), "delivery_type", Integer.parseInt(p.get("delivery_type")),
                    "address", p.get("address") == null ? null : address(JsonParser.parseString(p.get("address")).getAsJsonObject()),
                    "items", v.getAsJsonArray("history_items"), "gifts", v.getAsJsonArray("history_gifts"), "client_id", clientId);
            // The module fields as sent: extra order fields (11), people (12), cash change (13), SMS/call (16), profile groups (4).
            for (String k : new String[]{"extra_order_field", "num_people", "cash_change", "confirm_by_sms"}) if (order.has(k)) stored.add(k, order.get(k));
            if (order.getAsJsonObject("client").has("groups")) stored.add("groups", order.getAsJsonObject("client").get("groups"));
            b.orders.put(id, stored);
            return Answer.json(object("order_id", id, "number", stored.get("number").getAsString(),
                    "delivery_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000))));
        });
        b.route("POST", "/api/set_order_success", c -> {
            JsonObject order = b.orders.get(c.param("order_id"));
            return order == null ? Answer.error(404, "no such order") : Answer.json(object("status", order.get("status")));
        });

        b.route("GET", "/api/address/by_street", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : DATA.getAsJsonArray("streets")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("city").getAsString().equalsIgnoreCase(c.param("city"))
                        && s.get("street").getAsString().toLowerCase().contains(c.param("street").toLowerCase())) out.add(street(s, ""));
            }
            return Answer.json(out);
        });
        // An address is known when its city, street and house are; a known street with another house is offered with its first.
        b.route("GET", "/api/address/validate", c -> {
            JsonObject a = JsonParser.parseString(c.param("address")).getAsJsonObject().getAsJsonObject("address");
            String street = java.net.URLDecoder.decode(a.get("street").getAsString(), java.nio.charset.StandardCharsets.UTF_8).trim();
            JsonArray variants = new JsonArray();
            boolean known = false;
            for (JsonElement e : DATA.getAsJsonArray("streets")) {
                JsonObject s = e.getAsJsonObject();
                if (!s.get("city").getAsString().equalsIgnoreCase(a.get("city").getAsString()) || !s.get("street").getAsString().equalsIgnoreCase(street)) continue;
                known |= s.getAsJsonArray("homes").contains(a.get("home"));
                variants.add(street(s, s.getAsJsonArray("homes").contains(a.get("home")) ? a.get("home").getAsString() : s.getAsJsonArray("homes").get(0).getAsString()).get("address"));
            }
            return Answer.json(object("success", known, "variants", variants));
        });
        // The nearest known street, with its first house, lat and lon as strings.
        b.route("GET", "/api/address/by_coordinates", c -> {
            double lat = Double.parseDouble(c.param("lat")), lon = Double.parseDouble(c.param("lon"));
            JsonObject best = null;
            for (JsonElement e : DATA.getAsJsonArray("streets")) {
                JsonObject s = e.getAsJsonObject();
                if (best == null || StartRoutes.distanceKm(lat, lon, s.get("lat").getAsDouble(), s.get("lon").getAsDouble())
                        < StartRoutes.distanceKm(lat, lon, best.get("lat").getAsDouble(), best.get("lon").getAsDouble())) best = s;
            }
            JsonObject candidate = street(best, best.getAsJsonArray("homes").get(0).getAsString());
            JsonObject xy = candidate.getAsJsonObject("coordinates");
            xy.addProperty("lat", xy.get("lat").getAsString());
            xy.addProperty("lon", xy.get("lon").getAsString());
            JsonArray candidates = new JsonArray();
            candidates.add(candidate);
            return Answer.json(object("candidates", candidates));
        });
        b.route("GET", "/api/address/initial_coordinates", c -> {
            for (JsonElement e : DATA.getAsJsonArray("cities")) {
                JsonObject city = e.getAsJsonObject();
                if (city.get("city").getAsString().equalsIgnoreCase(c.param("locality"))) return Answer.json(object("lat", city.get("lat"), "lon", city.get("lon")));
            }
            return Answer.error(404, "unknown city");
        });
    }

    /** The address as sent, with the formatted_address that the history reads: city, street, house, then each other field. */
    static JsonObject address(JsonObject sent) {
        JsonObject a = sent.getAsJsonObject("address");
        java.util.List<String> parts = new java.util.ArrayList<>();
        for (String k : new String[]{"city", "street", "home"}) if (a.has(k)) parts.add(a.get(k).getAsString());
        a.entrySet().stream().filter(e -> !java.util.List.of("city", "street", "home", "comment").contains(e.getKey()) && !e.getValue().getAsString().isEmpty())
                .forEach(e -> parts.add(e.getKey() + " " + e.getValue().getAsString()));
        sent.addProperty("formatted_address", String.join(", ", parts));
        return sent;
    }

    static JsonObject street(JsonObject s, String home) {
        return object("address", object("city", s.get("city"), "street", s.get("street"), "home", home),
                "coordinates", object("lat", s.get("lat"), "lon", s.get("lon")));
    }

    /**
     * Validation of an order as the app sends it (form fields, or the order's JSON fields): each line costs its product's
     * price (the venue's own when it has one) plus its chosen modifiers, times its quantity; gifts cost points. The
     * answer also carries, for placing the order, its lines in the history's shape.
     */
    static JsonObject check(StandInBackend b, StandInBackend.Call c, java.util.Map<String, String> p) {
        JsonObject client = b.client(p.get("client_id"));
        String venueId = p.get("venue_id");
        int type = Integer.parseInt(p.getOrDefault("delivery_type", "0"));
        JsonArray errors = new JsonArray(), items = new JsonArray(), historyItems = new JsonArray(), historyGifts = new JsonArray();
        JsonObject venue = null;
        for (JsonElement e : b.array(c, "venues")) if (e.getAsJsonObject().get("id").getAsString().equals(venueId)) venue = e.getAsJsonObject();
        if (type == 2 && p.get("address") == null) errors.add("No delivery address");
        if (type != 2 && venue == null) errors.add("Choose a venue");
        if (type != 2 && venue != null && !hasType(venue.getAsJsonArray("deliveries"), type)) errors.add(venue.get("title").getAsString() + " does not take this delivery type");
        double total = lines(b.array(c, "menu"), p.get("items"), venueId, items, historyItems, false);
        double giftPoints = lines(b.array(c, "gifts"), p.getOrDefault("gifts", "[]"), venueId, items, historyGifts, true);
        for (JsonElement e : items) if (e.getAsJsonObject().getAsJsonArray("errors").size() > 0) errors.add(e.getAsJsonObject().getAsJsonArray("errors").get(0));
        int points = client.has("points") ? client.get("points").getAsInt() : 0;
        if (giftPoints > points) errors.add("Not enough points for the gifts");
        // An order that reaches the offer's sum gets its amount of the offered items free; the items left to pick are offered.
        JsonObject offer = DATA.getAsJsonObject("selectable_gifts"), selectable = null;
        int left = offer.get("amount").getAsInt();
        double free = 0;
        for (JsonElement e : JsonParser.parseString(p.get("items")).getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject();
            if (!offer.getAsJsonArray("items").contains(line.get("item_id"))) continue;
            int n = Math.min(left, line.get("quantity").getAsInt());
            left -= n;
            free += n * price(find(b.array(c, "menu"), line.get("item_id").getAsString()), venueId);
        }
        if (total - free >= offer.get("from").getAsDouble()) {
            total -= free;
            JsonArray offered = new JsonArray();
            for (JsonElement id : offer.getAsJsonArray("items")) offered.add(find(b.array(c, "menu"), id.getAsString()));
            if (left > 0) selectable = object("amount", left, "items", offered);
        }
        JsonObject delivery = DATA.getAsJsonObject("delivery");
        double deliverySum = type == 2 && total < delivery.get("free_from").getAsDouble() ? delivery.get("sum").getAsDouble() : 0;
        double balance = client.has("balance") ? client.get("balance").getAsDouble() : 0;
        return object("valid", errors.size() == 0, "errors", errors, "items", items, "promos", new JsonArray(),
                "total_sum", total, "delivery_sum", deliverySum, "delivery_sum_str", deliverySum > 0 ? "Delivery: " + (int) deliverySum : "",
                "max_wallet_payment", Math.min(balance, total), "wallet_balance", balance, "full_points", points,
                "rest_points", points - (int) giftPoints, "selectable_gifts", selectable, "history_items", historyItems, "history_gifts", historyGifts);
    }

    static boolean hasType(JsonArray types, int type) {
        for (JsonElement t : types) if (t.getAsJsonObject().get("id").getAsInt() == type) return true;
        return false;
    }

    /** Adds each line's validation item and history line; returns the lines' sum (money, or points for gifts). */
    static double lines(JsonArray catalogue, String json, String venueId, JsonArray items, JsonArray history, boolean points) {
        double sum = 0;
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject();
            String id = line.get("item_id").getAsString();
            int quantity = line.get("quantity").getAsInt();
            JsonObject product = find(catalogue, id);
            JsonArray errors = new JsonArray();
            items.add(object("id", id, "errors", errors, "substitutes", new JsonArray()));
            if (product == null) {
                errors.add("The item " + id + " is not available");
                continue;
            }
            double price = price(product, venueId);
            JsonArray groups = new JsonArray(), singles = new JsonArray();
            for (JsonElement m : line.getAsJsonArray("single_modifiers")) {
                JsonObject mod = m.getAsJsonObject();
                for (JsonElement s : product.getAsJsonArray("single_modifiers")) {
                    if (!s.getAsJsonObject().get("modifier_id").getAsString().equals(mod.get("single_modifier_id").getAsString())) continue;
                    price += price(s.getAsJsonObject(), venueId) * mod.get("quantity").getAsInt();
                    singles.add(object("id", mod.get("single_modifier_id"), "name", s.getAsJsonObject().get("title"), "quantity", mod.get("quantity")));
                }
            }
            for (JsonElement m : line.getAsJsonArray("group_modifiers")) {
                JsonObject mod = m.getAsJsonObject();
                for (JsonElement g : product.getAsJsonArray("group_modifiers")) {
                    if (!g.getAsJsonObject().get("id").getAsString().equals(mod.get("group_modifier_id").getAsString())) continue;
                    for (JsonElement ch : g.getAsJsonObject().getAsJsonArray("choices")) {
                        if (!ch.getAsJsonObject().get("id").getAsString().equals(mod.get("choice").getAsString())) continue;
                        price += price(ch.getAsJsonObject(), venueId) * mod.get("quantity").getAsInt();
                        groups.add(object("id", mod.get("group_modifier_id"), "name", ch.getAsJsonObject().get("title"), "quantity", mod.get("quantity")));
                    }
                }
            }
            if (points) price = product.get("points").getAsDouble();
            sum += price * quantity;
            history.add(object("id", id, "title", product.get("title"), "quantity", quantity, "price", points ? 0 : price,
                    "group_modifiers", groups, "single_modifiers", singles));
        }
        return sum;
    }

    static double price(JsonObject o, String venueId) {
        if (o.has("prices")) for (JsonElement e : o.getAsJsonArray("prices")) {
            if (e.getAsJsonObject().get("venue").getAsString().equals(venueId)) return e.getAsJsonObject().get("price").getAsDouble();
        }
        return o.has("price") ? o.get("price").getAsDouble() : 0;
    }

    /** A product by id, in a list of products or of categories with their items and subcategories. */
    static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsString().equals(id)) return o;
            JsonObject found = o.has("items") ? find(o.getAsJsonArray("items"), id) : null;
            if (found == null && o.has("categories")) found = find(o.getAsJsonArray("categories"), id);
            if (found != null) return found;
        }
        return null;
    }
}
