/*
 * Sends header-encoded requests to the EMS server over one shared OkHttp client and hands the
 * results to MainActivity. Each public method starts from getDeviceRequest, which adds the version
 * and deviceID headers, then sets a port-specific URL and passes the request and a Callback to one
 * of the run* helpers. Each helper keeps one pending Call per request category and cancels it
 * before enqueueing the new one, so a new request replaces an unfinished one of the same category.
 * Callbacks run off the UI thread, and the ones that apply settings post that work with
 * runOnUiThread and skip it when there is no MainActivity.
 */
package com.norvaren.chrisenck.emsapp;

import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//sets up the methods for accessing the server
//maintains easy interface for MainActivity
//a single instance is shared across the application
public class NetworkRequestor {
    //current server ip and url strings
    //maintains pointers to current and active calls for incidents, user data, and radio

    //the system property emsapp.serverIP points the app at another server
    static final String serverIP = System.getProperty("emsapp.serverIP", "203.0.113.10");
    private static String menuURL = "http://" + serverIP + ":";
    /**
     * Created lazily by getInstance, and later calls return the same object.
     */
    private static NetworkRequestor networkRequestor = null;
    /**
     * One client serves every request, so all calls share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Pending incident call, which runIncidentRequest replaces and cancels.
     */
    private Call lastCall = null;
    /**
     * Shared by setNotificationStatus, sendUserReport and getUserSettingsWithPort, so starting any
     * one of them cancels a pending call from another. For example, a settings fetch issued right
     * after sendUserReport cancels the report if it has not completed.
     */
    private Call lastUserRequest = null;
    private Call lastUserPost = null;
    private Call lastSilenceCall = null;
    private Call lastRadioCall = null;


