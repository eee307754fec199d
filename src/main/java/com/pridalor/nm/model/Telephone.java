package com.pridalor.nm.model;

/**
 * Phone number of an address-book contact with its type label (mobile, home ...).
 */
public class Telephone {

    public String description;

    public String number;
}
