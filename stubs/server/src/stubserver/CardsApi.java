// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 115 HomeCards: Views keyed by the requested card keys, each computed from the store, plus
 * DefaultProspect. Keys the server has no card for are left out.
 */
final class CardsApi implements Api {
    /** Rows a list card shows. */
    static final int CARD_ROWS = 3;

    @Override
    public void register(StubServer s) {
        s.on(115, this::cards);
    }

    private JsonObject cards(Call c) {
        JsonObject views = new JsonObject();
        JsonArray keys = c.array("Views");
        if (keys != null) {
            for (JsonElement k : keys) {
                String key = k.getAsString();
                JsonObject card = card(c, key);
                if (card != null) {
                    views.add(key, card);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("Views", views);
        reply.add("DefaultProspect", c.store().defaultProspect());
        return reply;
    }

    private static JsonObject card(Call c, String key) {
        Account a = c.account();
        Store store = c.store();
        switch (key) {
            case "members": {
                List<JsonObject> members = objects(store.members(a));
                members.sort(Comparator.comparing((JsonObject m) -> Call.text(m, "MemberHistoryDate")).reversed());
                JsonObject card = new JsonObject();
                card.add("Members", first(members, CARD_ROWS));
                card.add("ProspectStates", store.prospectStates());
                return card;
            }
            case "alerts": {
                JsonObject card = new JsonObject();
                card.add("Alerts", first(objects(store.alerts(a)), CARD_ROWS));
                return card;
            }
            case "events": {
                List<JsonObject> upcoming = new ArrayList<>();
                String now = Store.nowWire();
                for (JsonObject e : objects(store.events(a))) {
                    if (Call.text(e, "DateTime").compareTo(now) >= 0) {
                        upcoming.add(e);
                    }
                }
                JsonObject card = new JsonObject();
                card.add("Events", first(upcoming, CARD_ROWS));
                return card;
            }
            case "sample":
                return store.samples(a, store.catalogue("samples", "DefaultCountry").getAsString(),
                        store.catalogue("samples", "DefaultLanguage").getAsString());
            case "VENDOTI_SHOPPING":
            case "VENDOTI_GO_LIVE":
                return store.homeTiles(key);
            default:
                return key.contains("media") ? mediaCard(c, key) : null;
        }
    }

    /**
     * The media card of a grid ("media" is grid 1, else the key's digits): the library settings
     * and the grid of one country and language, the default country in the app's language when
     * the library has it, else in the default language.
     */
    private static JsonObject mediaCard(Call c, String key) {
        String digits = key.replaceAll("[^0-9]", "");
        String gridId = key.equals("media") || digits.isEmpty() ? "1" : digits;
        JsonObject grid = c.store().mediaGrid(c.account(), gridId);
        JsonObject settings = c.store().mediaSettings();
        String country = Call.text(settings, "DefaultCountry");
        String language = c.language();
        JsonArray languages = settings.getAsJsonObject("MediasCountries").getAsJsonArray(country);
        if (languages == null || !languages.contains(new JsonPrimitive(language))) {
            language = Call.text(settings, "DefaultLanguage");
        }
        if (grid == null || !grid.has(country) || !grid.getAsJsonObject(country).has(language)) {
            return null;
        }
        JsonObject byLanguage = new JsonObject();
        byLanguage.add(language, grid.getAsJsonObject(country).get(language));
        JsonObject byCountry = new JsonObject();
        byCountry.add(country, byLanguage);
        JsonObject medias = new JsonObject();
        medias.add("Medias", byCountry);

        JsonObject card = new JsonObject();
        for (String k : new String[]{"VideoContinuousLoop", "PostShareHidden", "RemindersEnabled",
                "SHARED_METHOD_SEQUENCE"}) {
            if (settings.has(k)) {
                card.add(k, settings.get(k));
            }
        }
        card.add("Medias", medias);
        return card;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        array.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static JsonArray first(List<JsonObject> list, int n) {
        JsonArray out = new JsonArray();
        list.stream().limit(n).forEach(out::add);
        return out;
    }
}
