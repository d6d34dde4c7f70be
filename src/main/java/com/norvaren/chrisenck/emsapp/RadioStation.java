/*
 * Holds one radio stream's city, type, title and URL, each defaulting to an empty string. It can
 * render itself as single-quoted JSON-like text using the same short keys that
 * RadioStationJSONTransformer.decodeJSON reads in lenient mode.
 */
package com.norvaren.chrisenck.emsapp;

public class RadioStation {

    static String city_jsonKey = "c";
    static String type_jsonKey = "ty";
    static String title_jsonKey = "tt";
    static String url_jsonKey = "u";

    String city = "";
    String type = "";
    String title = "";
    String url = "";

    public RadioStation(){
    }

    public RadioStation(String city, String type, String title, String url){
        this.city = city;
        this.title = title;
        this.type = type;
        this.url = url;
    }

    //Traverses object and creates JSON-type String; apostrophes in the title and url are escaped
    public String getStringFromSelf(){
        String selfRef = "{";
        selfRef += "'"+ type_jsonKey + "':'" + type + "',";
        selfRef += "'"+ city_jsonKey + "':'" + city + "',";
        // Example: the title Bob's is written as 'tt':'Bob\'s', while type and city are written as
        // given.
        selfRef += "'"+ url_jsonKey + "':'" + url.replace("'", "\\'") + "',";
        selfRef += "'"+ title_jsonKey + "':'" + title.replace("'", "\\'") + "'";
        selfRef += "}";
        return selfRef;
    }

}
