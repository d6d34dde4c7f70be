package com.norvaren.chrisenck.emsapp;

import android.provider.Settings;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class EMSCityIncidentDataNetworkController {


    private static EMSCityIncidentDataNetworkController _cityDataNetworkController = null;


   private static ArrayList<EMSIncident> incidentList = null;
    static final String serverIP = NetworkRequestor.serverIP;
    private static String cityURL = "http://" + serverIP + ":9000/";
    static final String androidID = Settings.Secure.getString(MainActivity.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);


    public EMSCityIncidentDataNetworkController() {


    }

    /**
     * Get the singleton data network instance.
     */
    public static EMSCityIncidentDataNetworkController getInstance() {


        if (_cityDataNetworkController == null) {
            _cityDataNetworkController = new EMSCityIncidentDataNetworkController();
        }

        Log.d("NetController - ", "city Data network controller instance created");

        return _cityDataNetworkController;
    }


    // a failed request gives null, not the incidents of an earlier city
    public static ArrayList<EMSIncident> getCityIncidents(String cityName) {


        InputStream input = null;
        incidentList = null;
        try {

            URL url = new URL(cityURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();


            // add timer feature
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");


            // set version number header
            conn.setRequestProperty("version", "1.0");

            // set city id header
            conn.setRequestProperty("cityID", cityName);

            // set request header
            conn.setRequestProperty("request", "cityIncidents");

            conn.setRequestProperty("deviceID", androidID);

            // add http
            conn.setDoInput(true);

            // Starts the query
            conn.connect();
            int response = conn.getResponseCode();

            // take response and read in a stream
            input = conn.getInputStream();
            Log.d("EMS Server - ", "The response is: " + response);


            // transfer input stream to incident objects
            EMSIncidentResponseToJSONTransformer ut = new EMSIncidentResponseToJSONTransformer();

            try {


                // assign input stream to incident list
                incidentList = ut.readJsonStream(input);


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

        return incidentList;
    }
}
