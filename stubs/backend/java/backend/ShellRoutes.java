package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;

import static backend.StandInBackend.Answer;
import static backend.StandInBackend.object;

/** The shell area's endpoints: cities, the companies of the chosen city (narrowed by tags), the access code. */
class ShellRoutes {
    static void register(StandInBackend b) {
        b.route("GET", "/api/proxy/unified_app/cities", c -> Answer.json(object("cities", b.array(c, "cities"))));
        // Companies of the city the City-Id header names, each carrying every tag asked for.
        b.route("GET", "/api/proxy/unified_app/companies", c -> {
            String city = c.headers.getOrDefault("city-id", "");
            List<String> tags = c.query.containsKey("tags") ? Arrays.asList(c.query.get("tags").split(",")) : List.of();
            JsonArray out = new JsonArray();
            for (JsonElement e : b.array(c, "companies")) {
                JsonObject company = e.getAsJsonObject();
                boolean inCity = city.isEmpty() || !company.has("city") || company.get("city").getAsString().equals(city);
                JsonArray own = company.has("tags") ? company.getAsJsonArray("tags") : new JsonArray();
                if (inCity && tags.stream().allMatch(t -> own.contains(new JsonPrimitive(t)))) out.add(company);
            }
            return Answer.json(object("companies", out, "tags", b.array(c, "tags")));
        });
        b.route("POST", "/api/validate_auth_code", c -> {
            boolean ok = b.array(c, "auth_codes").contains(new JsonPrimitive(String.valueOf(c.param("code"))));
            return Answer.json(object("success", ok, "description", ok ? "" : "wrong code"));
        });
    }
}
