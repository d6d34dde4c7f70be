package com.norvaren.chrisenck.emsapp;

import android.provider.Settings;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EMSUserSettingsNetworkController {


    private static EMSUserSettingsNetworkController _userSettingsNetworkController = null;
    private static UserSettings _userSettings = null;
    static final String serverIP = NetworkRequestor.serverIP;
    static final String androidID = Settings.Secure.getString(MainActivity.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    private static String menuURL = "http://" + serverIP + ":";


    public EMSUserSettingsNetworkController() {


    }

    /**
     * Get the singleton data network instance.
     */
    public static EMSUserSettingsNetworkController getInstance() {


        if (_userSettingsNetworkController == null) {
            _userSettingsNetworkController = new EMSUserSettingsNetworkController();
        }

        Log.d("NetController - ", "user settigns instance created");

        return _userSettingsNetworkController;
    }


    // a failed request gives null, not the settings of an earlier call
    public static UserSettings getUserSettingsWithPort(String port) {


        InputStream input = null;
        _userSettings = null;
        try {

            URL url = new URL(menuURL + port + "/");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();


            // add timer feature
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");


            // set version number header
            conn.setRequestProperty("version", "1.0");

            // set request header
            conn.setRequestProperty("request", "menu");

            conn.setRequestProperty("deviceID", androidID);

            // add http
            conn.setDoInput(true);

            // Starts the query
            conn.connect();
            int response = conn.getResponseCode();

            // take response and read in a stream
            input = conn.getInputStream();
            Log.d("EMS Server - ", "The response is: " + response);


            // transfer input stream to user settings object
            UserResponseToJSONTransformer ut = new UserResponseToJSONTransformer();

            try {


                // assign input stream to user settings object
                _userSettings = ut.readJsonStream(input);


            } catch (Exception e) {


                Log.d("User Settings - ", e.toString());
            }


        } catch (Exception e) {


            Log.d("EMS Server - ", e.toString());
        } finally {


            if (input != null) {

                try {

                    input.close();
                } catch (Exception e) {
                }
            }
        }

        return _userSettings;
    }


}
