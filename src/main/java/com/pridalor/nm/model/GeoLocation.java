package com.pridalor.nm.model;

/**
 * Holder of the device's current location (Globals.currentLocation); nothing fills it yet.
 */
public class GeoLocation {
}
