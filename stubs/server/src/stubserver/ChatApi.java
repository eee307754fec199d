// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sendbird.android.GroupChannel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat members by rank and the members of group chats: 114 ChatMembers (the user's downline),
 * 121 GetMemberChat, 122 (add members to a chat, as the chat settings send it; without
 * RankMembers it is DeleteGroupChat, the name the app's constants give 122) and 124
 * RemoveMemberGroupChat. The chat itself runs on the chat service; this server keeps, per channel
 * url, which of the user's downline are in it, grouped by their rank, and puts the members it
 * adds or removes into or out of the service's channel, as the backend does through the
 * service's server-side API.
 */
final class ChatApi implements Api {
    @Override
    public void register(StubServer s) {
        s.on(114, this::chatMembers);
        s.on(121, c -> channel(c, channelUrl(c)));
        s.on(122, this::addMembers);
        s.on(124, this::removeMembers);
    }

    /**
     * The downline by name, filtered by FilterRanks ("2, 3") and FilterMaxLevel (levels 1..n; 0 is
     * no filter), one page of PageSize when Index (from 1) is given, else all of them. MaxIndex is
     * the number of pages, MaxLevel the deepest level of the whole downline.
     */
    private JsonObject chatMembers(Call c) {
        Store store = c.store();
        JsonArray downline = store.chatMembers(c.account());

        Set<String> ranks = new HashSet<>();
        if (c.str("FilterRanks") != null) {
            for (String id : c.str("FilterRanks").split(",")) {
                ranks.add(id.trim());
            }
        }
        int maxLevel = c.integer("FilterMaxLevel", 0);

        int deepest = 0;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : downline) {
            JsonObject m = e.getAsJsonObject();
            int level = Call.number(m, "Level", 0);
            deepest = Math.max(deepest, level);
            if ((ranks.isEmpty() || ranks.contains(Call.text(m, "Rank"))) && (maxLevel <= 0 || level <= maxLevel)) {
                found.add(m);
            }
        }
        found.sort(Comparator.comparing(m -> (Call.text(m, "FirstName") + " " + Call.text(m, "LastName")).toLowerCase()));

        int pageSize = store.chatPageSize();
        int pages = Math.max(1, (found.size() + pageSize - 1) / pageSize);
        int index = c.integer("Index", 0);
        if (index > 0) {
            int from = Math.min(found.size(), (index - 1) * pageSize);
            found = found.subList(from, Math.min(found.size(), from + pageSize));
        }

        JsonArray members = new JsonArray();
        found.forEach(members::add);
        JsonObject reply = new JsonObject();
        reply.addProperty("MaxIndex", pages);
        reply.add("Ranks", store.chatRanks());
        reply.add("Members", members);
        reply.addProperty("MaxLevel", String.valueOf(deepest));
        return reply;
    }

    /**
     * RankMembers [{RankId, Members:[loginId]}] with IsSuper 0 adds those members; with IsSuper 1
     * (the picker's "all" mode) the lists name the ones left out, and every other member of the
     * downline who has the app is added. Each member goes into the group of their own rank (the
     * picker sends hand-picked members under the pseudo rank -1). Without RankMembers the chat is
     * forgotten, as when its group channel has been deleted.
     */
    private JsonObject addMembers(Call c) throws ApiException {
        String url = channelUrl(c);
        JsonArray groups = c.array("RankMembers");
        if (groups == null) {
            c.store().deleteChannel(url);
            return new JsonObject();
        }
        Map<String, JsonObject> downline = downline(c);

        Set<String> named = new HashSet<>();
        for (JsonElement g : groups) {
            JsonArray ids = g.getAsJsonObject().getAsJsonArray("Members");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                String id = ids.get(i).getAsString();
                JsonObject member = downline.get(id);
                if (member == null) {
                    throw new ApiException(id + " is not in your team.");
                }
                if (Call.number(member, "HasApp", 0) != 1) {
                    throw new ApiException(Call.text(member, "FirstName") + " " + Call.text(member, "LastName")
                            + " does not have the app yet.");
                }
                named.add(id);
            }
        }

        boolean allBut = c.integer("IsSuper", 0) == 1;
        Map<Integer, List<String>> byRank = new LinkedHashMap<>();
        for (JsonObject member : downline.values()) {
            String id = Call.text(member, "LoginId");
            boolean add = allBut ? !named.contains(id) && Call.number(member, "HasApp", 0) == 1 : named.contains(id);
            if (add) {
                byRank.computeIfAbsent(Call.number(member, "Rank", 0), k -> new ArrayList<>()).add(id);
            }
        }
        if (byRank.isEmpty()) {
            throw new ApiException(ApiException.BAD_REQUEST, "No members to add.");
        }
        List<String> added = new ArrayList<>();
        byRank.forEach((rank, ids) -> {
            c.store().addChannelMembers(url, rank, ids);
            added.addAll(ids);
        });
        GroupChannel.updateMembersFromServer(url, added, List.of());
        return channel(c, url);
    }

    /** ChannelUrl, RankId and Members [loginId]: takes them out of that rank group of the chat. */
    private JsonObject removeMembers(Call c) throws ApiException {
        String url = channelUrl(c);
        List<String> ids = new ArrayList<>();
        JsonArray members = c.array("Members");
        for (int i = 0; members != null && i < members.size(); i++) {
            ids.add(members.get(i).getAsString());
        }
        if (!c.store().removeChannelMembers(url, c.integer("RankId", 0), ids)) {
            throw new ApiException(ApiException.NOT_FOUND, "This member is not in the chat.");
        }
        GroupChannel.updateMembersFromServer(url, List.of(), ids);
        return channel(c, url);
    }

    /**
     * {Channel:{ChannelUrl, RankMembers:[{RankId, Text, Members:[{FirstName, LastName, LoginId,
     * Image}]}]}}, the members as the downline lists them.
     */
    private static JsonObject channel(Call c, String url) {
        Map<String, JsonObject> downline = downline(c);
        JsonArray groups = c.store().channelRankMembers(url);
        for (JsonElement g : groups) {
            JsonArray people = new JsonArray();
            for (JsonElement id : g.getAsJsonObject().getAsJsonArray("Members")) {
                JsonObject member = downline.get(id.getAsString());
                JsonObject person = new JsonObject();
                person.addProperty("FirstName", member == null ? "" : Call.text(member, "FirstName"));
                person.addProperty("LastName", member == null ? "" : Call.text(member, "LastName"));
                person.addProperty("LoginId", id.getAsString());
                person.addProperty("Image", member == null ? "" : Call.text(member, "Image"));
                people.add(person);
            }
            g.getAsJsonObject().add("Members", people);
        }
        JsonObject channel = new JsonObject();
        channel.addProperty("ChannelUrl", url);
        channel.add("RankMembers", groups);
        JsonObject reply = new JsonObject();
        reply.add("Channel", channel);
        return reply;
    }

    private static Map<String, JsonObject> downline(Call c) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonElement e : c.store().chatMembers(c.account())) {
            out.put(Call.text(e.getAsJsonObject(), "LoginId"), e.getAsJsonObject());
        }
        return out;
    }

    private static String channelUrl(Call c) throws ApiException {
        String url = c.str("ChannelUrl");
        if (url == null || url.isEmpty()) {
            throw new ApiException(ApiException.BAD_REQUEST, "The chat is missing.");
        }
        return url;
    }
}
