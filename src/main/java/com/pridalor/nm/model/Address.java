package com.pridalor.nm.model;

/**
 * Postal address of an address-book contact; any part may be null.
 */
public class Address {

    public String type;

    public String description;

    public String street;

    public String street2;

    public String city;

    public String state;

    public String zipCode;

    public String country;
}