    //basic interface for interacting with server. Not fleshed out
    public void sendSilenceRequest(String val, String portNum) throws Exception {

        // Integer.parseInt runs outside any try, so a non-numeric port throws
        // NumberFormatException to the caller. A numeric one is normalised, so "09004" becomes
        // port 9004, and no trailing path is added.
        String userReportUrlString = "http://" + serverIP + ":" + Integer.parseInt(portNum);

        URL url;
        try {
            url = new URL(userReportUrlString);
        } catch (Exception e){
            Log.e("UserReportErr-", e.toString());
            // A malformed URL is logged and the method returns without sending anything.
            return;
        }

        // getDeviceRequest is also outside a try, so a missing MainActivity reaches the caller as
        // an exception.
        Request.Builder requestBuilder = getDeviceRequest();
        requestBuilder.addHeader("v", val);
        requestBuilder.addHeader("request", "silence-notification");

        requestBuilder.url(url);
        // Both callbacks are empty, so the reply is not used.
        runUserSilenceRequest(requestBuilder.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }


    //set notification status on the server
    //on respose make sure settings are current
    public void setNotificationStatus(String val, String cityName, String portNum) {
        // Parsed before the try, so a bad port propagates as NumberFormatException. Any later
        // error, including a missing MainActivity in getDeviceRequest, is caught and only logged
        // below.
        String userReportUrlString = "http://" + serverIP + ":" + Integer.parseInt(portNum);

        try {
            final URL url = new URL(userReportUrlString);

            Request.Builder requestBuilder = getDeviceRequest();
            requestBuilder.addHeader("Name", cityName);
            requestBuilder.addHeader("notifications", val);
            requestBuilder.addHeader("request", "city-notification");

            requestBuilder.url(url);
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MainActivity.getInstance();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    UserResponseToJSONTransformer ut = new UserResponseToJSONTransformer();
                    // body().string() reads the whole body and closes it, so it can be read only
                    // once. The server's settings reply is parsed and passed to setUserSettings.
                    final UserSettings userSet = ut.readJsonString(response.body().string());
                    final MainActivity mainActivity = MainActivity.getInstance();
                    if (mainActivity != null) {
                        // OkHttp calls onResponse on a worker thread, so the update is posted to
                        // the UI thread. With no activity, the parsed settings are dropped.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainActivity.setUserSettings(userSet);
                            }
                        });
                    }

                }
            };

            // Uses the shared user-data slot, so any pending settings fetch or report is
            // cancelled.
            runUserDataRequest(requestBuilder.build(), callback);

        } catch (Exception e) {
            Log.d("NetworkRequestor - ", e.toString());
        }
    }



    /**
     * Sends free text in the message header to fixed port 9002 with authid userpost.
     */
    public void sendUserReport(String userMessage) {
        String userReportUrlString = "http://" + serverIP + ":9002/";

        try {
            URL url = new URL(userReportUrlString);


            Request.Builder requestBuilder = getDeviceRequest();
            requestBuilder.addHeader("message", userMessage);
            requestBuilder.addHeader("request", "general");
            requestBuilder.addHeader("authid", "userpost");

            requestBuilder.url(url);
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MainActivity.getInstance();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Closing the response returns the connection to the client's pool, even
                    // though the body is unused.
                    response.close();
                }
            };

            runUserDataRequest(requestBuilder.build(), callback);

        } catch (Exception e) {
            Log.d("NetworkRequestor - ", e.toString());
        }
    }


    /**
     * Fetches this device's menu settings. MyGcmListenerService calls it with port "9000" when a
     * personal push has forceRefresh "y".
     */
    public void getUserSettingsWithPort(String port){

        try {
            URL url = new URL(menuURL + port + "/");


            Request.Builder requestBuilder = getDeviceRequest();
            requestBuilder.addHeader("request", "menu");
            requestBuilder.url(url);
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MainActivity.getInstance();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    UserResponseToJSONTransformer ut = new UserResponseToJSONTransformer();
                    final UserSettings userSet = ut.readJsonString(response.body().string());
                    final MainActivity mainActivity = MainActivity.getInstance();
                    if(mainActivity != null){
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainActivity.setUserSettings(userSet);
                                // stopRefresh runs in the same UI task after setUserSettings, so
                                // it happens only once a successful reply has been parsed.
                                mainActivity.stopRefresh();
                            }
                        });
                    }

                }
            };

            runUserDataRequest(requestBuilder.build(), callback);

        } catch (Exception e) {
            Log.d("NetworkRequestor - ", e.toString());
        }
    }


    /**
     * Requests the incidents for one city, named in the cityID header, on the given port with no
     * trailing slash.
     */
    public void getCityIncidentsWithPort(String cityName, String port){
        try {
            URL url = new URL(menuURL + port);

            Request.Builder requestBuilder = getDeviceRequest();
            requestBuilder.addHeader("cityID", cityName);
            requestBuilder.addHeader("request", "cityIncidents");
            requestBuilder.url(url);

            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MainActivity.getInstance();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d("CityIncident", response.body().toString());
                    EMSIncidentResponseToJSONTransformer ut = new EMSIncidentResponseToJSONTransformer();
                    // The body is read once here, and the resulting list goes to the activity only
                    // if one exists.
                    final ArrayList<EMSIncident> incidentArrayList = ut.readJsonString(response.body().string());

                    final MainActivity mainActivity = MainActivity.getInstance();
                    if(mainActivity != null){
                        mainActivity.plotIncidentPoints(incidentArrayList);
                        mainActivity.refreshDrawer();
                    }
                }
            };
            //the callback runs on a background thread
            runIncidentRequest(requestBuilder.build(), callback);

        } catch (Exception e) {
            Log.d("NetworkRequestor - ", e.toString());
        }
    }

    //singleton design pattern
    public static NetworkRequestor getInstance(){
        // Created on the first call, and every later call returns the same object, so the
        // pending-call slots are shared app-wide.
        if(networkRequestor == null) networkRequestor = new NetworkRequestor();
        Log.d("NetworkRequestor - ", "Network Requestor instance created");
        return networkRequestor;
    }

    //generate request builder from communication prototype
    //for all calls on the same server generate the unique device ID and version header
    private Request.Builder getDeviceRequest(){
        // Needs MainActivity.getInstance() to be non-null whenever any request is built, because
        // its context supplies the content resolver for ANDROID_ID.
        String androidID = Settings.Secure.getString(MainActivity.getInstance().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Every request carries these headers, and all of them get the same tag "last", so the tag
        // does not tell requests apart.
        Request.Builder requestB = new Request.Builder().addHeader("version", "1.0").addHeader("deviceID", androidID).tag("last");
        return requestB;
    }

    //supporting private calls for types of calls
    //each cancels the previous call of its type and enqueues the new one; its callback gets the
    //response, so none is returned
    private Response runUserDataRequest(Request request, Callback callback) throws Exception{
        // Cancelling a call that is still running makes OkHttp deliver it to its own onFailure,
        // and the callers here do nothing with that.
        if(lastUserRequest != null) lastUserRequest.cancel();
        // The new call is stored before enqueue so the next request of this type can cancel it.
        lastUserRequest = client.newCall(request);
        lastUserRequest.enqueue(callback);
        return null;
    }
    private Response runUserPostRequest(Request request, Callback callback) throws Exception{
        if(lastUserPost != null) lastUserPost.cancel();
        lastUserPost = client.newCall(request);
        lastUserPost.enqueue(callback);
        return null;
    }
    /**
     * Used only by getCityIncidentsWithPort, so a newer city request cancels an older one that is
     * still pending.
     */
    private Response runIncidentRequest(Request request, Callback callback) throws Exception{
        if(lastCall != null) lastCall.cancel();
        lastCall = client.newCall(request);
        lastCall.enqueue(callback);
        return null;
    }

    //THIS IS NOT USED HERE ONLY JUST FOR REFERENCE
    private Response runRadioRequest(Request request, Callback callback) throws Exception{
        if(lastRadioCall != null) lastRadioCall.cancel();
        lastRadioCall = client.newCall(request);
        lastRadioCall.enqueue(callback);
        return null;
    }

    /**
     * Used only by sendSilenceRequest.
     */
    private Response runUserSilenceRequest(Request request, Callback callback) throws Exception{
        if(lastSilenceCall != null) lastSilenceCall.cancel();
        lastSilenceCall = client.newCall(request);
        lastSilenceCall.enqueue(callback);
        return null;
    }
}
