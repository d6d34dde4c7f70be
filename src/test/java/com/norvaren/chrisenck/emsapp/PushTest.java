/*
 * Each test builds a push as the messaging service would deliver it, runs the app's listener
 * service on it through push, and then checks both the notification it posted and how the open
 * activity reacts. push takes its extras as key and value pairs and builds a new service for every
 * call. Update pushes carry a city id and a JSON array of new incident numbers; personal pushes
 * carry a title and a message.
 */
package com.norvaren.chrisenck.emsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

//Jobs: a push of new incidents, a personal push, opening a city from its notification
public class PushTest extends AppTestCase {

    @Test
    public void newIncidentsAreNotifiedAndMarkedOnTheRefreshedMap() throws Exception {
        chooseCity("riverton");
        final Marker before = activity.map.getMarkers().get(0);
        Notification notification = push("rq", "upda", "mg", "Riverton", "cid", "riverton", "ni", "[\"F1001\",\"M3003\"]", "fr", "y");
        assertEquals("Riverton", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The count in the text is the number of ids in ni, here two, which takes the plural.
        assertEquals("Has 2 New Reports", text(notification));

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any redraw replaces the marker objects, so a different first marker shows the
                // map was refreshed after the push.
                return activity.map.getMarkers().get(0) != before;
            }
        });
        for (Marker marker : activity.map.getMarkers()) {
            boolean isNew = marker.getSnippet().equals("#F1001") || marker.getSnippet().equals("#M3003");
            // Markers whose snippet is # plus a pushed incident number are drawn opaque, and every
            // other marker at 0.6 alpha.
            assertEquals(isNew ? 1f : 0.6f, marker.getAlpha(), 0f);
        }
    }

    @Test
    public void aPersonalMessageIsNotifiedAndFetchesTheSettingsAgain() throws Exception {
        final String silence = activity.userSet.silence.equals("t") ? "f" : "t";
        // The setting is changed on the server so that only a fresh fetch, set off by the personal
        // push, can bring it into the app; it is put back at the end.
        ask(9001, "request", "silence-notification", "v", silence);
        Notification notification = push("rq", "prsl", "ti", "From the team", "mg", "New cities soon", "fr", "y");
        assertEquals("From the team", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New cities soon", text(notification));

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.userSet.silence.equals(silence);
            }
        });
        ask(9001, "request", "silence-notification", "v", silence.equals("t") ? "f" : "t");
    }

    @Test
    public void aNotificationOpensItsCityWhetherTheAppStartsOrIsOpen() throws Exception {
        Notification notification = push("rq", "upda", "mg", "Hillcrest", "cid", "hillcrest", "ni", "[\"P7007\"]", "fr", "n");
        // The notification's intent starts a new activity, which must open on the pushed city.
        MainActivity started = launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("hillcrest", started.currentCity);

        notification = push("rq", "upda", "mg", "Lakeside", "cid", "lakeside", "ni", "[\"F5005\"]", "fr", "n");
        // The same kind of intent, delivered to the activity already running, must switch it to
        // the new city and its title.
        started.onNewIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("lakeside", started.currentCity);
        assertEquals("Lakeside", ((Toolbar) started.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void theReportCountIsWrittenInTheSingularOrPlural() throws Exception {
        assertEquals("Has 1 New Report", text(push("rq", "upda", "mg", "A", "cid", "riverton", "ni", "[\"F1001\"]", "fr", "n")));
        // Zero ids also take the singular; only the count of 2 in the first test shows the plural.
        assertEquals("Has 0 New Report", text(push("rq", "upda", "mg", "B", "cid", "riverton", "ni", "[]", "fr", "n")));
        assertEquals(0, activity.newIncidentIDs.size());
    }

    //delivers a push message to the app's listener service and returns what it posted last
    private static Notification push(String... extras) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "gcm");
        // Extras of odd length would read past the end of the array and throw.
        for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // With no notification posted, get(-1) throws and the test fails there.
        return posted.get(posted.size() - 1);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
