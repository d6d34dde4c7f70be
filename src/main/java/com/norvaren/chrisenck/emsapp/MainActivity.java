/*
 * Drives the app's main screen. onCreate wires the views and toolbar, binds MediaPlayerService and
 * asks NetworkRequestor for the user's settings. Nothing opens a city until setUserSettings has
 * stored those settings, built the city menu adapter and clicked a city's row. One ListView,
 * cityList, is shared by three adapters swapped in turn: the city menu, a single incident's detail
 * card and the radio station list. Closing the drawer puts the city menu back once it exists.
 * Incidents and drawer redraws arrive through plotIncidentPoints and refreshDrawer, which move
 * their work onto the UI thread, while the radio service reports playback through the Callbacks
 * methods.
 */
package com.norvaren.chrisenck.emsapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

//the map of the current city's incidents, with the drawer of the user's cities, the toolbar's
//radio, alert and silence buttons, and the radio player bar
//a single instance is reached by the adapters, network classes and services through getInstance
public class MainActivity extends LoggingActivity implements MediaPlayerService.Callbacks {

    /**
     * Camera zoom for a whole city in zoomToCityCenter; INCIDENT_ZOOM is the closer level
     * zoomToIncident uses for one incident.
     */
    private static final float CITY_ZOOM = 12f;
    private static final float INCIDENT_ZOOM = 16f;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at the instance being
     * destroyed, so a newer instance keeps its place; getInstance returns null before onCreate and
     * after that clearing.
     */
    private static MainActivity mainActivity = null;

    //state shared with the adapters, network classes and services
    String currentCity = null;
    /**
     * Null until the first settings reach setUserSettings; onNewIntent and the alert and silence
     * toolbar taps check for it before use.
     */
    UserSettings userSet = null;
    /**
     * When true, setUserSettings does not reopen userSet.lastCityViewed, so a later settings
     * answer leaves the city shown alone; it is only read in this class.
     */
    boolean currentDrawerSelection = false;
    /**
     * The stream URL last started here or last reported by the radio service through
     * setRadioValues.
     */
    String radioURL = "";
    /**
     * Null until getCityRadioList's thread answers, then the stations found, which may be null or
     * empty; the radio button is disabled in those cases.
     */
    ArrayList<RadioStation> radioList = null;
    /**
     * Incident numbers drawn at full opacity by plotIncidentPoints; every other marker gets alpha
     * 0.6.
     */
    ArrayList<String> newIncidentIDs = new ArrayList<String>();

    /**
     * Null until the map fragment's onMapReady runs, so plotting and zooming need the map to have
     * loaded first.
     */
    GoogleMap map;
    private DrawerLayout drawerLayout;
    private ListView cityList;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private TextView menuTitle;
    private View radioPlayer;
    private View radioLoading;
    private TextView radioTitle;
    private Button radioPlayPause;
    private CityMenuArrayAdapter cityMenuAdapter;
    /**
     * The incident whose card was opened last; showErrorPopup reads it, so a marker must have been
     * tapped before that popup opens.
     */
    private EMSIncident selectedIncident;
    /**
     * A city ID from the launching or newest intent, held until settings exist and then cleared by
     * openCity.
     */
    private String cityToOpen = null;
    /**
     * Mirrors the alert button; a toolbar tap asks the server for the opposite, so a button
     * showing off sends "t".
     */
    private boolean alertsOff = true;
    /**
     * Null until the binding connects and again after it drops; startRadio and the play/pause
     * button check for null first.
     */
    private MediaPlayerService radioService;

