package com.pridalor.nm.model;

import java.io.Serializable;

/**
 * A String that can sit in the maps put into a Bundle with putSerializable.
 */
public class StringSerializable implements Serializable {

    private static final long serialVersionUID = 1L;

    public String str;

    public StringSerializable(String str) {
        this.str = str;
    }

    /** The wrapped text: the screens read map keys and values back with toString(). */
    @Override
    public String toString() {
        return str;
    }
}
