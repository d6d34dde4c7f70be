package com.norvaren.chrisenck.emsapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.JsonReader;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

//MyGcmListenerService extends GcmListenerService
//GcmIDListeners respond to notifications

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    //override onMessageReceived for notifications
    //incoming notifications are identified by a message request
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String request = data.getString("rq");
        String message = data.getString("mg");
        String title = data.getString("ti");
        String forceRefresh = data.getString("fr");

        Log.d(TAG, "request: " + request);
        Log.d(TAG, "Message: " + message);
        if (request.equals("upda")) {
            String cityID = data.getString("cid");
            String incidentString = data.getString("ni");
            Log.e("MessageReceived", data.getString("data") + "  cid= " + cityID);
            handleUpdateNotifications(message, cityID, title, incidentString, forceRefresh);
        } else if (request.equals("prsl")) {
            handlePersonalNotification(message, title, forceRefresh);
        }

    }

    //handle notifications that are for direct messages or app information
    //assume new menu information if forceRefresh is yes
    private void handlePersonalNotification(String message, String title, String forceRefresh) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //Sets Notification Contents from push
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.alert_icon_med)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //get main activity reference and if active - refresh the menu settings
        //only do any refreshes if forceRefresh is yes
        MainActivity ma = MainActivity.getInstance();
        if(ma != null){
            if(forceRefresh.equals("y")) {
                Log.d("Refreshing", "MA refresh city");
                NetworkRequestor.getInstance().getUserSettingsWithPort("9000");
            }
        }

        notificationManager.notify(message.hashCode(), notificationBuilder.build());
    }

    //Handle incoming notification
    //push message extras include the city and the ids for the new incidents
    private void handleUpdateNotifications(String message, String cityID, String title, String incidentListString, String forceRefresh) {
        ArrayList<String> incidentList = new ArrayList<>();
        //get list of incidents
        JsonReader reader = new JsonReader(new StringReader(incidentListString));
        reader.setLenient(true);
        try {
            //iterate and add each string
            reader.beginArray();
            while (reader.hasNext()) {
                incidentList.add(reader.nextString());
            }
            reader.endArray();
        } catch (IOException ex) {
            Log.d("Io Ex", ex.toString());
        }
        sendIncidentNotification(message, cityID, incidentList, forceRefresh);

    }

    //send incident notifications as a number of new reports
    //can force refresh the city
    private void sendIncidentNotification(String title, String cityID, ArrayList<String> newIncidents, String forceRefresh) {

        //handle clicks on the notification and pass the city to MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cityID", cityID);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, cityID.hashCode(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        //construct notification string
        //include the number of added reports
        String text = "Has " + newIncidents.size() + " New Report";
        if (newIncidents.size() > 1) {
            text += "s";
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //Sets Notification Contents from push
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ems_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //get main activity reference and if active - refresh the city
        MainActivity ma = MainActivity.getInstance();
        if (ma != null) {
            if (forceRefresh.equals("y")) {
                ma.refreshCurrentCity();
            }
        }

        //if MA isnt null - create a toast and force a reset of the incidents
        if (ma != null) {
            ma.newIncidentIDs = newIncidents;
            String textm = title + " Has " + newIncidents.size() + " New Report";
            if (newIncidents.size() > 1) {
                textm += "s";
            }
            ma.makeToast(textm);
        }
        notificationManager.notify(title.hashCode(), notificationBuilder.build());
    }
}
