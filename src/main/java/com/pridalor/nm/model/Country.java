package com.pridalor.nm.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Lookups in the country table of the country request:
 * {"US":{"Name":"United States","States":{"TX":"Texas",...}},...}, keyed by country abbreviation,
 * each with its name and its states keyed by state abbreviation. A lookup that finds nothing, or
 * runs on a null or malformed table, gives "", no country names, or only the blank state entry.
 */
public class Country {

    /** The first entry of every state list: no state. */
    public static final String NO_STATE = " ";

    /**
     * Country names sorted alphabetically, except that the default country comes first.
     */
    public static ArrayList<String> getCountryNameStrings(JSONObject countries, String defaultCountryAbbr) {
        ArrayList<String> names = new ArrayList<>();
        try {
            String defaultName = getCountryNameFromAbbr(defaultCountryAbbr, countries);
            Iterator<String> keys = countries.keys();
            while (keys.hasNext()) {
                String name = countries.getJSONObject(keys.next()).getString("Name");
                if (!name.equals(defaultName)) {
                    names.add(name);
                }
            }
            Collections.sort(names);
            if (!defaultName.isEmpty()) {
                names.add(0, defaultName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    public static String getCountryAbbrFromName(String name, JSONObject countries) {
        try {
            Iterator<String> keys = countries.keys();
            while (keys.hasNext()) {
                String abbr = keys.next();
                if (countries.getJSONObject(abbr).getString("Name").equals(name)) {
                    return abbr;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCountryNameFromAbbr(String abbr, JSONObject countries) {
        try {
            if (abbr != null && countries.has(abbr)) {
                return countries.getJSONObject(abbr).getString("Name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A blank entry (" ", no state) followed by the state names of a country, sorted
     * alphabetically. The blank is what a new event starts with; the state picker drops it.
     */
    public static ArrayList<String> getStateNameStrings(String countryAbbr, JSONObject countries) {
        ArrayList<String> names = new ArrayList<>();
        try {
            JSONObject states = countryAbbr != null && countries.has(countryAbbr)
                    ? countries.getJSONObject(countryAbbr).optJSONObject("States") : null;
            if (states != null) {
                Iterator<String> keys = states.keys();
                while (keys.hasNext()) {
                    names.add(states.getString(keys.next()));
                }
                Collections.sort(names);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        names.add(0, NO_STATE);
        return names;
    }

    /**
     * The abbreviation of a state of the country; the blank entry stays blank (NO_STATE).
     */
    public static String getStateAbbrFromName(String countryAbbr, String stateName, JSONObject countries) {
        if (NO_STATE.equals(stateName)) {
            return NO_STATE;
        }
        try {
            JSONObject states = countryAbbr != null && countries.has(countryAbbr)
                    ? countries.getJSONObject(countryAbbr).optJSONObject("States") : null;
            if (states != null) {
                Iterator<String> keys = states.keys();
                while (keys.hasNext()) {
                    String abbr = keys.next();
                    if (states.getString(abbr).equals(stateName)) {
                        return abbr;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
