/*
 * Base activity that starts Crashlytics through Fabric in onCreate and offers logging helpers that
 * are switched on and off by the debug flag. A subclass must call super.onCreate before logging,
 * so that Crashlytics is set up first. logUserAction and logEvent send a message to Crashlytics,
 * tagged with device details, and also write it to Logcat.
 */
package com.norvaren.chrisenck.emsapp;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

    class LoggingActivity extends AppCompatActivity{

    /**
     * When false, every method here except getDeviceData does nothing.
     */
    boolean debug = true;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
    }
    public void logUserAction(String act){
        if(debug) {
            try {
                // The tag is the device summary followed by a label, and the priority passed is 1.
                // If the call throws, the failure is written to Logcat and the message is still
                // logged below.
                Crashlytics.log(1, getDeviceData() + "CollegeRadio_UserAction: ", act);
            } catch (Exception ex) {
                logError("Crashlytics Failed, was it created? Error : " + ex.toString());
            }
            logError(act);
        }
    }
    public void logEvent(String act){
        if(debug) {
            try {
                Crashlytics.log(1, getDeviceData() + "CollegeRadio_MainActivity: ", act);
            } catch (Exception ex) {
                logError("Crashlytics Failed, was it created? Error : " + ex.toString());
            }
            logError(act);
        }
    }
    /**
     * Joins the os.version system property with Build.DEVICE, MODEL and PRODUCT into one "+ Label
     * : value" string.
     */
    private String getDeviceData(){
        String os = System.getProperty("os.version");
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        return "+ Operating System : " + os + " + Device : " + device + " + Model : " + model + "  + Product : " + product;
    }
    /**
     * Writes only a Logcat line through logError; the catch is reached only if that logging
     * throws.
     */
    public void makeToast(String message){
        try {
            logError("Made toast for : " + message);
        }catch (Exception e){
            logError("Failed to display toast");
        }
    }

    public void logError(String error){
        if(debug) {
            Log.d("Main Activity : ", error);
        }
    }


}
