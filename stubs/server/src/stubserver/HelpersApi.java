// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

/** Three-way-call helpers. */
final class HelpersApi implements Api {
    @Override
    public void register(StubServer s) {
    }
}
