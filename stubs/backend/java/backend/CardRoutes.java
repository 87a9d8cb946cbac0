package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.StandInBackend.Answer;
import static backend.StandInBackend.object;

/**
 * The card area's endpoints: the bank's card binding (a 1-rouble order that is registered, paid on
 * the bank's card page, checked and reversed) and PayPal linking. No bank can be had here: the card
 * page is a stand-in that takes no payment, so every bank order stays unpaid unless test code sets
 * its "paid" in state "bank_orders".
 */
class CardRoutes {
    static void register(StandInBackend b) {
        b.route("POST", "/api/payment/register", c -> {
            String client = c.param("orderNumber");
            if (client == null || client.isEmpty()) return bank(5, "orderNumber is missing");
            String id = "bank-" + b.newId();
            bankOrders(b).put(id, object("client_id", client, "amount", c.param("amount"), "paid", false));
            return Answer.json(object("errorCode", 0, "orderId", id,
                    "formUrl", "http://" + c.headers.get("host") + "/payment/form?orderId=" + id));
        });
        b.route("GET", "/payment/form", c -> new Answer(200,
                "<html><body><p>The bank's card page can't be reached from here; no payment is taken.</p></body></html>",
                "text/html; charset=utf-8"));
        // A paid order binds the card it was paid with to the client.
        b.route("POST", "/api/payment/status", c -> {
            JsonObject order = bankOrders(b).get(String.valueOf(c.param("orderId")));
            if (order == null) return bank(6, "No such order");
            if (!order.get("paid").getAsBoolean()) return bank(2, "The order is not paid");
            if (!order.has("bindingId")) {
                String bindingId = "binding-" + b.newId();
                order.addProperty("bindingId", bindingId);
                cards(b).put(bindingId, object("client_id", order.get("client_id").getAsString(),
                        "pan", order.has("pan") ? order.get("pan").getAsString() : "411111**1111", "expiration", "202812"));
            }
            JsonObject card = cards(b).get(order.get("bindingId").getAsString());
            return Answer.json(object("errorCode", 0, "pan", card.get("pan").getAsString(),
                    "expiration", card.get("expiration").getAsString(), "bindingId", order.get("bindingId").getAsString()));
        });
        b.route("POST", "/api/payment/reverse", c -> {
            JsonObject order = bankOrders(b).get(String.valueOf(c.param("orderId")));
            if (order == null || !order.get("paid").getAsBoolean()) return bank(7, "Nothing to reverse");
            order.addProperty("reversed", true);
            return Answer.json(object("errorCode", 0));
        });
        b.route("POST", "/api/payment/unbind", c -> {
            if (cards(b).remove(String.valueOf(c.param("bindingId"))) == null) return bank(2, "No such binding");
            return Answer.json(object("errorCode", 0));
        });
        b.route("POST", "/api/payment/paypal/bind", c -> {
            String client = c.clientId(), code = c.param("auth_code");
            if (client == null || code == null || code.isEmpty()) return Answer.error(400, "PayPal authorization code is missing");
            paypal(b).put(client, code);
            return Answer.json(object("success", true));
        });
        b.route("POST", "/api/payment/paypal/unbind", c -> {
            if (c.clientId() == null || paypal(b).remove(c.clientId()) == null) return Answer.error(400, "No PayPal account is linked");
            return Answer.json(object("success", true));
        });
    }

    static Answer bank(int errorCode, String message) {
        return Answer.json(object("errorCode", errorCode, "errorMessage", message));
    }

    @SuppressWarnings("unchecked")
    static Map<String, JsonObject> bankOrders(StandInBackend b) {
        return (Map<String, JsonObject>) b.state.computeIfAbsent("bank_orders", k -> new ConcurrentHashMap<String, JsonObject>());
    }

    /** Bound cards by binding id, each with its client. */
    @SuppressWarnings("unchecked")
    static Map<String, JsonObject> cards(StandInBackend b) {
        return (Map<String, JsonObject>) b.state.computeIfAbsent("cards", k -> new ConcurrentHashMap<String, JsonObject>());
    }

    /** Linked PayPal accounts: the authorization code by client id. */
    @SuppressWarnings("unchecked")
    static Map<String, String> paypal(StandInBackend b) {
        return (Map<String, String>) b.state.computeIfAbsent("paypal", k -> new ConcurrentHashMap<String, String>());
    }
}
