package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import static backend.StandInBackend.Answer;
import static backend.StandInBackend.object;

/** The profile area: phone check by SMS, error reports, Platius (per client) and the Elephant card (per phone). */
class ProfileRoutes {
    @SuppressWarnings("unchecked")
    static void register(StandInBackend b) {
        // A random 4-digit code for the phone, kept in smsCodes; the confirmation checks against it.
        b.route("POST", "/api/client/phone_verification", c -> {
            b.smsCodes.put(digits(c.param("phone")), newCode());
            return Answer.json(object("success", true));
        });
        b.route("POST", "/api/client/phone_confirmation", c -> {
            String phone = digits(c.param("phone"));
            if (c.param("code") == null || !c.param("code").equals(b.smsCodes.get(phone))) {
                return Answer.json(object("success", false, "description", "Wrong code"));
            }
            b.smsCodes.remove(phone);
            String token = "token-" + b.newId();
            JsonObject client = b.client(c.clientId());
            client.addProperty("phone_confirmed", phone);
            client.addProperty("token", token);
            return Answer.json(object("success", true, "description", "Phone confirmed", "token", token));
        });
        b.route("POST", "/api/error_report", c -> {
            JsonArray reports = (JsonArray) b.state.computeIfAbsent("error_reports", k -> new JsonArray());
            reports.add(object("client_id", c.param("client_id"), "message", c.param("message"),
                    "app_version", c.param("app_version"), "technical_message", c.param("technical_message")));
            return Answer.json(object("success", true));
        });

        // Platius: each client has its phone, authorised flag, payment code and activated promo codes.
        Map<String, JsonObject> platius = (Map<String, JsonObject>) b.state.computeIfAbsent("platius", k -> new ConcurrentHashMap<String, JsonObject>());
        b.route("GET", "/api/platius/status", c -> Answer.json(platiusStatus(b, platius.computeIfAbsent(c.clientId(), k -> new JsonObject()))));
        b.route("POST", "/api/platius/send_sms", c -> {
            String phone = digits(c.param("phone"));
            if (phone.length() < 10) return Answer.json(object("success", false, "description", "Wrong phone"));
            platius.computeIfAbsent(c.clientId(), k -> new JsonObject()).addProperty("phone", phone);
            b.smsCodes.put(phone, newCode());
            return Answer.json(object("success", true, "description", "SMS sent"));
        });
        b.route("POST", "/api/platius/check_sms", c -> {
            JsonObject p = platius.computeIfAbsent(c.clientId(), k -> new JsonObject());
            String phone = p.has("phone") ? p.get("phone").getAsString() : "";
            if (c.param("code") != null && c.param("code").equals(b.smsCodes.get(phone))) {
                b.smsCodes.remove(phone);
                p.addProperty("authorized", true);
                p.addProperty("payment_code", String.format("%08d", ThreadLocalRandom.current().nextInt(100_000_000)));
            }
            return Answer.json(platiusStatus(b, p));
        });
        b.route("POST", "/api/platius/activate_promo", c -> {
            JsonObject p = platius.computeIfAbsent(c.clientId(), k -> new JsonObject());
            String code = c.param("code");
            if (!p.has("authorized") || !p.get("authorized").getAsBoolean()) return Answer.json(object("success", false, "description", "Not authorised"));
            if (code == null || !code.matches("[0-9]{4}#[0-9]{4}")) return Answer.json(object("success", false, "description", "Wrong promo code"));
            if (p.has("promo_" + code)) return Answer.json(object("success", false, "description", "Promo code already used"));
            p.addProperty("promo_" + code, true);
            return Answer.json(object("success", true, "description", "Promo code activated"));
        });
        b.route("POST", "/api/platius/logout", c -> {
            platius.computeIfAbsent(c.clientId(), k -> new JsonObject()).addProperty("authorized", false);
            return Answer.json(object("authorized", false));
        });

        // Elephant loyalty: a 13-character card kept per phone.
        Map<String, String> elephant = (Map<String, String>) b.state.computeIfAbsent("elephant", k -> new ConcurrentHashMap<String, String>());
        b.route("POST", "/api/promo/elephant", c -> {
            String card = c.param("card"), phone = digits(c.param("phone"));
            if (card == null || card.length() != 13 || phone.length() != 11) return Answer.json(object("success", false));
            elephant.put(phone, card);
            return Answer.json(object("success", true));
        });
        b.route("GET", "/api/promo/elephant", c -> {
            String card = elephant.get(digits(c.param("phone")));
            return Answer.json(object("success", card != null, "card", card));
        });
    }

    static JsonObject platiusStatus(StandInBackend b, JsonObject p) {
        boolean authorized = p.has("authorized") && p.get("authorized").getAsBoolean();
        if (!authorized) return object("authorized", false);
        String code = p.get("payment_code").getAsString();
        return object("authorized", true, "paymentCode", code,
                "barCodeInfo", object("expiresIn", 300, "imageUrl", b.baseUrl() + "/api/platius/qr/" + code + ".png"));
    }

    static String newCode() {
        return String.format("%04d", ThreadLocalRandom.current().nextInt(10_000));
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }
}
