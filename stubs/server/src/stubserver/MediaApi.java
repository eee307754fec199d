// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Media library, templates, selfie videos, and the cloud storage the app reaches through the AWS
 * SDK: at "/" of this server, Cognito identity (POST with X-Amz-Target GetId /
 * GetCredentialsForIdentity, JSON 1.1) and S3 objects in path style (PUT/GET/HEAD
 * /&lt;bucket&gt;/&lt;key&gt;, signed with credentials issued by the former).
 */
final class MediaApi implements Api {
    private static final Pattern ACCESS_KEY = Pattern.compile("(?:Credential=|^AWS )([A-Z0-9]+)[/:]");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** Library settings that go at the top of a type-72 reply; the others go inside "Medias". */
    private static final String[] TOP_SETTINGS = {"SHARED_METHOD_SEQUENCE", "SHOW_PROSPECT_CONSENT",
            "ShowExpandCollapse", "SubCategoryLeftOffset", "VideoContinuousLoop"};
    private static final String[] GRID_SETTINGS = {"Countries", "Languages", "DefaultCountry", "DefaultLanguage",
            "DontPostToApps", "PostWarning", "CellCache"};

    private Store store;

    @Override
    public void register(StubServer s) {
        store = s.store();
        s.on(72, this::medias);
        s.on(45, this::templatePreview);
        s.on(100, this::selfieNew);
        s.on(101, this::selfieDelete);
        s.on(102, this::selfieEdit);
        s.on(103, this::selfieOrder);
        s.route("/", this::aws);
    }

    // ---------------------------------------------------------------- library

    /**
     * 72: one grid (MediaType = grid id) with the content of the requested Country and Language
     * only, narrowed by Search (any of its words in a title); MediasCountries lists the pairs the
     * grid has, so the app can ask again for another. The tabs come with the grids they open.
     * Without sample credits, the post-credit texts come too.
     */
    private JsonObject medias(Call c) throws ApiException {
        String gridId = c.str("MediaType");
        JsonObject grid = c.store().mediaGrid(c.account(), gridId);
        if (grid == null) {
            throw new ApiException(ApiException.NOT_FOUND, "This media library is not available.");
        }
        JsonObject settings = c.store().mediaSettings();
        String country = c.str("Country");
        String language = c.str("Language");

        JsonObject available = new JsonObject();
        for (String cc : grid.keySet()) {
            JsonArray languages = new JsonArray();
            grid.getAsJsonObject(cc).keySet().forEach(languages::add);
            available.add(cc, languages);
        }
        JsonObject byCountry = new JsonObject();
        if (country != null && language != null && grid.has(country) && grid.getAsJsonObject(country).has(language)) {
            JsonObject content = grid.getAsJsonObject(country).getAsJsonObject(language);
            String search = c.str("Search");
            if (search != null && !search.trim().isEmpty()) {
                content = search(content, search.trim().toLowerCase(Locale.ROOT).split("\\s+"));
            }
            JsonObject byLanguage = new JsonObject();
            byLanguage.add(language, content);
            byCountry.add(country, byLanguage);
        }

        JsonObject medias = new JsonObject();
        medias.add("Medias", byCountry);
        medias.add("MediasCountries", available);
        copy(settings, medias, GRID_SETTINGS);
        if (c.store().credits(c.account()) <= 0) {
            JsonObject creditTexts = c.store().catalogue("media", "_CreditPurchase").getAsJsonObject();
            creditTexts.entrySet().forEach(e -> medias.add(e.getKey(), e.getValue()));
        }

        JsonObject reply = new JsonObject();
        copy(settings, reply, TOP_SETTINGS);
        for (JsonElement tab : settings.getAsJsonArray("MediaTabs")) {
            String action = Call.text(tab.getAsJsonObject(), "Action");
            if (gridId.equals(action.equals("media") ? "1" : action.replaceAll("[^0-9]", ""))) {
                reply.add("MediaTabs", settings.get("MediaTabs"));
                reply.addProperty("MediaTabsCurrentAction", action);
            }
        }
        reply.add("Medias", medias);
        return reply;
    }

