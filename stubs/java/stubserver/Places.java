// Stands in for the places web service (autocomplete and details) over a small data file.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Places {
    private static final Map<String, JsonObject> PLACES = new LinkedHashMap<>();

    static {
        for (JsonElement e : ApiServer.data("places").getAsJsonArray())
            PLACES.put(e.getAsJsonObject().get("place_id").getAsString(), e.getAsJsonObject());
    }

    /** The place with this id ("place_id","name","address","lat","lng"), or null. */
    public static JsonObject byId(String placeId) {
        return placeId == null ? null : PLACES.get(placeId);
    }

    /**
     * No API key is read or checked here, unlike the real places service, which refuses requests
     * that lack a valid key.
     */
    static Object handle(ApiServer.Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (r.path.startsWith("autocomplete")) {
            String input = r.param("input");
            if (input == null || input.trim().isEmpty()) {
                out.put("predictions", new ArrayList<>());
                out.put("status", "INVALID_REQUEST");
                return out;
            }
            List<Object> predictions = new ArrayList<>();
            // Each word of the input must occur somewhere in the lower-cased name and address, and
            // every match is returned in data-file order with no cap, unlike the real
            // autocomplete, which ranks its predictions and returns at most five.
            for (JsonObject p : PLACES.values()) {
                String text = (p.get("name").getAsString() + " " + p.get("address").getAsString()).toLowerCase(Locale.ROOT);
                boolean match = true;
                for (String word : input.toLowerCase(Locale.ROOT).split("[\\s,]+"))
                    if (!word.isEmpty() && !text.contains(word)) match = false;
                if (!match) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("description", p.get("name").getAsString() + ", " + p.get("address").getAsString());
                m.put("place_id", p.get("place_id").getAsString());
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("main_text", p.get("name").getAsString());
                f.put("secondary_text", p.get("address").getAsString());
                m.put("structured_formatting", f);
                predictions.add(m);
            }
            out.put("predictions", predictions);
            out.put("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
            return out;
        }
        if (r.path.startsWith("details")) {
            String id = r.param("placeid") != null ? r.param("placeid") : r.param("place_id");
            if (id == null) {
                out.put("status", "INVALID_REQUEST");
                return out;
            }
            JsonObject p = byId(id);
            if (p == null) {
                out.put("status", "ZERO_RESULTS");
                return out;
            }
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("lat", p.get("lat").getAsDouble());
            location.put("lng", p.get("lng").getAsDouble());
            Map<String, Object> geometry = new LinkedHashMap<>();
            geometry.put("location", location);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("place_id", id);
            result.put("name", p.get("name").getAsString());
            result.put("formatted_address", p.get("address").getAsString());
            result.put("geometry", geometry);
            out.put("result", result);
            out.put("status", "OK");
            return out;
        }
        return null;
    }
}
