/*
 * Tests drive the radio through the toolbar button, the station rows in the drawer and the player
 * bar, and read back MediaPlayerSingleton, the activity's fields and the service's play state.
 * tapStation readies Robolectric's media player for each Riverton stream before tapping, and
 * waitForPlayer blocks until player and button label agree, so assertions run only once
 * preparation has finished. One test routes HTTP through a proxy nothing serves and must clear
 * those JVM-wide properties afterwards.
 */
package com.norvaren.chrisenck.emsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

//Jobs: the city's stations, play one, pause and resume, the radio's errors
public class RadioTest extends AppTestCase {

    @Test
    public void aCitysStationsTurnTheRadioButtonOnAndFillTheDrawer() throws Exception {
        chooseCity("lakeside");
        // Lakeside has no stations, so the radio button stays disabled until a city with stations
        // is chosen.
        assertFalse(toolbarItem(R.id.action_radio).isEnabled());

        chooseCity("riverton");
        assertTrue(toolbarItem(R.id.action_radio).isEnabled());
        tapToolbarItem(R.id.action_radio);
        RadioStationListArrayAdapter stations = (RadioStationListArrayAdapter) drawerList().getAdapter();
        assertEquals(2, stations.getCount());
        assertEquals("Riverton Police", stations.getItem(1).title);
    }

    @Test
    public void tappingAStationPlaysItOnThePlayerBar() throws Exception {
        assertEquals(View.GONE, activity.findViewById(R.id.radio_player).getVisibility());
        RadioStation station = tapStation(0);
        waitForPlayer(true);

        // The bar's title joins the city id and the station title with " : ".
        assertEquals("riverton : Riverton Fire Dispatch", ((TextView) activity.findViewById(R.id.radio_title)).getText().toString());
        assertEquals(station.url, activity.radioURL);
        assertEquals(View.GONE, activity.findViewById(R.id.radio_loading).getVisibility());
    }

    @Test
    public void thePlayerBarPausesAndResumesAndShowsTheRadiosErrors() throws Exception {
        tapStation(0);
        waitForPlayer(true);
        Button button = (Button) activity.findViewById(R.id.radio_play_pause);
        button.performClick();
        assertEquals("Play", button.getText().toString());
        assertFalse(MediaPlayerSingleton.getInstance().isPlaying());
        button.performClick();
        waitForPlayer(true);

        // an error while the user listens: one alert, and the stream is loaded again
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(MediaPlayerSingleton.getInstance()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForPlayer(true);
    }

    @Test
    public void aCityWhoseStationsCannotBeFetchedHasNoRadio() throws Exception {
        chooseCity("riverton");
        assertTrue(toolbarItem(R.id.action_radio).isEnabled());
        // the device goes offline: its requests go to a proxy that nothing serves
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9009");
        // The empty list matters: Java by default exempts localhost and 127.* from the proxy,
        // which would let requests to the local server through.
        System.setProperty("http.nonProxyHosts", "");
        try {
            activity.getCityRadioList("hillcrest");
            settle();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        assertFalse(toolbarItem(R.id.action_radio).isEnabled());
    }

    @Test
    public void theServiceKeepsToTheUsersLastWishWhilePreparing() throws Exception {
        // a pause that arrives while preparing: the prepared stream is dropped
        tapStation(0);
        // Preparation takes 200 ms under the registered media info, so right after the tap the
        // service is still pending.
        assertEquals(MediaPlayerService.PlayStates.PENDING, service.playState);
        activity.findViewById(R.id.radio_play_pause).performClick();
        settle();
        assertEquals(MediaPlayerService.PlayStates.HAULTED, service.playState);
        assertFalse(MediaPlayerSingleton.getInstance().isPlaying());

        // a station change while preparing: the new station is the one that plays
        tapStation(0);
        // The second tap comes before the first stream is prepared, and the later URL must win.
        RadioStation second = tapStation(1);
        waitForPlayer(true);
        assertEquals(second.url, service.playerURL);

        // a pause, then a resume, while preparing: the stream plays
        tapStation(0);
        activity.findViewById(R.id.radio_play_pause).performClick();
        // A pause then a resume before preparation ends leave playing as the last wish.
        activity.findViewById(R.id.radio_play_pause).performClick();
        waitForPlayer(true);
    }

    //opens the radio list of Riverton, whose streams the device can play, and taps a station
    private RadioStation tapStation(int position) throws Exception {
        if (!"riverton".equals(activity.currentCity)) chooseCity("riverton");
        for (RadioStation station : activity.radioList) {
            // Registers each URL as a 60-second stream that takes 200 ms to prepare, so
            // Robolectric's player can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.url), new ShadowMediaPlayer.MediaInfo(60000, 200));
        }
        tapToolbarItem(R.id.action_radio);
        // Builds the row for the position and clicks it, as a tap on that drawer row would.
        drawerList().getAdapter().getView(position, null, drawerList()).performClick();
        return activity.radioList.get(position);
    }

    private void waitForPlayer(final boolean playing) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the player and the button label must show the wanted state, so the bar has
                // caught up with the player.
                return MediaPlayerSingleton.getInstance().isPlaying() == playing
                        && ((Button) activity.findViewById(R.id.radio_play_pause)).getText().toString().equals(playing ? "Pause" : "Play");
            }
        });
    }
}
