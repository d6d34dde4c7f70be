/*
 * Builds one clickable row per RadioStation for a list in MainActivity, each a horizontal layout
 * holding the station title. A row also gets a radio icon when the station's URL equals
 * MainActivity.radioURL. Tapping a row starts that stream through MainActivity and passes
 * MainActivity's radioList and the tapped position to setDrawerAdapterRadioList. getCount and
 * getView read the adapter's own radioList field.
 */
package com.norvaren.chrisenck.emsapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

//Array adapter to produce list of radio station buttons for main activity
public class RadioStationListArrayAdapter extends ArrayAdapter<RadioStation> {

    /**
     * The same list object passed to the constructor, so later changes the caller makes to it show
     * up in the next getCount and getView.
     */
    ArrayList<RadioStation> radioList;
    /**
     * Evaluated once at class load, which needs MainActivity.getInstance() to be non-null at that
     * moment.
     */
    static final String androidID = Settings.Secure.getString(MainActivity.getInstance().getApplicationContext().getContentResolver(),
            Settings.Secure.ANDROID_ID);
    /**
     * The row of the station whose URL matched radioURL in the most recent getView that found a
     * match.
     */
    View currentSelection;


    public RadioStationListArrayAdapter(Context context, int textViewResourceId, ArrayList<RadioStation> items) {
        super(context, textViewResourceId, items);
        radioList = items;
    }

    //generate count of 0 if there is no list
    @Override
    public int getCount() {
        int count = 0;
        // A null list gives 0 rows; otherwise the count is radioList.size().
        if(radioList == null) return 0;
        else {
            count = radioList.size();
            Log.d("Count ", " is " + count);
        }
        return count;
    }

    //construct new view
    //set appearance based on station title and the currently playing radio
    //set up the layout parameters
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final RadioStation station;
        // A null element is shown as an empty RadioStation, so its title is blank and its URL ""
        // matches only an empty radioURL.
        if (radioList.get(position) != null) {
            station = radioList.get(position);
        } else {
            station = new RadioStation();
        }
        Log.d("Radio Station- ", station.title);

        // A new row is built on every call and convertView is never reused, so nothing carries
        // over between rows.
        final LinearLayout horzLayout = new LinearLayout(getContext());
        horzLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Paddings are given in dp and converted to pixels, so 15 at density 2.0 becomes 30 px.
        int topBuffer = scaleValue(15);
        int bottomBuffer = scaleValue(15);
        int sideBuffer = scaleValue(20);
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        horzLayout.setLayoutParams(llp1);

        TextView stationTitleView = new TextView(getContext());
        stationTitleView.setPadding(sideBuffer, topBuffer, scaleValue(5), bottomBuffer);
        stationTitleView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
        stationTitleView.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        stationTitleView.setText(station.title);

        MainActivity ma = MainActivity.getInstance();
        if (ma != null) {
            Log.d("MUSIC", "Main activity radio url - " + ma.radioURL + " == " + station.url);
            // The icon is added before the title, so a playing station shows the icon on the left.
            if (station.url.equals(ma.radioURL)) {
                Log.d("MUSIC", " Match found for url, should have icon");
                ImageView iconImage = new ImageView(getContext());
                // Every icon gets the same id, taken from the string's hash.
                iconImage.setId("radioImage".hashCode());
                Drawable icon = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.radio_icon_on, null);
                iconImage.setImageDrawable(icon);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(scaleValue(25), scaleValue(25));
                llp.gravity = Gravity.CENTER;
                llp.setMargins(scaleValue(15), topBuffer, 0, bottomBuffer);
                iconImage.setLayoutParams(llp);
                horzLayout.addView(iconImage);
                currentSelection = horzLayout;
            }
        }
        // Captured by the click listener, which looks the station up again in radioList at click
        // time rather than reusing the one shown.
        final int adjustedPosition = position;

        horzLayout.addView(stationTitleView);
        horzLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start playing the selected station
                //run add image to the layout on this screen
                RadioStation station = radioList.get(adjustedPosition);
                MainActivity ma = MainActivity.getInstance();
                if (ma != null) {
                    // startRadio takes URL, city and title in that order.
                    ma.startRadio( station.url, station.city, station.title);
                    ma.setDrawerAdapterRadioList(ma.radioList, adjustedPosition); //this should set the radio in focus
                }

                // This icon is appended after the title, so after a tap it appears on the right,
                // unlike the icon getView places before the title.
                ImageView iconImage = new ImageView(horzLayout.getContext());
                iconImage.setId("radioImage".hashCode());
                Drawable icon = ResourcesCompat.getDrawable(horzLayout.getContext().getResources(), R.drawable.radio_icon_on, null);
                iconImage.setImageDrawable(icon);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(scaleValue(25), scaleValue(25));
                llp.gravity = Gravity.CENTER;
                // These margins equal getView's 15 dp top and bottom buffers, so both icons line
                // up vertically.
                llp.setMargins(scaleValue(15), scaleValue(15), 0, scaleValue(15));
                iconImage.setLayoutParams(llp);
                horzLayout.addView(iconImage);
            }
        });
        return horzLayout;


    }

    //scale incoming values to adjusted values for mobile display
    private int scaleValue(int value) {
        // density is the display's dp-to-pixel factor. Adding 0.5 before truncating rounds to the
        // nearest pixel, so 15 at density 1.5 gives 22.5 + 0.5 = 23.
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }
}
