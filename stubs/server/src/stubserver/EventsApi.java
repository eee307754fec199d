// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

/** Events: list, create, modify, attend, delete, invite. */
final class EventsApi implements Api {
    @Override
    public void register(StubServer s) {
    }
}