    private final ServiceConnection radioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Gets the service through its binder and registers this activity for the playback
            // callbacks below.
            radioService = ((MediaPlayerService.MusicBinder) service).getService();
            radioService.registerClient(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            radioService = null;
        }
    };

    public static MainActivity getInstance() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the rest of setup, so code reached through getInstance during onCreate
        // already finds this instance.
        mainActivity = this;
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        cityList = (ListView) findViewById(R.id.cityList);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        menuTitle = (TextView) findViewById(R.id.menu_title);
        radioPlayer = findViewById(R.id.radio_player);
        radioLoading = findViewById(R.id.radio_loading);
        radioTitle = (TextView) findViewById(R.id.radio_title);
        radioPlayPause = (Button) findViewById(R.id.radio_play_pause);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        // The navigation icon first puts the city menu back, so an incident card or radio list
        // left in the drawer is replaced before it opens.
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logUserAction("Opened the city menu");
                showCityMenu();
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        toolbar.inflateMenu(R.menu.main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onToolbarItemClick(item);
            }
        });
        // Until settings and a radio list arrive, alerts show as off and the radio button is faded
        // and disabled.
        setMenuAlertButtonState(true);
        turnRadioButtonOff();

        //the drawer shows an incident or the radio list only while it is open
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                showCityMenu();
            }
        });
        // A pull asks again for both settings and the current city's incidents; the spinner stops
        // only when stopRefresh is called.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logUserAction("Pulled to refresh " + currentCity);
                refreshCurrentCity();
            }
        });
        radioPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the service connects do nothing. The choice reads userState, the
                // state the user last asked for, rather than the player's own state, so a stream
                // still loading can be paused.
                if (radioService == null) return;
                if (radioService.userState == MediaPlayerService.UserRequestedStates.PLAY) {
                    logUserAction("Paused the radio");
                    radioService.pauseRadio();
                } else {
                    logUserAction("Resumed the radio");
                    radioService.unpauseRadio();
                }
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // Each marker carries its EMSIncident as tag, set in plotIncidentPoints; returning
                // true stops the map's default info window and camera move.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        showIncident((EMSIncident) marker.getTag());
                        return true;
                    }
                });
            }
        });

        // BIND_AUTO_CREATE starts the service if needed; the binding is undone in onDestroy.
        bindService(new Intent(this, MediaPlayerService.class), radioConnection, Context.BIND_AUTO_CREATE);
        // Only remembered here, because openCity needs userSet and the menu adapter, which exist
        // only after settings arrive.
        cityToOpen = getIntent().getStringExtra("cityID");
        NetworkRequestor.getInstance().getUserSettingsWithPort("9000");
    }

    //a notification's city, when the app is already open
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent on the newest intent. If settings are not in yet, the city
        // waits in cityToOpen for setUserSettings to open it.
        setIntent(intent);
        cityToOpen = intent.getStringExtra("cityID");
        if (cityToOpen != null && userSet != null) {
            openCity(cityToOpen);
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(radioConnection);
        if (mainActivity == this) mainActivity = null;
        super.onDestroy();
    }

    /* -----------------------------------------------------------
    SETTINGS, CITIES AND INCIDENTS
    ----------------------------------------------------------------*/

    public void setUserSettings(UserSettings userSettings) {
        // The city menu adapter is rebuilt on every settings answer, refreshes included.
        userSet = userSettings;
        logEvent("Settings arrived : " + userSet.getStringFromSelf());

        cityMenuAdapter = new CityMenuArrayAdapter(this, android.R.layout.simple_list_item_1, userSet, userSet.options);
        // The new menu is shown only if the drawer is empty or already shows the menu; an open
        // incident card or radio list stays until the drawer closes and showCityMenu swaps the
        // menu in.
        if (cityList.getAdapter() == null || cityList.getAdapter() instanceof CityMenuArrayAdapter) {
            cityList.setAdapter(cityMenuAdapter);
        }
        toolbar.getMenu().findItem(R.id.action_silence).setChecked(userSet.silence.equals("t"));

        // A pending intent city comes first; otherwise the last viewed city opens unless
        // currentDrawerSelection is set.
        if (cityToOpen != null) {
            openCity(cityToOpen);
        } else if (!currentDrawerSelection) {
            openCity(userSet.lastCityViewed);
        }
        // The alert button follows the current city's row: notificationsEnabled "t" shows on, any
        // other value off. If no row matches currentCity, for instance while it is still null, the
        // button keeps its state.
        for (MenuOptions mo : userSet.options) {
            if (mo.serverIdentifier.equals(currentCity)) {
                setMenuAlertButtonState(!mo.notificationsEnabled.equals("t"));
            }
        }
    }

    //opens a city as a tap on its row in the drawer does
    private void openCity(String cityID) {
        // Cleared first so an intent's city opens only once. Every row whose serverIdentifier
        // matches gets a click on its cell, and an unknown ID clicks nothing.
        cityToOpen = null;
        for (int i = 0; i < userSet.options.size(); i++) {
            if (userSet.options.get(i).serverIdentifier.equals(cityID)) {
                cityMenuAdapter.getMenuCell(i).performClick();
            }
        }
    }

    public void stopRefresh() {
        swipeRefresh.setRefreshing(false);
    }

    public void refreshCurrentCity() {
        // Settings are fetched again along with the current city's incidents.
        NetworkRequestor.getInstance().getUserSettingsWithPort("9000");
        getCityIncidents(currentCity, false);
    }

    public void getCityIncidents(String city, boolean closeDrawer) {
        // currentCity changes before the request goes out, so the toolbar buttons and the plotting
        // log already refer to the new city while its incidents are on their way.
        currentCity = city;
        NetworkRequestor.getInstance().getCityIncidentsWithPort(city, "9000");
        if (closeDrawer) {
            drawerLayout.closeDrawers();
        }
    }

    //called off the UI thread when a city's incidents arrive
    public void plotIncidentPoints(final ArrayList<EMSIncident> incidents) {
        // Marker work must run on the UI thread, and map must already be set. map.clear drops the
        // previous markers before the new ones go in. The list is read later on the UI thread, so
        // the caller must not change it afterwards.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logEvent("Plotting " + incidents.size() + " incidents of " + currentCity);
                map.clear();
                for (EMSIncident incident : incidents) {
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(incident.latitude, incident.longitude))
                            .title(incident.typeTitle)
                            .snippet("#" + incident.incidentNum)
                            // the incidents of the last push stand out
                            .alpha(newIncidentIDs.contains(incident.incidentNum) ? 1f : 0.6f));
                    // The tag lets the marker click listener open this incident's card.
                    marker.setTag(incident);
                }
            }
        });
    }

    //called off the UI thread; redraws whatever the drawer shows
    public void refreshDrawer() {
        // Redraws whichever adapter the drawer holds at the moment, cast to ArrayAdapter, so its
        // rows are rebuilt from the current data.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cityList.getAdapter() != null) {
                    ((ArrayAdapter) cityList.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Before settings arrive there is no menu adapter, and the drawer keeps what it shows.
     */
    private void showCityMenu() {
        if (cityMenuAdapter != null) {
            cityList.setAdapter(cityMenuAdapter);
        }
    }

    /**
     * The incident is kept for the error report popup, and the drawer list becomes a one-incident
     * detail card until the drawer closes.
     */
    private void showIncident(EMSIncident incident) {
        logUserAction("Opened incident " + incident.incidentNum);
        selectedIncident = incident;
        ArrayList<EMSIncident> incidents = new ArrayList<EMSIncident>();
        incidents.add(incident);
        cityList.setAdapter(new IncidentDetailArrayAdapter(this, android.R.layout.simple_list_item_1, userSet, incidents));
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void zoomToCityCenter(float lat, float lon) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), CITY_ZOOM));
    }

    /**
     * Takes longitude before latitude, the reverse of zoomToCityCenter, and puts them back in
     * LatLng order; callers must pass them in this order.
     */
    public void zoomToIncident(String incidentNum, float longitude, float latitude) {
        logUserAction("Zoomed to incident " + incidentNum);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), INCIDENT_ZOOM));
        drawerLayout.closeDrawers();
    }

    public void setMenuAndToolBarTitle(String title) {
        logUserAction("Opened city " + title);
        toolbar.setTitle(title);
        menuTitle.setText(title);
    }

    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /* -----------------------------------------------------------
    TOOLBAR
    ----------------------------------------------------------------*/

    private boolean onToolbarItemClick(MenuItem item) {
        // Radio opens the station list at its top. Its button is disabled until getCityRadioList
        // finds stations, so radioList is not null or empty here.
        if (item.getItemId() == R.id.action_radio) {
            logUserAction("Opened the radio list of " + currentCity);
            setDrawerAdapterRadioList(radioList, 0);
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.action_alerts && userSet != null) {
            // Asks the server for the opposite of what the button shows; the button itself changes
            // only when setMenuAlertButtonState is called again.
            String val = alertsOff ? "t" : "f";
            logUserAction("Alerts of " + currentCity + " : " + val);
            NetworkRequestor.getInstance().setNotificationStatus(val, currentCity, userSet.notificationsPort);
        } else if (item.getItemId() == R.id.action_silence && userSet != null) {
            // Silence is flipped locally and on the checkbox before the request. A thrown
            // exception is only logged, so the local value can then differ from the server's.
            userSet.silence = userSet.silence.equals("t") ? "f" : "t";
            item.setChecked(userSet.silence.equals("t"));
            logUserAction("Silence : " + userSet.silence);
            try {
                NetworkRequestor.getInstance().sendSilenceRequest(userSet.silence, userSet.notificationsPort);
            } catch (Exception e) {
                logError("Silence request : " + e.toString());
            }
        }
        // Every item counts as handled, including alert or silence taps before settings arrive,
        // which do nothing.
        return true;
    }

    //true when the current city's alerts are off
    public void setMenuAlertButtonState(boolean alertsOff) {
        // The icon is drawn full or faded and the title names the state; for example alertsOff
        // true gives alpha 90 and the alerts_off title.
        this.alertsOff = alertsOff;
        showToolbarItemOn(R.id.action_alerts, !alertsOff).setTitle(alertsOff ? R.string.alerts_off : R.string.alerts_on);
    }

    private MenuItem showToolbarItemOn(int itemId, boolean on) {
        MenuItem item = toolbar.getMenu().findItem(itemId);
        // mutate gives this item's icon its own drawable state, so changing its alpha does not
        // fade other users of the same drawable.
        item.getIcon().mutate().setAlpha(on ? 255 : 90);
        return item;
    }

    /* -----------------------------------------------------------
    POPUPS
    ----------------------------------------------------------------*/

    public void showAboutPopup() {
        logUserAction("Opened Extras");
        showMessagePopup(getString(R.string.about_title), getString(R.string.about_text), "");
    }

    public void showErrorPopup(View view) {
        // selectedIncident must have been set by a marker tap; the incident's own string follows
        // the message after a space.
        logUserAction("Opened the error report of incident " + selectedIncident.incidentNum);
        showMessagePopup(getString(R.string.error_report_title), getString(R.string.error_report_text),
                " " + selectedIncident.getStringFromSelf());
    }

    //a message to the team, sent with what it is about
    private void showMessagePopup(String title, String text, final String about) {
        // Send forwards the text only if it has at least one character, with about appended, so an
        // empty message is dropped; Extras passes an empty about. Both buttons close the dialog.
        final EditText input = new EditText(this);
        input.setHint(R.string.message_hint);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String userMessage = input.getText().toString();
                        if (userMessage.length() >= 1) {
                            logUserAction("Sent a message to the team");
                            NetworkRequestor.getInstance().sendUserReport(userMessage + about);
                        }
                        dismissKeyboard();
                    }
                })
                .show();
    }

    /* -----------------------------------------------------------
    RADIO
    ----------------------------------------------------------------*/

    public void getCityRadioList(final String city) {
        //getRadioStations blocks until the server answers
        new Thread() {
            @Override
            public void run() {
                // Runs on its own thread. On the UI thread radioList is replaced even by null, and
                // the radio button is enabled for one or more stations and disabled otherwise.
                final ArrayList<RadioStation> stations = RadioNetworkController.getRadioStations(city);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        radioList = stations;
                        if (stations != null && stations.size() > 0) {
                            for (RadioStation station : stations) {
                                logEvent("Station of " + city + " : " + station.getStringFromSelf());
                            }
                            turnRadioButtonOn();
                        } else {
                            turnRadioButtonOff();
                        }
                    }
                });
            }
        }.start();
    }

    public void setDrawerAdapterRadioList(ArrayList<RadioStation> stations, int position) {
        // Replaces whatever the drawer shows with a fresh station adapter, scrolled to position.
        cityList.setAdapter(new RadioStationListArrayAdapter(this, android.R.layout.simple_list_item_1, stations));
        cityList.setSelection(position);
    }

    public void startRadio(String url, String city, String title) {
        logUserAction("Played " + title + " of " + city + " : " + url);
        // The player bar shows the station at once, but if the service has not connected yet the
        // stream is not started and nothing here retries it.
        radioURL = url;
        setRadioCityAndTitle(city, title);
        if (radioService != null) {
            radioService.playRadio(url, city, title);
        }
    }

    /**
     * The loading spinner is separate from the player bar; the bar stays visible through play and
     * pause and hides only in setRadioPlayerToNone.
     */
    @Override
    public void setRadioPlayerToLoading() {
        radioLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRadioPlayerToNotLoading() {
        radioLoading.setVisibility(View.GONE);
    }

    @Override
    public void setRadioPlayerToPlay() {
        radioPlayer.setVisibility(View.VISIBLE);
        // The button names the action a tap will take, so while playing it reads pause.
        radioPlayPause.setText(R.string.pause);
    }

    @Override
    public void setRadioPlayerToPause() {
        radioPlayer.setVisibility(View.VISIBLE);
        radioPlayPause.setText(R.string.play);
    }

    @Override
    public void setRadioPlayerToNone() {
        radioPlayer.setVisibility(View.GONE);
    }

    @Override
    public void setRadioCityAndTitle(String city, String title) {
        radioPlayer.setVisibility(View.VISIBLE);
        radioTitle.setText(city + " : " + title);
    }

    @Override
    public void turnRadioButtonOn() {
        // The radio item is faded and disabled together, and shown fully and enabled together.
        showToolbarItemOn(R.id.action_radio, true).setEnabled(true);
    }

    @Override
    public void turnRadioButtonOff() {
        showToolbarItemOn(R.id.action_radio, false).setEnabled(false);
    }

    @Override
    public void showRadioErrorAlertWithText(String title, String message, DialogInterface.OnClickListener okListner) {
        logEvent("Radio error : " + message);
        // The caller's listener runs on OK, the dialog's only button.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, okListner)
                .show();
    }

    @Override
    public void setRadioValues(String url, String stationName, String playStateLabel, String playStateValue, String userLabel, String userValue) {
        logEvent("Radio " + stationName + " : " + url + " player " + playStateValue + " user " + userLabel + " " + userValue);
        // Only the URL is kept; the other values are just logged.
        radioURL = url;
    }
}
