package com.pridalor.nm.model.message;

import java.util.UUID;

/**
 * Makes the "Id" of a request envelope. Every call yields a new id, so each message the builders
 * create can be told apart in server logs and replies.
 */
public class MessageWrapper {

    public MessageWrapper() {
    }

    public String create() {
        return UUID.randomUUID().toString();
    }
}
