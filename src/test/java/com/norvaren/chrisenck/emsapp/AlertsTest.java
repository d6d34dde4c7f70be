/*
 * Checks the alert and silence toggles end to end against the server AppTestCase starts, reading
 * both the app's views and the server's own settings through serverSettings. flips turns a
 * starting value into the pair of values two taps should give, and waitFor and waitForServer poll
 * until each one appears. Two tests change activity.userSet directly instead of going through the
 * server: the row that takes back a failed tap, and the city menu's Extras row.
 */
package com.norvaren.chrisenck.emsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

//Jobs: a city's alerts from its drawer row, the current city's from the toolbar, silence all;
//each toggle is tapped twice, so the server ends as it began
public class AlertsTest extends AppTestCase {

    @Test
    public void aCitysDrawerRowTurnsItsAlertsOnAndOff() throws Exception {
        // Row 2 is expected to be hillcrest's, since the values checked are hillcrest's server
        // settings; the row's first child is its alert toggle, and the tag "alert" marks its
        // status text.
        ViewGroup button = (ViewGroup) ((ViewGroup) drawerList().getAdapter().getView(2, null, drawerList())).getChildAt(0);
        TextView status = (TextView) button.findViewWithTag("alert");
        // Example: if the server starts at "f", the first tap must show on and bring the server to
        // "t", and the second must show off and bring it back to "f".
        for (String alerts : flips(option(serverSettings(), "hillcrest").notificationsEnabled)) {
            button.performClick();
            assertEquals(alerts.equals("t") ? "on" : "off", status.getText().toString());
            waitForServer("hillcrest", alerts);
        }
    }

    @Test
    public void aCitysDrawerRowTakesBackATapThatNeverReachedTheServer() throws Exception {
        final String alerts = option(activity.userSet, "hillcrest").notificationsEnabled;
        // nothing listens on this port
        activity.userSet.notificationsPort = "9009";
        ViewGroup button = (ViewGroup) ((ViewGroup) drawerList().getAdapter().getView(2, null, drawerList())).getChildAt(0);
        button.performClick();
        // the tapped row shows the new state at once; the failed request may already have taken it back
        assertEquals(alerts.equals("f") ? "on" : "off", ((TextView) button.findViewWithTag("alert")).getText().toString());
        // Waits for the local option to revert, then builds a fresh row view so the revert is
        // checked in what the drawer shows and not only in the data.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return option(activity.userSet, "hillcrest").notificationsEnabled.equals(alerts);
            }
        });
        TextView status = (TextView) ((ViewGroup) drawerList().getAdapter().getView(2, null, drawerList())).findViewWithTag("alert");
        assertEquals(alerts.equals("t") ? "on" : "off", status.getText().toString());
    }

    @Test
    public void theToolbarButtonTurnsTheCurrentCitysAlertsOnAndOff() throws Exception {
        final String city = activity.currentCity;
        // Both the server and the app's own copy of the settings must reach the new value before
        // the toolbar title is checked.
        for (final String alerts : flips(option(serverSettings(), city).notificationsEnabled)) {
            tapToolbarItem(R.id.action_alerts);
            waitForServer(city, alerts);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return option(activity.userSet, city).notificationsEnabled.equals(alerts);
                }
            });
            assertEquals(alerts.equals("t") ? "Alerts : on" : "Alerts : off", toolbarItem(R.id.action_alerts).getTitle());
        }
    }

    @Test
    public void theToolbarMenuSilencesAndUnsilencesAllNotifications() throws Exception {
        for (final String silence : flips(serverSettings().silence)) {
            tapToolbarItem(R.id.action_silence);
            assertEquals(silence.equals("t"), toolbarItem(R.id.action_silence).isChecked());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return serverSettings().silence.equals(silence);
                }
            });
        }
        // MainActivity only logs a failed silence request, so the log is scanned to catch one that
        // leaves no other trace.
        for (ShadowLog.LogItem error : ShadowLog.getLogsForTag("Main Activity : ")) {
            assertFalse(error.msg, error.msg.startsWith("Silence request"));
        }
    }

    @Test
    public void theCityMenuHasARowACityThenExtrasOnlyForUsersWhoMayReport() throws Exception {
        UserSettings settings = activity.userSet;
        CityMenuArrayAdapter menu = new CityMenuArrayAdapter(activity, 0, settings, settings.options);
        // One row per city plus Extras at the end; after blocking reporting the same adapter
        // counts one row fewer, so getCount reads the settings on each call.
        assertEquals(settings.options.size() + 1, menu.getCount());
        TextView extras = (TextView) ((ViewGroup) menu.getView(settings.options.size(), null, drawerList())).getChildAt(0);
        assertEquals("Extras", extras.getText().toString());

        settings.blockedReportingStatus = "blocked";
        assertEquals(settings.options.size(), menu.getCount());
    }

    @Test
    public void choosingACityShowsItsAlertsOnTheToolbarButton() throws Exception {
        // Only the local option is set, so the button must follow userSet when the city is chosen.
        option(activity.userSet, "lakeside").notificationsEnabled = "t";
        chooseCity("lakeside");
        assertEquals("Alerts : on", toolbarItem(R.id.action_alerts).getTitle());

        option(activity.userSet, "hillcrest").notificationsEnabled = "f";
        chooseCity("hillcrest");
        assertEquals("Alerts : off", toolbarItem(R.id.action_alerts).getTitle());
    }

    private static String[] flips(String from) {
        // Starts from the opposite of from: "t" gives f then t, and any other value gives t then
        // f.
        return from.equals("t") ? new String[] {"f", "t"} : new String[] {"t", "f"};
    }

    private static void waitForServer(final String city, final String alerts) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return option(serverSettings(), city).notificationsEnabled.equals(alerts);
            }
        });
    }
}
