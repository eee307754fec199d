package com.pridalor.nm.model;

/**
 * A custom invitation text: the SMS text and the e-mail subject and body.
 */
public class CustomMsg {

    public String textMsg;

    public String emailSubject;

    public String emailContent;
}
