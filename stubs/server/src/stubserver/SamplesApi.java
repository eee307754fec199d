// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

/** Samples: catalogue, sends, cancels. */
final class SamplesApi implements Api {
    @Override
    public void register(StubServer s) {
    }
}
