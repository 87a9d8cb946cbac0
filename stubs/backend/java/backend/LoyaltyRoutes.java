package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.StandInBackend.Answer;
import static backend.StandInBackend.object;

/** The loyalty area's endpoints: order history, cancel, review, and the wallet and points history. */
class LoyaltyRoutes {
    static void register(StandInBackend b) {
        JsonObject loyalty = StandInBackend.load("loyalty.json");

        b.route("GET", "/api/history", c -> {
            JsonArray orders = new JsonArray();
            clientOrders(b, c.clientId()).forEach(orders::add);
            return Answer.json(object("orders", orders));
        });
        // Only a new order (status 0) can be cancelled; it becomes "cancelled by the client" (2).
        b.route("POST", "/api/return", c -> {
            JsonObject order = c.param("order_id") == null ? null : b.orders.get(c.param("order_id"));
            if (order == null) return refused(404, "No such order");
            if (order.get("status").getAsInt() != 0) return refused(400, "The order is already being made and can't be cancelled");
            order.addProperty("status", 2);
            order.addProperty("cancel_reason_id", c.param("reason_id"));
            if (c.param("reason_text") != null) order.addProperty("cancel_reason_text", c.param("reason_text"));
            return Answer.json(object("error", 0));
        });
        b.route("POST", "/api/review", c -> {
            if (c.param("order_id") == null || !b.orders.containsKey(c.param("order_id"))) return Answer.error(404, "No such order");
            reviews(b).put(c.param("order_id"), object("client_id", c.clientId(), "food", Double.parseDouble(c.param("food")),
                    "service", Double.parseDouble(c.param("service")), "comment", c.param("comment")));
            return Answer.json(object("success", true));
        });
        // Per order: cashback earned on orders not cancelled, less what the wallet paid; points of
        // the items earned, less the points of the gifts taken.
        b.route("GET", "/api/promo/loyalty/user_history", c -> {
            double percent = loyalty.get("cashback_percent").getAsDouble();
            JsonArray wallet = new JsonArray(), points = new JsonArray();
            double pointsBalance = 0;
            for (JsonObject o : clientOrders(b, c.clientId())) {
                int status = o.get("status").getAsInt();
                double total = o.get("total").getAsDouble();
                double cashback = status == 2 || status == 3 ? 0 : Math.round(total * percent) / 100.0;
                double sum = cashback - (o.has("wallet_payment") ? o.get("wallet_payment").getAsDouble() : 0);
                double pts = itemPoints(o.get("items")) - itemPoints(o.get("gifts"));
                JsonObject order = object("order_id", o.get("order_id").getAsString(), "total_sum", total);
                if (sum != 0) wallet.add(object("sum", sum, "order", order));
                if (pts != 0) points.add(object("sum", pts, "order", order));
                pointsBalance += pts;
            }
            JsonObject client = b.client(c.clientId());
            double balance = client.has("balance") ? client.get("balance").getAsDouble() : 0;
            return Answer.json(object("wallet", object("balance", balance, "history", wallet),
                    "points", object("balance", pointsBalance, "history", points)));
        });
    }

    static List<JsonObject> clientOrders(StandInBackend b, String clientId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : b.orders.values()) {
            if (o.has("client_id") && o.get("client_id").getAsString().equals(clientId)) list.add(o);
        }
        list.sort(java.util.Comparator.comparing(o -> o.get("order_id").getAsString()));
        return list;
    }

    static double itemPoints(JsonElement items) {
        double sum = 0;
        if (items == null || !items.isJsonArray()) return 0;
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject i = e.getAsJsonObject();
            if (i.has("points")) sum += i.get("points").getAsDouble() * (i.has("quantity") ? i.get("quantity").getAsInt() : 1);
        }
        return sum;
    }

    @SuppressWarnings("unchecked")
    static Map<String, JsonObject> reviews(StandInBackend b) {
        return (Map<String, JsonObject>) b.state.computeIfAbsent("reviews", k -> new ConcurrentHashMap<String, JsonObject>());
    }

    /** The app reads a refusal's "error" and shows its "description". */
    static Answer refused(int status, String description) {
        return new Answer(status, object("error", 1, "description", description).toString(), "application/json; charset=utf-8");
    }
}