    /** The categories of one language narrowed to the medias whose title has one of the words. */
    private static JsonObject search(JsonObject categories, String[] words) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> category : categories.entrySet()) {
            JsonObject found = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : category.getValue().getAsJsonObject().getAsJsonObject("Medias").entrySet()) {
                JsonObject o = entry.getValue().getAsJsonObject();
                if (o.has("Medias")) {
                    JsonArray matches = new JsonArray();
                    o.getAsJsonArray("Medias").forEach(m -> {
                        if (matches(m.getAsJsonObject(), words)) {
                            matches.add(m);
                        }
                    });
                    if (matches.size() > 0) {
                        JsonObject sub = o.deepCopy();
                        sub.add("Medias", matches);
                        found.add(entry.getKey(), sub);
                    }
                } else if (matches(o, words)) {
                    found.add(entry.getKey(), o);
                }
            }
            if (found.size() > 0) {
                JsonObject copy = category.getValue().getAsJsonObject().deepCopy();
                copy.add("Medias", found);
                out.add(category.getKey(), copy);
            }
        }
        return out;
    }

    private static boolean matches(JsonObject media, String[] words) {
        String title = String.valueOf(Call.text(media, "Title")).toLowerCase(Locale.ROOT);
        for (String w : words) {
            if (title.contains(w)) {
                return true;
            }
        }
        return false;
    }

    private static void copy(JsonObject from, JsonObject to, String[] keys) {
        for (String k : keys) {
            if (from.has(k)) {
                to.add(k, from.get(k));
            }
        }
    }

    /**
     * 45: a template as the user sends it: {Signature} is the user's signature, {FirstName} the
     * member's first name ("there" without a member).
     */
    private JsonObject templatePreview(Call c) throws ApiException {
        JsonObject template = c.store().template(c.str("TemplateId"));
        if (template == null) {
            throw new ApiException(ApiException.NOT_FOUND, "This template is not available.");
        }
        JsonObject member = c.store().member(c.account(), c.integer("MemberId", -1));
        String firstName = member != null ? Call.text(member, "FirstName") : "there";
        template.addProperty("Html", Call.text(template, "Html")
                .replace("{Signature}", c.account().userSignature()).replace("{FirstName}", firstName));
        JsonObject reply = new JsonObject();
        reply.add("Template", template);
        return reply;
    }

    // ---------------------------------------------------------------- selfie videos

    /**
     * 100: the video the recorder made under SelfieMediaId joins the user's selfie videos, in
     * front; the reply is the new item and a Text.
     */
    private JsonObject selfieNew(Call c) throws ApiException {
        String id = selfieId(c);
        if (c.store().selfie(c.account(), id) != null) {
            throw new ApiException("This video is already in your library.");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("SelfieMediaId", id);
        fields.addProperty("VideoType", "Y");
        fields.addProperty("Title", "New video");
        fields.addProperty("Id", "selfie" + id);
        fields.addProperty("LengthInSec", "30");
        fields.addProperty("ThumbnailUrl", "/img/thumb_selfie.png");
        // Recorded videos are posted on the testimonials page, as the library's own are.
        fields.addProperty("PostUrl", "/pages/TESTIMONIALS");
        c.store().addSelfie(c.account(), fields);
        return withText(c.store().selfie(c.account(), id), "Your video was added.");
    }

    /** 102: the video was changed in the recorder; the reply is the item as it is now. */
    private JsonObject selfieEdit(Call c) throws ApiException {
        JsonObject selfie = c.store().selfie(c.account(), selfieId(c));
        if (selfie == null) {
            throw new ApiException(ApiException.NOT_FOUND, "This video is not in your library.");
        }
        return withText(selfie, "Your video was updated.");
    }

    private JsonObject selfieDelete(Call c) throws ApiException {
        if (!c.store().deleteSelfie(c.account(), selfieId(c))) {
            throw new ApiException(ApiException.NOT_FOUND, "This video is not in your library.");
        }
        return withText(new JsonObject(), "Your video was deleted.");
    }

    /** 103: Medias [{SelfieMediaId, Sequence}] sets the order; every id must be the user's. */
    private JsonObject selfieOrder(Call c) throws ApiException {
        JsonArray order = c.array("Medias");
        if (order == null) {
            throw new ApiException(ApiException.BAD_REQUEST, "No order was sent.");
        }
        for (JsonElement e : order) {
            if (c.store().selfie(c.account(), Call.text(e.getAsJsonObject(), "SelfieMediaId")) == null) {
                throw new ApiException(ApiException.NOT_FOUND, "A video of this order is not in your library.");
            }
        }
        for (JsonElement e : order) {
            JsonObject fields = new JsonObject();
            fields.addProperty("Sequence", Call.number(e.getAsJsonObject(), "Sequence", 0));
            c.store().updateSelfie(c.account(), Call.text(e.getAsJsonObject(), "SelfieMediaId"), fields);
        }
        return withText(new JsonObject(), "The new order was saved.");
    }

    private static String selfieId(Call c) throws ApiException {
        String id = c.str("SelfieMediaId");
        if (id == null || id.isEmpty()) {
            throw new ApiException(ApiException.BAD_REQUEST, "No video was named.");
        }
        return id;
    }

    private static JsonObject withText(JsonObject reply, String text) {
        reply.addProperty("Text", text);
        return reply;
    }

    // ---------------------------------------------------------------- AWS

    private void aws(HttpExchange ex) throws IOException {
        try {
            String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
            if (target != null) {
                cognito(ex, target.substring(target.indexOf('.') + 1));
            } else {
                s3(ex);
            }
        } finally {
            ex.close();
        }
    }

    private void cognito(HttpExchange ex, String operation) throws IOException {
        JsonObject request = JsonParser.parseString(
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        switch (operation) {
            case "GetId": {
                String identityId = store.newAwsIdentity(Call.text(request, "IdentityPoolId"));
                if (identityId == null) {
                    cognitoError(ex, "ResourceNotFoundException",
                            "IdentityPool '" + Call.text(request, "IdentityPoolId") + "' not found.");
                    return;
                }
                reply.addProperty("IdentityId", identityId);
                break;
            }
            case "GetCredentialsForIdentity": {
                String identityId = Call.text(request, "IdentityId");
                JsonObject credentials = store.newAwsCredentials(identityId);
                if (credentials == null) {
                    cognitoError(ex, "ResourceNotFoundException", "Identity '" + identityId + "' not found.");
                    return;
                }
                reply.addProperty("IdentityId", identityId);
                reply.add("Credentials", credentials);
                break;
            }
            // Only GetId and GetCredentialsForIdentity are served; every other Cognito operation
            // gets InvalidParameterException, while the real service carries them out.
            default:
                cognitoError(ex, "InvalidParameterException", operation + " is not supported.");
                return;
        }
        send(ex, 200, "application/x-amz-json-1.1", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void cognitoError(HttpExchange ex, String type, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("__type", type);
        error.addProperty("message", message);
        send(ex, 400, "application/x-amz-json-1.1", error.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void s3(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        // Only path-style /bucket/key requests are accepted; S3 also accepts virtual-hosted-style
        // requests with the bucket in the host name, and those get InvalidRequest here.
        int slash = path.indexOf('/', 1);
        if (slash < 0) {
            s3Error(ex, 400, "InvalidRequest", "Path-style /bucket/key requests only.");
            return;
        }
        String bucket = path.substring(1, slash);
        String key = path.substring(slash + 1);
        // Only the access key id is taken from the Authorization header, and it is checked against
        // the credentials issued with the session token; the request signature itself is never
        // verified here, whereas S3 rejects a request whose signature does not match.
        Matcher m = ACCESS_KEY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        if (!m.find() || !store.awsCredentialsValid(m.group(1), ex.getRequestHeaders().getFirst("x-amz-security-token"))) {
            s3Error(ex, 403, "InvalidAccessKeyId", "The AWS access key Id you provided does not exist in our records.");
            return;
        }
        switch (ex.getRequestMethod()) {
            case "PUT": {
                byte[] body = ex.getRequestBody().readAllBytes();
                if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(ex.getRequestHeaders().getFirst("x-amz-content-sha256"))) {
                    // The chunk signatures are dropped without being checked, while S3 verifies
                    // each one.
                    body = unchunk(body);
                }
                String contentMd5 = ex.getRequestHeaders().getFirst("Content-MD5");
                if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(digest(body)))) {
                    s3Error(ex, 400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
                    return;
                }
                // Only the bytes are kept, not the Content-Type or metadata of the upload, so a
                // GET later chooses its type from the key's ending, whereas S3 returns the type
                // given at upload.
                store.putAwsObject(bucket, key, body);
                ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                send(ex, 200, "application/xml", new byte[0]);
                return;
            }
            case "GET":
            case "HEAD": {
                byte[] data = store.awsObject(bucket, key);
                if (data == null) {
                    s3Error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
                // The time of this request is sent as Last-Modified, while S3 sends the time the
                // object was stored.
                ex.getResponseHeaders().set("Last-Modified",
                        DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.now().atOffset(ZoneOffset.UTC)));
                String type = key.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
                // Only the forms "bytes=first-" and "bytes=first-last" match; a suffix range such
                // as "bytes=-500" falls through to the whole object with status 200, while S3
                // returns the last 500 bytes with status 206.
                Matcher range = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
                int status = 200;
                if (range.matches()) {
                    int from = Integer.parseInt(range.group(1));
                    int to = range.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(range.group(2)));
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                    data = Arrays.copyOfRange(data, from, to + 1);
                    status = 206;
                }
                if (ex.getRequestMethod().equals("HEAD")) {
                    ex.getResponseHeaders().set("Content-Type", type);
                    ex.sendResponseHeaders(status, -1);
                    return;
                }
                send(ex, status, type, data);
                return;
            }
            // DELETE, POST and any other method answer 405 here, while S3 supports deleting
            // objects and other operations on this path.
            default:
                s3Error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    /** The payload of a body signed in chunks: "&lt;hex size&gt;;chunk-signature=..\r\n&lt;data&gt;\r\n"..., ending with size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int lineEnd = indexOf(body, i);
            String header = new String(body, i, lineEnd - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            i = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] body, int from) {
        for (int i = from; i + 1 < body.length; i++) {
            if (body[i] == '\r' && body[i + 1] == '\n') {
                return i;
            }
        }
        return body.length;
    }

    private static String md5(byte[] data) {
        return String.format("%032x", new BigInteger(1, digest(data)));
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void s3Error(HttpExchange ex, int status, String code, String message) throws IOException {
        // The error body has only Code and Message, while S3 error documents also carry fields
        // such as RequestId.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
