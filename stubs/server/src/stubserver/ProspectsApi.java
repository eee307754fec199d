// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

/** Prospects: members, histories, reminders. */
final class ProspectsApi implements Api {
    @Override
    public void register(StubServer s) {
    }
}
