/*
 * Holds one user's settings as plain strings plus their list of menu options, along with the
 * static key names that the JSON decoder matches against. getStringFromSelf turns the object back
 * into a brace-and-colon string using those same keys.
 */
package com.norvaren.chrisenck.emsapp;

import java.util.ArrayList;

public class UserSettings {

    static String lastCityViewed_jsonKey = "lastCityViewed";
    static String appID_jsonKey = "userID";
    static String silence_jsonKey = "silence";
    static String bannedStatus_jsonKey = "bannedStatus";
    static String blockedReportingStatus_jsonKey = "blockedReportingStatus";
    static String notificationsPort_jsonKey = "notificationsPort";
    static String menuCount_jsonKey = "menuCount";
    static String options_jsonKey = "options";

    String lastCityViewed = "";
    String appID = "";
    /**
     * silence defaults to "f", unlike the other string fields, which start empty.
     */
    String silence = "f";
    String bannedStatus = "";
    String blockedReportingStatus = "";
    String notificationsPort = "";
    /**
     * Stays null until a decoder assigns a list, and getStringFromSelf needs it to be non-null.
     */
    ArrayList<MenuOptions> options = null;

    /**
     * Builds a key:value string of these settings and their menu options,
     * laid out like the settings JSON (values are not quoted).
     */

    public String getStringFromSelf(){


        String selfRef = "{";
        selfRef += lastCityViewed_jsonKey + ":"+lastCityViewed+",";
        selfRef += appID_jsonKey + ":"+ appID +",";
        selfRef += silence_jsonKey + ":"+ silence +",";
        selfRef += bannedStatus_jsonKey + ":"+ bannedStatus +",";
        selfRef += blockedReportingStatus_jsonKey + ":"+ blockedReportingStatus +",";
        selfRef += notificationsPort_jsonKey + ":"+ notificationsPort +",";
        // menuCount is written from the list size, so it matches the number of options written
        // below.
        selfRef += menuCount_jsonKey + ":"+ options.size()+",";
        selfRef += options_jsonKey + ":[";
        for( MenuOptions option : options){
            selfRef += (option.getStringFromSelf());

            // The comma is skipped only for the object that is the list's last element, so options
            // a, b and c come out as [a,b,c].
            if(!(option == options.get(options.size() - 1))){
                selfRef+=(",");
            }

        }
        selfRef +="]";
        selfRef +="}";


        return selfRef;
    }



}
