package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import static backend.StandInBackend.Answer;
import static backend.StandInBackend.object;

/**
 * The iiko card's endpoints: settings, SMS login (the code issued is kept in smsCodes), check-in by a bill's code
 * (priced from the menu, with the company's programs and the guest's wallets) and the bill's update, which pays
 * from the chosen wallets. Guests (by phone) and the bills they checked in are kept in state.
 */
class IikoRoutes {
    static void register(StandInBackend b) {
        b.route("GET", "/api/iiko_card/settings", c -> {
            JsonObject settings = b.data(c).getAsJsonObject("iiko_settings");
            return Answer.json(settings != null ? settings : object("success", false));
        });
        b.route("POST", "/api/iiko_card/phone_verification", c -> {
            String phone = digits(c.param("phone"));
            if (phone.length() < 11) return Answer.json(object("success", false, "description", "Wrong phone number"));
            // No SMS is sent, although the answer says "The code is sent": the code is only stored
            // in smsCodes under the phone's digits, as a random number below 10000 padded to four
            // digits (42 becomes "0042"), and phone_confirmation checks against it.
            b.smsCodes.put(phone, String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
            return Answer.json(object("success", true, "description", "The code is sent to +" + phone));
        });
        b.route("POST", "/api/iiko_card/phone_confirmation", c -> {
            String phone = digits(c.param("phone"));
            String code = b.smsCodes.get(phone);
            if (code == null || !code.equals(c.param("code"))) {
                return Answer.json(object("success", false, "description", "Wrong code"));
            }
            b.smsCodes.remove(phone);
            JsonObject guest = guests(b, c).computeIfAbsent(phone, p -> object("phone", p, "balances", new JsonArray()));
            b.client(c.clientId()).addProperty("client_phone", phone);
            return Answer.json(object("success", true, "description", "Welcome",
                    "guest", object("name", guest.get("name"), "birthday", guest.get("birthday"))));
        });
        b.route("POST", "/api/iiko_card/checkin", c -> {
            JsonObject bill = null;
            for (JsonElement e : b.array(c, "iiko_bills")) {
                if (e.getAsJsonObject().get("code").getAsString().equals(c.param("code"))) bill = e.getAsJsonObject();
            }
            if (bill == null) return Answer.json(object("success", false, "description", "No open bill with code " + c.param("code")));
            JsonObject guest = guests(b, c).get(StartRoutes.str(b.client(c.clientId()), "client_phone"));
            JsonObject answer = checkin(b.data(c), bill, guest);
            bills(b).put(bill.get("order_id").getAsString(), object("bill", answer, "phone", guest == null ? null : guest.get("phone")));
            return Answer.json(answer);
        });
        // Pays the bill from the chosen wallets, each up to its limit and what is left of the bill.
        b.route("POST", "/api/iiko_card/update_order", c -> {
            JsonObject open = bills(b).get(String.valueOf(c.param("order_id")));
            if (open == null) return Answer.json(object("success", false, "description", "The bill is not checked in"));
            JsonObject guest = open.has("phone") ? guests(b, c).get(open.get("phone").getAsString()) : null;
            double left = open.getAsJsonObject("bill").getAsJsonObject("order").get("sumAfterDiscount").getAsDouble();
            JsonArray paid = new JsonArray();
            for (JsonElement e : JsonParser.parseString(c.param("payments")).getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                JsonObject wallet = guest == null ? null : find(guest.getAsJsonArray("balances"), p.get("name").getAsString());
                if (!p.get("selected").getAsBoolean() || wallet == null) continue;
                double sum = Math.min(Math.min(wallet.get("balance").getAsDouble(), p.get("paymentLimit").getAsDouble()), left);
                wallet.addProperty("balance", wallet.get("balance").getAsDouble() - sum);
                left -= sum;
                paid.add(object("name", wallet.get("name"), "sum", sum));
            }
            open.add("payments", paid);
            open.addProperty("left", left);
            return Answer.json(object("success", true));
        });
    }

    /** The wallets of the guest with this phone, for the wallet balance answer ("balances"). */
    static JsonArray balances(StandInBackend b, StandInBackend.Call c) {
        JsonObject guest = guests(b, c).get(digits(c.param("phone")));
        return guest == null ? new JsonArray() : guest.getAsJsonArray("balances").deepCopy();
    }

    /** The bill priced from the menu: lines and modifiers, the programs' discounts and refills, the guest's wallets. */
    static JsonObject checkin(JsonObject company, JsonObject bill, JsonObject guest) {
        JsonArray items = new JsonArray();
        double sum = 0;
        for (JsonElement e : bill.getAsJsonArray("items")) {
            JsonObject line = line(company, e.getAsJsonObject());
            JsonArray mods = new JsonArray();
            if (e.getAsJsonObject().has("modifiers")) {
                for (JsonElement m : e.getAsJsonObject().getAsJsonArray("modifiers")) {
                    JsonObject mod = line(company, m.getAsJsonObject());
                    sum += mod.get("sum").getAsDouble();
                    mods.add(mod);
                }
            }
            line.add("modifiers", mods);
            sum += line.get("sum").getAsDouble();
            items.add(line);
        }
        JsonObject programs = company.getAsJsonObject("iiko_programs");
        JsonArray results = new JsonArray();
        double after = sum;
        for (JsonElement e : programs.getAsJsonArray("discounts")) {
            double discount = round(sum * e.getAsJsonObject().get("percent").getAsDouble() / 100);
            results.add(object("name", e.getAsJsonObject().get("name"), "discount", discount));
            after -= discount;
        }
        JsonArray refills = new JsonArray();
        double bonuses = 0, pieces = 0;
        for (JsonElement e : programs.getAsJsonArray("refills")) {
            JsonObject r = e.getAsJsonObject();
            double refill = round(after * r.get("percent").getAsDouble() / 100);
            refills.add(object("name", r.get("name"), "sum", refill, "programType", r.get("programType")));
            if (r.get("programType").getAsInt() == 1) bonuses += refill;
            if (r.get("programType").getAsInt() == 2) pieces += refill;
        }
        JsonArray payments = new JsonArray();
        if (guest != null) {
            for (JsonElement e : guest.getAsJsonArray("balances")) {
                JsonObject w = e.getAsJsonObject();
                if (w.get("programType").getAsInt() != 2 && w.get("balance").getAsDouble() > 0) {
                    payments.add(object("name", w.get("name"), "paymentLimit", Math.min(w.get("balance").getAsDouble(), after)));
                }
            }
        }
        return object("success", true, "groupId", bill.get("group_id"),
                "order", object("id", bill.get("order_id"), "items", items, "sum", sum, "sumAfterDiscount", round(after)),
                "promos", object("programResults", results, "availablePayments", payments, "futureRefills", refills,
                        "bonuses", bonuses, "pieces", pieces));
    }

    /** A bill line: the menu product (or single modifier) with this id, its amount and price × amount. */
    static JsonObject line(JsonObject company, JsonObject entry) {
        String id = entry.get("product").getAsString();
        int amount = entry.get("amount").getAsInt();
        for (JsonElement category : company.getAsJsonArray("menu")) {
            for (JsonElement p : category.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject product = p.getAsJsonObject();
                if (product.get("id").getAsString().equals(id)) return priced(product.get("title"), amount, product.get("price"));
                for (JsonElement m : product.getAsJsonArray("single_modifiers")) {
                    if (m.getAsJsonObject().get("modifier_id").getAsString().equals(id)) {
                        return priced(m.getAsJsonObject().get("title"), amount, m.getAsJsonObject().get("price"));
                    }
                }
            }
        }
        throw new IllegalArgumentException("no product " + id + " in the menu");
    }

    static JsonObject priced(JsonElement name, int amount, JsonElement price) {
        return object("name", name, "amount", amount, "sum", amount * price.getAsDouble());
    }

    @SuppressWarnings("unchecked")
    static Map<String, JsonObject> guests(StandInBackend b, StandInBackend.Call c) {
        return (Map<String, JsonObject>) b.state.computeIfAbsent("iiko_guests", k -> {
            Map<String, JsonObject> guests = new ConcurrentHashMap<>();
            for (JsonElement e : b.array(c, "iiko_guests")) guests.put(e.getAsJsonObject().get("phone").getAsString(), e.getAsJsonObject());
            return guests;
        });
    }

    /** Checked-in bills by order id: the check-in answer, the guest's phone, and once updated the payments made. */
    @SuppressWarnings("unchecked")
    static Map<String, JsonObject> bills(StandInBackend b) {
        return (Map<String, JsonObject>) b.state.computeIfAbsent("iiko_bills", k -> new ConcurrentHashMap<>());
    }

    static JsonObject find(JsonArray wallets, String name) {
        for (JsonElement e : wallets) if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        return null;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D+", "");
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
