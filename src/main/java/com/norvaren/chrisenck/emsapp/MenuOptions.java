/*
 * Holds a menu entry's settings as strings and writes them out as a single-quoted, brace-wrapped
 * text form, keyed by the short static codes. getStringFromSelf always emits all eight keys in the
 * same fixed order, with empty strings for unset fields.
 */
package com.norvaren.chrisenck.emsapp;

public class MenuOptions {

    String title = "";
    String websiteURL = "";
    String serverIdentifier = "";
    String notificationsEnabled = "";
    String latitude = "";
    String longitude = "";
    String portNumber = "";
    String sortOrder = "";

    /**
     * These keys are static and not final, so a change to one of them alters the output of every
     * instance.
     */
    static String title_key = "ti";
    static String websiteURL_key = "ur";
    static String serverIdentifier_key = "si";
    static String notificationsEnabled_key = "ne";
    static String latitude_key = "la";
    static String longitude_key = "lo";
    static String portNumber_key = "pn";
    static String sortOrder_Key = "so";


    /**
     * Builds a single-quoted, JSON-like string, escaping apostrophes in the title and website,
     * e.g. title "A" and the rest empty gives {'ti':'A','ur':'',...,'so':''}.
     */
    public String getStringFromSelf(){
        String selfRef = "{";

        selfRef = selfRef + "'" + title_key + "':'" + title.replace("'", "\\'") + "',";
        selfRef = selfRef + "'" + websiteURL_key + "':'" + websiteURL.replace("'", "\\'") + "',";
        // This and the later fields are inserted without escaping.
        selfRef = selfRef + "'" + serverIdentifier_key + "':'" + serverIdentifier + "',";
        selfRef = selfRef + "'" + notificationsEnabled_key + "':'" + notificationsEnabled + "',";
        selfRef = selfRef + "'" + latitude_key + "':'" + latitude + "',";
        selfRef = selfRef + "'" + longitude_key + "':'" + longitude + "',";
        selfRef = selfRef + "'" + portNumber_key + "':'" + portNumber + "',";
        selfRef = selfRef + "'" + sortOrder_Key + "':'" + sortOrder + "'";
        // The last entry above has no trailing comma, so the closing brace follows its quote
        // directly.
        selfRef = selfRef + "}";

        return selfRef;
    }
}
