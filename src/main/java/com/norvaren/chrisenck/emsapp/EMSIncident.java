/*
 * Holds one incident's fields together with the short JSON keys the server uses for them.
 * getStringFromSelf writes the incident back out as single-quoted JSON text, using the same nine
 * keys that EMSIncidentResponseToJSONTransformer.decodeJSON reads in lenient mode. Coordinates
 * travel as one array under "lcc", with longitude first.
 */
package com.norvaren.chrisenck.emsapp;

/**
 * <p>
 * This class includes all the json tags that are sent along with the
 * data object that is stored and used for the EMS incident information.
 */
public class EMSIncident {

    // variables used in custom JSON object
    static String timeStamp_jsonKey = "ts";
    static String incidentActivityState_jsonKey = "ia";
    static String incidentNum_jsonKey = "in";
    static String locationAddress_jsonKey = "la";
    static String locationCity_jsonKey = "lc";
    static String locationCoordinates_jsonKey = "lcc";
    static String latitude_jsonKey = "la";
    static String longitude_jsonKey = "lo";
    static String type_jsonKey = "ty";
    static String typeTitle_jsonKey = "tt";
    static String responders_jsonKey = "r";


    // variables associated with keys in JSON
    String timeStamp = "";
    String incidentActivityState = "";
    String incidentNum = "";
    String locationAddress = "";
    String locationCity = "";
    /**
     * Filled from the "lcc" array, not from the latitude and longitude keys.
     */
    float latitude, longitude;
    String type = "";
    String typeTitle = "";
    String responders = "";


    /**
     * Builds the text by hand in key order ts, ia, in, la, lc, lcc, ty, tt, r; apostrophes in
     * address, city and typeTitle are backslash-escaped, e.g. address O'Neil St becomes
     * 'la':'O\'Neil St', and coordinates are written as [longitude,latitude] in Java float text.
     */
    public String getStringFromSelf() {
        String selfRef = "{";
        selfRef = selfRef + "'" + timeStamp_jsonKey + "':'" + timeStamp + "',";
        selfRef = selfRef + "'" + incidentActivityState_jsonKey + "':'" + incidentActivityState + "',";
        selfRef = selfRef + "'" + incidentNum_jsonKey + "':'" + incidentNum + "',";
        selfRef = selfRef + "'" + locationAddress_jsonKey + "':'" + locationAddress.replace("'", "\\'") + "',";
        selfRef = selfRef + "'" + locationCity_jsonKey + "':'" + locationCity.replace("'", "\\'") + "',";
        selfRef = selfRef + "'" + locationCoordinates_jsonKey + "':[";
        selfRef = selfRef + longitude;
        selfRef = selfRef + ",";
        selfRef = selfRef + latitude;
        selfRef = selfRef + "],";
        selfRef = selfRef + "'" + type_jsonKey + "':'" + type + "',";
        selfRef = selfRef + "'" + typeTitle_jsonKey + "':'" + typeTitle.replace("'", "\\'") + "',";
        selfRef = selfRef + "'" + responders_jsonKey + "':'" + responders + "'";
        selfRef = selfRef + "}";
        return selfRef;
    }
}
