// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

import com.google.gson.JsonObject;

/**
 * Answers one request type. The returned object becomes the envelope's "Response"; an
 * ApiException becomes its "Error".
 */
public interface Handler {
    JsonObject handle(Call c) throws ApiException;
}
