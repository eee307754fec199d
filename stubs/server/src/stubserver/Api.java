// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

/**
 * One area of the protocol (session, alerts, home cards, ...). An area registers a handler per
 * request type it answers; StubServer lists every area once.
 */
public interface Api {
    void register(StubServer s);
}
