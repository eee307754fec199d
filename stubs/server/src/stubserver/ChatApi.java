// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

/** Chat member lists by rank and group members. */
final class ChatApi implements Api {
    @Override
    public void register(StubServer s) {
    }
}
