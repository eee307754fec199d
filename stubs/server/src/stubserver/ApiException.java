// Stand-in for the app's backend: part of the local test server, not shipped with the app.
package stubserver;

/**
 * A refused request. StubServer answers it as {"Error":{"Code":code,"Text":text}}, which the
 * app's helper hands to onMsgFailure(Text).
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final int UNKNOWN_TYPE = 1;
    public static final int NO_SESSION = 2;
    public static final int REFUSED = 3;
    public static final int BAD_REQUEST = 4;
    public static final int SERVER_ERROR = 5;
    public static final int LOGIN_FAILED = 10;
    public static final int NOT_FOUND = 11;

    private final int code;

    public ApiException(int code, String text) {
        super(text);
        this.code = code;
    }

    /** A refused request (code REFUSED) with the text the user is shown. */
    public ApiException(String text) {
        this(REFUSED, text);
    }

    public int code() {
        return code;
    }
}
