package com.norvaren.chrisenck.emsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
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

        shadowOf(MediaPlayerSingleton.getInstance()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Play", button.getText().toString());
    }

    @Test
    public void theServiceKeepsToTheUsersLastWishWhilePreparing() throws Exception {
        // a pause that arrives while preparing: the prepared stream is dropped
        tapStation(0);
        assertEquals(MediaPlayerService.PlayStates.PENDING, service.playState);
        activity.findViewById(R.id.radio_play_pause).performClick();
        settle();
        assertEquals(MediaPlayerService.PlayStates.HAULTED, service.playState);
        assertFalse(MediaPlayerSingleton.getInstance().isPlaying());

        // a station change while preparing: the new station is the one that plays
        tapStation(0);
        RadioStation second = tapStation(1);
        waitForPlayer(true);
        assertEquals(second.url, service.playerURL);
    }

    //opens the radio list of Riverton, whose streams the device can play, and taps a station
    private RadioStation tapStation(int position) throws Exception {
        if (!"riverton".equals(activity.currentCity)) chooseCity("riverton");
        for (RadioStation station : activity.radioList) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.url), new ShadowMediaPlayer.MediaInfo(60000, 200));
        }
        tapToolbarItem(R.id.action_radio);
        drawerList().getAdapter().getView(position, null, drawerList()).performClick();
        return activity.radioList.get(position);
    }

    private void waitForPlayer(final boolean playing) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MediaPlayerSingleton.getInstance().isPlaying() == playing
                        && ((Button) activity.findViewById(R.id.radio_play_pause)).getText().toString().equals(playing ? "Pause" : "Play");
            }
        });
    }
}
