// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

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
import java.util.Arrays;
import java.util.Base64;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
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

    private Store store;

    @Override
    public void register(StubServer s) {
        store = s.store();
        s.route("/", this::aws);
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
        int slash = path.indexOf('/', 1);
        if (slash < 0) {
            s3Error(ex, 400, "InvalidRequest", "Path-style /bucket/key requests only.");
            return;
        }
        String bucket = path.substring(1, slash);
        String key = path.substring(slash + 1);
        Matcher m = ACCESS_KEY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        if (!m.find() || !store.awsCredentialsValid(m.group(1), ex.getRequestHeaders().getFirst("x-amz-security-token"))) {
            s3Error(ex, 403, "InvalidAccessKeyId", "The AWS access key Id you provided does not exist in our records.");
            return;
        }
        switch (ex.getRequestMethod()) {
            case "PUT": {
                byte[] body = ex.getRequestBody().readAllBytes();
                if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(ex.getRequestHeaders().getFirst("x-amz-content-sha256"))) {
                    body = unchunk(body);
                }
                String contentMd5 = ex.getRequestHeaders().getFirst("Content-MD5");
                if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(digest(body)))) {
                    s3Error(ex, 400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
                    return;
                }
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
                ex.getResponseHeaders().set("Last-Modified",
                        DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.now().atOffset(ZoneOffset.UTC)));
                String type = key.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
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
