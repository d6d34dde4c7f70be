/*
 * Each test starts from the app as AppTestCase opens it and drives it through the screen: the
 * opening city, a city chosen in the drawer, a pull to refresh and the log line a choice leaves.
 * Expected values come either from the server's settings, read fresh through serverSettings, or
 * from the fixed data known for cities such as Lakeside. The refresh test changes a setting on the
 * server and sets it back before its assertions, so the server is left as found for the tests that
 * follow.
 */
package com.norvaren.chrisenck.emsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

//Jobs: open the app, choose a city in the drawer, pull to refresh, usage logging
public class MainScreenTest extends AppTestCase {

    @Test
    public void openingShowsTheLastCityViewedWithItsIncidentsAndTheCityMenu() throws Exception {
        UserSettings server = serverSettings();
        // The city the server last recorded is the one the app must open with, and its menu option
        // supplies the expected title and coordinates.
        MenuOptions last = option(server, server.lastCityViewed);

        assertEquals(last.title, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(last.title, ((TextView) activity.findViewById(R.id.menu_title)).getText().toString());
        // one row a city, then Extras
        assertEquals(server.options.size() + 1, drawerList().getAdapter().getCount());
        assertEquals(server.lastCityViewed, activity.currentCity);
        // The option keeps its latitude as a string, so it is parsed before it is compared within
        // 1e-4 degrees.
        assertEquals(Float.parseFloat(last.latitude), activity.map.getCameraPosition().target.latitude, 1e-4);
    }

    @Test
    public void choosingACityShowsItsIncidentsTitleAndCamera() throws Exception {
        chooseCity("lakeside");

        assertEquals("Lakeside", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        CameraPosition camera = activity.map.getCameraPosition();
        assertEquals(41.8781, camera.target.latitude, 1e-4);
        assertEquals(-87.6298, camera.target.longitude, 1e-4);
        List<Marker> markers = activity.map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("Brush Fire", markers.get(0).getTitle());
        // the server sends [longitude, latitude]; the marker stands at latitude, longitude
        assertEquals(41.881, markers.get(0).getPosition().latitude, 1e-4);
        assertEquals(-87.6244, markers.get(0).getPosition().longitude, 1e-4);
        assertEquals("lakeside", serverSettings().lastCityViewed);
    }

    @Test
    public void pullingDownFetchesTheSettingsAndIncidentsAgain() throws Exception {
        final Marker before = activity.map.getMarkers().get(0);
        // The silence setting is flipped on the server only, so the app can show the new value
        // only after it fetches its settings again.
        final boolean silenced = activity.userSet.silence.equals("t");
        ask(9001, "request", "silence-notification", "v", silenced ? "f" : "t");
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        // A drag from y 10 to 1500 in 20-pixel steps, long enough that the layout is refreshing
        // once the finger lifts.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        for (int y = 20; y <= 1500; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 1500, 0));
        assertTrue(swipe.isRefreshing());

        // Robolectric draws no frames, so the indicator's animation, whose end hands the gesture
        // to the refresh listener, never ends: the listener is called as that end would call it
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Redrawn markers are new objects, so a first marker other than the one saved at
                // the start shows that the incidents were fetched again.
                return !swipe.isRefreshing() && activity.map.getMarkers().get(0) != before;
            }
        });
        // The server's setting is restored before the assertions, so a failing assertion still
        // leaves it as it was.
        ask(9001, "request", "silence-notification", "v", silenced ? "t" : "f");
        assertEquals(!silenced, activity.userSet.silence.equals("t"));
        assertEquals(!silenced, toolbarItem(R.id.action_silence).isChecked());
    }

    @Test
    public void theUsersActionsGoToCrashReportingAndLogcat() throws Exception {
        ShadowLog.clear();
        chooseCity("hillcrest");

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // One matching line is enough: the tag need only contain the name, while the message
            // must match exactly.
            logged |= item.tag.contains("CollegeRadio_UserAction") && item.msg.equals("Opened city Hillcrest");
        }
        assertTrue(logged);
    }
}
