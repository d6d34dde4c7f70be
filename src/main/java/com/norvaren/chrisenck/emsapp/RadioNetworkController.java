package com.norvaren.chrisenck.emsapp;

import android.provider.Settings;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

//Clientside http networking calls
//fetches the list of city radio streams

public class RadioNetworkController {
    static final String serverIP = NetworkRequestor.serverIP;
    private static String cityURL = "http://" + serverIP + ":9004/";

    private static ArrayList <RadioStation> radioList = null;
    static final String androidID = Settings.Secure.getString(MainActivity.getInstance().getApplicationContext().getContentResolver(),
            Settings.Secure.ANDROID_ID);
    private static RadioNetworkController _radioNetworkController = null;

    public static RadioNetworkController getInstance(){
        if(_radioNetworkController == null) _radioNetworkController = new RadioNetworkController();
        Log.d("NetController - ", "city Data network controller instance created");
        return _radioNetworkController;
    }

    //raw calls to the server
    //timeouts: 15 sec to connect, 10 sec to read
    //a failed request gives null, not the list of an earlier call
    public static ArrayList<RadioStation> getRadioStations(String cityName){
        InputStream input = null;
        radioList = null;

        try {

            URL url = new URL(cityURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 );
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("version", "1.0");
            conn.setRequestProperty("cityID", cityName);
            conn.setRequestProperty("request", "getRadioL");
            conn.setRequestProperty("deviceID", androidID);

            // Starts the query
            conn.setDoInput(true);
            conn.connect();
            int response = conn.getResponseCode();
            input = conn.getInputStream();

            Log.d("EMS Server - ", "The response is: " + response);
            // Parse the InputStream into radio stations
            RadioStationJSONTransformer ut = new RadioStationJSONTransformer();
            try {
                radioList = ut.readJsonStream(input);
            } catch (Exception e) {
                Log.d("User Settings - ", e.toString());
            }
        }catch(Exception e){
            Log.d("EMS Server - ", e.toString());
        }
        finally {
            // Makes sure that the InputStream is closed after the app is
            // finished using it.
            if (input != null) {
                try {
                    input.close();
                }catch(Exception e){}
            }
        }
        return radioList;
    }
}
