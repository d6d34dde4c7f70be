package com.norvaren.chrisenck.emsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

//Starts the app as a user does, with the host's part done as Android and this machine would:
//the server stand-in on 127.0.0.1, a device id, the radio service bound, then MainActivity, whose
//first answers (settings, the last city's incidents and radio list) are awaited
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static final String DEVICE = "robolectric-device";
    //where the server stand-in keeps the reports it is sent, when started from the project's root
    static final File REPORTS = new File("reports.log");
    private static Process server;
    static MediaPlayerService service;

    MainActivity activity;

    @Before
    public void launchApp() throws Exception {
        activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static MainActivity launch(Intent intent) throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        service = Robolectric.setupService(MediaPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(intent));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.map.getMarkers().size() > 0 && activity.radioList != null;
            }
        });
        return activity;
    }

    //the server stand-in, started once for the test run unless one already answers
    static synchronized void startServer() throws Exception {
        if (serverAnswers()) return;
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/EmsServer.java")
                .redirectErrorStream(true).redirectOutput(new File("target/ems-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.destroy();
            }
        });
        for (int i = 0; i < 300 && !serverAnswers(); i++) Thread.sleep(100);
    }

    private static boolean serverAnswers() {
        try (Socket socket = new Socket("127.0.0.1", 9004)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //runs the main looper, its clock going on with real time, until the condition holds
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("not reached in 10 s");
    }

    //lets what was sent arrive, for checks that nothing came of it
    static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    //one request of the app's protocol, straight to the server stand-in
    static String ask(int port, String... headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        conn.setRequestProperty("version", "1.0");
        conn.setRequestProperty("deviceID", DEVICE);
        for (int i = 0; i < headers.length; i += 2) conn.setRequestProperty(headers[i], headers[i + 1]);
        try (BufferedReader answer = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            return answer.readLine();
        }
    }

    static UserSettings serverSettings() throws Exception {
        return new UserResponseToJSONTransformer().readJsonString(ask(9000, "request", "menu"));
    }

    static MenuOptions option(UserSettings settings, String cityID) {
        for (MenuOptions mo : settings.options) if (mo.serverIdentifier.equals(cityID)) return mo;
        throw new AssertionError("no city " + cityID);
    }

    ListView drawerList() {
        return (ListView) activity.findViewById(R.id.cityList);
    }

    MenuItem toolbarItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    void tapToolbarItem(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    //taps a city's row in the drawer and waits until its incidents and radio list are in
    void chooseCity(final String cityID) throws Exception {
        int row = activity.userSet.options.indexOf(option(activity.userSet, cityID));
        final ArrayList<RadioStation> radioListBefore = activity.radioList;
        final Object markerBefore = activity.map.getMarkers().get(0);
        drawerList().getAdapter().getView(row, null, drawerList()).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.radioList != radioListBefore && activity.map.getMarkers().size() > 0
                        && activity.map.getMarkers().get(0) != markerBefore;
            }
        });
    }
}
