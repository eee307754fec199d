package com.pridalor.nm.model;

/**
 * E-mail address of an address-book contact with its type label (home, work ...).
 */
public class Email {

    public String type;

    public String address;
}
