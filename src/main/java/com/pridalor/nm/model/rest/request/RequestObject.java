package com.pridalor.nm.model.rest.request;

import org.json.JSONObject;

/**
 * One API request: the builder's body, its message type (the same number as the body's
 * "Type") and an optional extra number. The extra is used by type 72, where it carries the
 * media grid id that the response is cached under; it is -1 when not given.
 */
public class RequestObject {

    private final JSONObject body;
    private final int messageType;
    private final int extra;

    public RequestObject(JSONObject body, int messageType) {
        this(body, messageType, -1);
    }

    public RequestObject(JSONObject body, int messageType, int extra) {
        this.body = body;
        this.messageType = messageType;
        this.extra = extra;
    }

    public JSONObject getBody() {
        return body;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getExtra() {
        return extra;
    }
}
