/*
 * Turns the server's user-settings JSON into a UserSettings object. Text arrives either as an
 * InputStream, which readIt drains into a String and readJsonStream trims after the final closing
 * brace, or as a ready String. Both paths hand a JsonReader and the same text to decodeJSON.
 * decodeJSON first parses the text with JSONObject only to learn menuCount, then walks the
 * JsonReader key by key, filling the settings fields and building one MenuOptions per array entry.
 */
package com.norvaren.chrisenck.emsapp;

import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

public class UserResponseToJSONTransformer {

    String results = "Not Set Yet ";
    String androidID = "android_id";

    private static String menuOptions = "options";

    private static String lastViewedCity = "lastcityviewed";

    public UserSettings readJsonStream(InputStream in) throws IOException {

        // The whole stream is read in 10-character chunks before any parsing starts.
        String re = readIt(in, 10);
        Log.d("Reader ", " Results = " + re);
        // last points just past the final '}', so for text like {...} followed by a newline the
        // newline falls into res[1]; with no '}' at all, lastIndexOf gives -1, last is 0 and
        // res[0] is empty.
        int last = re.lastIndexOf("}") + 1;

        String res[] = new String[2];

        res[0] = re.substring(0, last);
        // res[1] holds anything read after the last '}'; only res[0] is parsed.
        res[1] = re.substring(last);


        Reader reader = new StringReader(res[0]);
        JsonReader jsonReader = new JsonReader(reader);
        Log.d("User settings ", "setting user settigns reader -- " + res[0]);
        try {
            // The reader and the raw text carry the same content: decodeJSON needs the text for
            // its JSONObject pass and the reader for field-by-field decoding, and the finally
            // closes the reader whether decoding returns or throws.
            return decodeJSON(jsonReader, res[0]);
        } finally {
            jsonReader.close();
        }
    }

    public UserSettings readJsonString(String re) throws IOException {

         Log.d("Reader ", " Results = " + "\n\n" + re);

        // A null input yields a UserSettings with its default values and a null options list,
        // without building a reader.
        if( re == null){
            return new UserSettings();
        }

        Reader reader = new StringReader(re);
        JsonReader jsonReader = new JsonReader(reader);
        Log.d("UserSettings", "setting user for reader -- " + re);
        try {
            return decodeJSON(jsonReader, re);
        } finally {
            jsonReader.close();
        }
    }

    public UserSettings decodeJSON(JsonReader jsonReader, String jString) throws IOException {



        JSONObject jsonObj = null;

        try {
            // If the text is not valid JSON, jsonObj stays null, the getInt call below throws, and
            // its catch leaves m at 0.
            jsonObj = new JSONObject(jString);
        }
        catch(Exception e){
            Log.d("User settings", "failed to make JSON object");

        }

        int m = 0;
        try {
            // menuCount is fetched up front so the options array can be walked with the right
            // count even when the menuCount key comes after options in the text.
            m = jsonObj.getInt(UserSettings.menuCount_jsonKey);

        }
        catch(Exception e){
            Log.d("User settings", "failed to get menu count");
        }

        Log.d("MENUCOUNT=", "" + m);

        ArrayList<MenuOptions> optionsList = new ArrayList<MenuOptions>();

        UserSettings user = new UserSettings();
        // Lenient mode lets the reader accept input that strict JSON rejects, such as unquoted
        // names or values.
        jsonReader.setLenient(true);

        jsonReader.beginObject();
        // The settings object is expected to hold exactly eight keys
        for(int i =0; i < 8;i++){
            String name = jsonReader.nextName();


            if (name.equals(UserSettings.appID_jsonKey)) {
                 user.appID = jsonReader.nextString();
            }
            else if (name.equals(UserSettings.lastCityViewed_jsonKey)) {
                     user.lastCityViewed = jsonReader.nextString();
            }
            else if (name.equals(UserSettings.bannedStatus_jsonKey)) {
                    user.bannedStatus = jsonReader.nextString();
            }
            else if (name.equals(UserSettings.blockedReportingStatus_jsonKey)) {
                     user.blockedReportingStatus = jsonReader.nextString();
            }
            else if (name.equals(UserSettings.notificationsPort_jsonKey)) {
                     user.notificationsPort = jsonReader.nextString();
            }
            else if (name.equals(UserSettings.silence_jsonKey)) {
                     user.silence = jsonReader.nextString();
            }
            else if(name.equals(UserSettings.menuCount_jsonKey)) {
                // A menuCount met in the stream replaces the earlier value, but only changes how
                // many options are read if it comes before the options array.
                m = jsonReader.nextInt();
            }
            else if(name.equals(UserSettings.options_jsonKey)){
                 jsonReader.beginArray();

                // Exactly m entries are read: with menuCount 3 the loop opens three objects, each
                // read as eight name/value pairs, before endArray is called.
                for(int j =0;j<m;j++){
                     jsonReader.beginObject();
                     MenuOptions mo = new MenuOptions();
                    for(int l =0;l<8;l++){
                         name = jsonReader.nextName();
                         if (name.equals(MenuOptions.longitude_key)) {
                             mo.longitude = jsonReader.nextString();
                         } else if (name.equals(MenuOptions.latitude_key)) {
                             mo.latitude = jsonReader.nextString();
                         } else if (name.equals(MenuOptions.notificationsEnabled_key)) {
                             mo.notificationsEnabled = jsonReader.nextString();
                         } else if (name.equals(MenuOptions.title_key)) {
                             mo.title = jsonReader.nextString();
                         } else if (name.equals(MenuOptions.serverIdentifier_key)) {
                             mo.serverIdentifier = jsonReader.nextString();
                         } else if (name.equals(MenuOptions.portNumber_key)) {
                             mo.portNumber = jsonReader.nextString();
                         } else if (name.equals(MenuOptions.sortOrder_Key)) {
                             mo.sortOrder = jsonReader.nextString();
                         } else if (name.equals(MenuOptions.websiteURL_key)) {
                             mo.websiteURL = jsonReader.nextString();
                         }

                    }
                    jsonReader.endObject();
                    Log.d("User settings ", mo.toString());
                    optionsList.add(mo);

                }
                jsonReader.endArray();

            }

        }
        jsonReader.endObject();

        // After a completed decode, options is a non-null list, empty when m is 0.
        user.options = optionsList;
        return user;
    }


    // Reads the stream in chunks until it ends
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        String results = new String();
        String tmp = "";
        int count;
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        Log.d("Reader", " Is about to read");

        // read returns up to len chars per call and -1 only at end of stream; each chunk is
        // appended in order, so a 25-char body may arrive as chunks of 10, 10 and 5.
        while ((count = reader.read(buffer)) != -1) {
            tmp = new String(buffer, 0, count);
            results = results + tmp;
        }

        return results;
    }


}
