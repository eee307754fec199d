package com.pridalor.nm.model;

import java.util.ArrayList;

/**
 * Contact picked from the address book, with all its phone numbers, e-mail addresses and postal
 * addresses.
 */
public class Person {

    private final String firstName;

    private final String lastName;

    public ArrayList<Telephone> telephones = new ArrayList<>();

    public ArrayList<Email> emails = new ArrayList<>();

    public ArrayList<Address> addresses = new ArrayList<>();

    public Person(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
