/*
 * Exercises the incident card, the mistake report and the Extras message through the drawer and
 * the dialogs. Reports are checked in the file the server writes, REPORTS. send fills in the
 * newest dialog and taps Send; reports and waitForReport read the report file, and settle lets a
 * request arrive so that its absence can be asserted.
 */
package com.norvaren.chrisenck.emsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

//Jobs: an incident's details and zoom to it, report a mistake, Extras with a message to the team
public class IncidentsTest extends AppTestCase {

    @Test
    public void tappingAMarkerShowsItsIncidentAndTheCardZoomsOntoIt() throws Exception {
        chooseCity("riverton");
        View card = null;
        // Taps the first two markers in turn; each tap must replace the drawer with a card for
        // that same incident, so the card left at the end belongs to marker 1.
        for (Marker marker : activity.map.getMarkers().subList(0, 2)) {
            activity.map.tapMarker(marker);
            EMSIncident incident = (EMSIncident) marker.getTag();
            assertSame(incident, ((IncidentDetailArrayAdapter) drawerList().getAdapter()).getItem(0));
            card = drawerList().getAdapter().getView(0, null, drawerList());
            assertEquals(incident.typeTitle, text(card, 1));
            assertEquals("#" + incident.incidentNum + "\n" + incident.timeStamp, text(card, 2));
        }
        // Clicking the card zooms onto its incident, so the camera must centre on marker 1 at zoom
        // 16.
        card.performClick();

        Marker shown = activity.map.getMarkers().get(1);
        CameraPosition camera = activity.map.getCameraPosition();
        assertEquals(shown.getPosition().latitude, camera.target.latitude, 1e-4);
        assertEquals(shown.getPosition().longitude, camera.target.longitude, 1e-4);
        assertEquals(16f, camera.zoom, 0f);
    }

    @Test
    public void aMistakeReportReachesTheServerWithItsIncidentAndAnEmptyOneDoesNot() throws Exception {
        Marker marker = activity.map.getMarkers().get(0);
        activity.map.tapMarker(marker);
        // Row 1 of the detail card is the feedback row, which opens the report popup.
        drawerList().getAdapter().getView(1, null, drawerList()).performClick();
        int reports = reports().size();
        // An empty message must not be sent: after settle the report count must be unchanged. Send
        // closes the popup, so the feedback row is clicked again for a second one.
        send("");
        settle();
        assertEquals(reports, reports().size());

        drawerList().getAdapter().getView(1, null, drawerList()).performClick();
        String message = "Wrong street " + UUID.randomUUID();
        send(message);
        // The report line is the device id, a tab, then the message with the incident's string
        // after a space, as showMessagePopup builds it.
        waitForReport(DEVICE + "\t" + message + " " + ((EMSIncident) marker.getTag()).getStringFromSelf());
    }

    @Test
    public void extrasSendsAGeneralMessageToTheTeam() throws Exception {
        // The row after the last city is Extras.
        drawerList().getAdapter().getView(activity.userSet.options.size(), null, drawerList()).performClick();
        String message = "Thanks " + UUID.randomUUID();
        send(message);
        waitForReport(DEVICE + "\t" + message);
    }

    @Test
    public void theDetailCardShowsTheTypesIconAndTheFeedbackRowOnlyForUsersWhoMayReport() throws Exception {
        // Builds a card for a blank incident directly and switches its type: fire, pol, med and
        // imp must each show their icon, and any other type hides the icon.
        EMSIncident incident = new EMSIncident();
        ArrayList<EMSIncident> incidents = new ArrayList<EMSIncident>();
        incidents.add(incident);
        IncidentDetailArrayAdapter detail = new IncidentDetailArrayAdapter(activity, 0, activity.userSet, incidents);
        String[] types = {"fire", "pol", "med", "imp"};
        int[] icons = {R.drawable.fire_icon_med, R.drawable.police_icon_med, R.drawable.medical_icon_med, R.drawable.alert_icon_med};
        for (int i = 0; i < types.length; i++) {
            incident.type = types[i];
            ImageView icon = (ImageView) ((ViewGroup) detail.getView(0, null, drawerList())).getChildAt(0);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        incident.type = "other";
        assertEquals(View.GONE, ((ViewGroup) detail.getView(0, null, drawerList())).getChildAt(0).getVisibility());

        // Two rows while reporting is allowed, the detail and the feedback row; setting
        // blockedReportingStatus drops the feedback row on the next getCount.
        assertEquals(2, detail.getCount());
        assertEquals("See a mistake in this report?\nLet us know here!", text(detail.getView(1, null, drawerList()), 0));
        activity.userSet.blockedReportingStatus = "blocked";
        assertEquals(1, detail.getCount());
    }

    private static String text(View layout, int child) {
        return ((TextView) ((ViewGroup) layout).getChildAt(child)).getText().toString();
    }

    //types the message into the popup shown last and taps Send
    private static void send(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The popup's EditText is the first child of the dialog's custom view area, where setView
        // placed it.
        ViewGroup custom = (ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static List<String> reports() throws Exception {
        // A missing file counts as no reports yet.
        return REPORTS.exists() ? Files.readAllLines(REPORTS.toPath()) : new ArrayList<String>();
    }

    private static void waitForReport(final String report) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return reports().contains(report);
            }
        });
    }
}
