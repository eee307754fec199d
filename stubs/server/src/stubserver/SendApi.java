// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

/** The send flow: invitations and address verification. */
final class SendApi implements Api {
    @Override
    public void register(StubServer s) {
    }
}
