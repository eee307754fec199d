// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

/** Media library, templates, selfie videos and the S3 stand-in. */
final class MediaApi implements Api {
    @Override
    public void register(StubServer s) {
    }
}
