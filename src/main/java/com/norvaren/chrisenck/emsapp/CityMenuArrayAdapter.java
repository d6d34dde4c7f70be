/*
 * Shows the app's city menu as a list: one row per city in the shared MenuOptions list, plus a
 * trailing "Extras" row while the user's blockedReportingStatus is "good". Tapping a city row
 * pushes that city's id, coordinates and title into the MainActivity singleton, which then loads
 * the city's incidents and radio list. The row's alerts toggle flips the city's "t"/"f" flag,
 * updates its label and posts the new value to the server on a background thread; that thread
 * flips the flag back if the post fails. sendUserReport posts a free-text message to the server in
 * the same threaded way.
 */
package com.norvaren.chrisenck.emsapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;

public class CityMenuArrayAdapter extends ArrayAdapter<MenuOptions> {


    static final String serverIP = NetworkRequestor.serverIP;
    /**
     * Computed once, when the class is loaded, so MainActivity.getInstance() must already return a
     * live activity the first time this adapter is used.
     */
    static final String androidID = Settings.Secure.getString(MainActivity.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    /**
     * The same list handed to ArrayAdapter, so rows, click handlers and the background
     * notification thread all read and write one shared list.
     */
    ArrayList<MenuOptions> menuOptions;
    UserSettings userData;

    boolean feedBackOpen = false;

    public CityMenuArrayAdapter(Context context, int textViewResourceId, UserSettings userData, ArrayList<MenuOptions> items) {
        super(context, textViewResourceId, items);
        this.menuOptions = items;
        this.userData = userData;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so no rows are built, not even the Extras row.
        int returnCount = 0;
        if (this.menuOptions != null) {
            returnCount = menuOptions.size();

            // if reporting status is good add feedback cell
            if (userData.blockedReportingStatus.equals("good")) {
                returnCount++;
            }
        }
        // return count of cities + feedback cell
        return returnCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Positions 0 to size-1 are cities, and position == size is the Extras row, which only
        // exists when getCount added one for it; convertView is not reused, so every call builds a
        // new view.
        if (position == menuOptions.size()) {

            return getFeedbackCellClosed();

        } else {

            return getMenuCell(position);
        }


    }

    /* -----------------------------------------------------------
    CELL UI METHODS
    ----------------------------------------------------------------*/


    public LinearLayout getFeedbackCellClosed() {

        LinearLayout feedBackView = new LinearLayout(getContext());
        feedBackView.setId(114);
        feedBackView.setOrientation(LinearLayout.VERTICAL);

        feedBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MainActivity ma = MainActivity.getInstance();
                if (ma != null) {
                    // hide keyboard
                    ma.dismissKeyboard();

                    // load about dialog
                    ma.showAboutPopup();
                }

            }
        });

        // Sizes are given in dp and turned into pixels, e.g. 20 dp on a density 2.0 screen gives
        // 40 px.
        int leftAndRightPadding = scaleValue(20);
        int topAndBottom = scaleValue(40);

        // create header views
        TextView label = new TextView(getContext());
        label.setId("label".hashCode());
        label.setPadding(leftAndRightPadding, topAndBottom, leftAndRightPadding, topAndBottom);
        label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        label.setText("Extras");
        feedBackView.addView(label);


        return feedBackView;
    }

    public LinearLayout getMenuCell(final int position) {

        LinearLayout myLayout = new LinearLayout(getContext());

        myLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // position is captured when the row is built, so the city is looked up in the list
                // at tap time.
                MenuOptions mo = menuOptions.get(position);
                MainActivity ma = MainActivity.getInstance();

                if (ma != null) {


                    // hide keyboard
                    ma.dismissKeyboard();

                    // load data for new city
                    ma.currentCity = mo.serverIdentifier;

                    ma.userSet.lastCityViewed = mo.serverIdentifier;
                    ma.currentDrawerSelection = true;


                    // zoom to city coordinates
                    ma.zoomToCityCenter(Float.parseFloat(mo.latitude), Float.parseFloat(mo.longitude));

                    // load city data from server
                    ma.getCityIncidents(mo.serverIdentifier, true);

                    // set title of action bar
                    ma.setMenuAndToolBarTitle(mo.title);

                    // set notifications for this city
                    if (mo.notificationsEnabled.equals("t")) {


                        ma.setMenuAlertButtonState(false);

                    }else{

                        ma.setMenuAlertButtonState(true);
                    }
                    // load the streamlist for this city
                    ma.getCityRadioList(mo.serverIdentifier);

                }

            }
        });


        int scaleTopBottom = scaleValue(10);
        myLayout.setPadding(0, scaleTopBottom, 0, scaleTopBottom);

        LinearLayout buttonView = new LinearLayout(getContext());

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                MainActivity ma = MainActivity.getInstance();

                if (ma != null && ma.userSet != null) {
                    // The current flag is read from MainActivity's userSet.options at this
                    // position, but the new value is written to menuOptions, so both lists must
                    // list the same cities in the same order.
                    String colorVal = ma.userSet.options.get(position).notificationsEnabled;
                    Log.d("BUTTONVAL=", colorVal);


                    // get text view
                    TextView status = (TextView) v.findViewWithTag("alert");

                    if (colorVal.equals("f")) {


                        colorVal = "t";
                        status.setText("on");
                        status.setTextColor(Color.rgb(254, 11, 17));

                    } else {

                        colorVal = "f";

                        status.setText("off");
                        status.setTextColor(Color.rgb(10, 23, 76));
                    }

                    menuOptions.get(position).notificationsEnabled = colorVal;
                    // The label and the flag change before the server answers;
                    // setNotificationStatus undoes the flag only on an IOException.
                    setNotificationStatus(colorVal, menuOptions.get(position).serverIdentifier, ma.userSet.notificationsPort);


                }

            }
        });

        // set size for linear layout
        buttonView.setMinimumHeight(myLayout.getHeight());

        // This padding is in raw pixels, unlike the dp values passed through scaleValue below.
        buttonView.setPadding(0, 0, 10, 0);


        int topBottopBuffer = 30;

        TextView buttonText1 = new TextView(getContext());
        buttonText1.setText("Alerts :");
        buttonText1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        buttonText1.setPadding(scaleValue(15), scaleValue(topBottopBuffer), scaleValue(0), scaleValue(topBottopBuffer));
        TextView buttonText2 = new TextView(getContext());
        buttonText2.setTag("alert");
        buttonText2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        buttonText2.setPadding(scaleValue(5), scaleValue(topBottopBuffer), scaleValue(10), scaleValue(topBottopBuffer));
        // Whitespace is stripped before comparing, so a flag such as "t\n" still shows "on";
        // anything other than "t" shows "off".
        String colorVal = menuOptions.get(position).notificationsEnabled.replaceAll("\\s+", "");
        Log.d("BUTTONVAL=", colorVal);

        if (colorVal.equals("t")) {


            buttonText2.setText("on");
            buttonText2.setTextColor(Color.rgb(254, 11, 17));

        } else {


            buttonText2.setText("off");
            buttonText2.setTextColor(Color.rgb(10, 23, 76));
        }


        // add to button view
        buttonView.addView(buttonText1);
        buttonView.addView(buttonText2);

        // add buttonview with button to menu layout
        myLayout.addView(buttonView);


        //text view
        TextView tv = new TextView(getContext());
        tv.setText(menuOptions.get(position).title);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(10, 0, 10, 0);


        tv.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));

        Drawable leftBorder;
        // Context.getDrawable(int) exists from API 21, so older devices go through
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leftBorder = getContext().getDrawable(R.drawable.left_border_background);

        } else {

            leftBorder = getContext().getResources().getDrawable(R.drawable.left_border_background);
        }
        tv.setBackground(leftBorder);

        // add text view to layout
        myLayout.addView(tv);


        return myLayout;

    }


    /* -----------------------------------------------------------
   HELPER METHODS
   ----------------------------------------------------------------*/
    private int scaleValue(int value) {
        final float scale = getContext().getResources().getDisplayMetrics().density;

        // Rounds half up to whole pixels, e.g. 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
        return (int) (value * scale + 0.5f);
    }


    public void setNotificationStatus(final String val, final String cityName, final String portNum) {

        // The request runs off the UI thread; the thread gets its own Looper so a Handler can post
        // the work to it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                Handler handler = new Handler();
                // With a delay of 0 the runnable runs as soon as Looper.loop starts, on this same
                // background thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        try {


                            HttpClient httpclient = new DefaultHttpClient();
                            // portNum must be a whole number; otherwise parseInt throws, the outer
                            // catch only logs it, and the toggled flag stays as it is.
                            HttpPost httppost = new HttpPost("http://" + serverIP + ":" + Integer.parseInt(portNum));

                            try {
                                httppost.addHeader("Name", cityName);
                                httppost.addHeader("notifications", val);
                                httppost.addHeader("version", "1.0");
                                httppost.addHeader("request", "city-notification");
                                httppost.addHeader("deviceID", androidID);

                                //Execute the request
                                EntityUtils.consume(httpclient.execute(httppost).getEntity());


                            } catch (IOException e) {
                                Log.d("Error DW json - ", e.toString());
                                // the server never got the new status, so the city's row
                                // shows the old one again
                                for (MenuOptions mo : menuOptions) {
                                    if (mo.serverIdentifier.equals(cityName)) {
                                        mo.notificationsEnabled = val.equals("t") ? "f" : "t";
                                    }
                                }
                                MainActivity.getInstance().refreshDrawer();
                            }
                            // Reached after a successful post or a handled IOException; an
                            // exception caught by the outer block skips this shutdown.
                            httpclient.getConnectionManager().shutdown();
                        } catch (Exception e) {

                            Log.d("Error DW json - ", e.toString());

                        }


                        handler.removeCallbacks(this);
                        // Quitting the Looper ends Looper.loop below, so run returns and the
                        // thread finishes after one request.
                        Looper.myLooper().quit();
                    }
                }, 0);

                Looper.loop(); //Loop in the message queue
            }
        };

        thread.start();

    }

    public void sendUserReport(final String userMessage) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        try {


                            // User reports always go to port 9002, unlike notification changes,
                            // which use the port from the user's settings.
                            String url = "http://" + serverIP + ":" + "9002/";
                            HttpPost httppost = new HttpPost(url);
                            HttpResponse response;
                            String versionNum = "1.0";
                            try {

                                CloseableHttpClient httpClient = HttpClientBuilder.create().build();

                                // add message
                                httppost.addHeader("message", userMessage);

                                // add version number
                                httppost.addHeader("version", versionNum);

                                // add power user identifier
                                httppost.addHeader("authid", "userpost");

                                // add request ID
                                httppost.addHeader("request", "general");

                                // add device ID
                                httppost.addHeader("userid", androidID);


                                // The response is only logged; close is skipped if execute throws.
                                response = httpClient.execute(httppost);
                                Log.d("Response", "\nUser post response val = \n" + response);
                                httpClient.close();


                            } catch (IOException e) {
                                Log.d("Error DW json - ", e.toString());
                            }
                        } catch (Exception e) {
                            Log.d("Error DW json - ", e.toString());
                        }


                        handler.removeCallbacks(this);
                        Looper.myLooper().quit();
                    }
                }, 0);

                Looper.loop(); //Loop in the message queue
            }
        };

        thread.start();


    }
}
