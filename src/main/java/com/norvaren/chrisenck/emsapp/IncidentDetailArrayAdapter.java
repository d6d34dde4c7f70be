/*
 * Builds, in code, every row of a list that shows one incident's details and, optionally, a
 * feedback row at the end. getCount adds one row past the incidents when the user's
 * blockedReportingStatus is "good", and getView returns the feedback cell for that last position
 * and an incident card for every other one. Each card reads the first item of incidentList, and a
 * tap on it asks MainActivity to zoom to that incident. The feedback cell is built closed or open
 * depending on feedBackOpen. The open cell's Send button passes the typed text, with the first
 * incident's serialized form, to NetworkRequestor and then rewrites whichever cell the activity
 * holds under id 114.
 */
package com.norvaren.chrisenck.emsapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * convertView is never reused, so each getView call creates a fresh set of views.
 */
public class IncidentDetailArrayAdapter extends ArrayAdapter<EMSIncident> {

    /**
     * This is the same list object passed to ArrayAdapter, so getCount and getView see the same
     * items the superclass holds.
     */
    ArrayList<EMSIncident> incidentList;
    /**
     * Only blockedReportingStatus is read, by getCount, to decide whether the feedback row exists.
     */
    UserSettings userData;
    /**
     * This is evaluated once, when the class is initialized, so MainActivity.getInstance() must
     * already return an activity before the adapter is first used, or initialization fails.
     */
    static final String androidID = Settings.Secure.getString(MainActivity.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    /**
     * getView reads this to choose between the open and the closed feedback cell; it starts false,
     * so the closed prompt is built first.
     */
    boolean feedBackOpen = false;

    public IncidentDetailArrayAdapter(Context context, int textViewResourceId, UserSettings userSet, ArrayList<EMSIncident> items)
    {
        super(context,textViewResourceId,items);
        incidentList = items;
        userData = userSet;
    }

    /**
     * Stacks these views top to bottom: icon, type title, number with time, address, a "Responding
     * Units" header and the responder names. Each view gets its own dp padding converted by
     * scaleValue.
     */
    public LinearLayout getIncidentInfoWindow()
    {
        EMSIncident incident;
        // A null first element gets a new EMSIncident with its default fields, so the card still
        // builds.
        if (incidentList.get(0) != null) {
            incident = incidentList.get(0);
        }
        else{
            incident = new EMSIncident();
        }

        //Master Layout
        LinearLayout masterLayout = new LinearLayout(getContext());
        masterLayout.setOrientation(LinearLayout.VERTICAL);
        // The listener at the end of this method replaces this one, because a view keeps only its
        // last click listener.
        masterLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                MainActivity ma = MainActivity.getInstance();
                                                if (ma != null) {
                                                    ma.dismissKeyboard();
                                                }
                                            }
                                        });
        masterLayout.setPadding(0, 0, 0, 0);

        // The three buffer variables are reassigned before each view, so each view's padding is
        // set from the values just above it.
        int topBuffer = scaleValue(40);
        int bottomBuffer = scaleValue(20);
        int sideBuffer = scaleValue(80);


        //Icon image view
        Drawable icon = null;
        ImageView iconImage = new ImageView(getContext());
        iconImage.setPadding(sideBuffer,topBuffer,sideBuffer,bottomBuffer);

        //Icon by incident type
        if(incident.type.equals("fire")) {
            icon =  ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.fire_icon_med, null);
        }
        else if(incident.type.equals("pol")) {
            icon =  ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.police_icon_med, null);
            // mutate() gives this drawable its own state, so the blue tint does not carry over to
            // other drawables loaded from the same resource.
            icon.mutate().setColorFilter(Color.rgb(0,25,143),PorterDuff.Mode.SRC_ATOP);
        }
        else if(incident.type.equals("med")) {
            icon =  ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.medical_icon_med, null);
        }
        else if(incident.type.equals("imp")){
            icon =  ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.alert_icon_med, null);
        }
        else{
            iconImage.setVisibility(View.GONE);
        }
        // In the hidden case icon is still null here, which clears the image.
        iconImage.setImageDrawable(icon);
        masterLayout.addView(iconImage);

        topBuffer = scaleValue(20);
        bottomBuffer = scaleValue(30);
        sideBuffer = scaleValue(10);
        //Title View
        TextView incidentTitleView = new TextView(getContext());
        incidentTitleView.setPadding(sideBuffer,topBuffer,sideBuffer,bottomBuffer);
        incidentTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        incidentTitleView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        incidentTitleView.setText(incident.typeTitle);
        masterLayout.addView(incidentTitleView);


        topBuffer = scaleValue(0);
        bottomBuffer = scaleValue(10);
        sideBuffer = scaleValue(10);
        //Incident number
        TextView incidentIDTitleView = new TextView(getContext());
        incidentIDTitleView.setPadding(sideBuffer,topBuffer,sideBuffer,bottomBuffer);
        incidentIDTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        incidentIDTitleView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        // For example, incidentNum 42 with timeStamp "10:05" shows "#42" with "10:05" on the line
        // below.
        incidentIDTitleView.setText("#" + incident.incidentNum +"\n" + incident.timeStamp);
        masterLayout.addView(incidentIDTitleView);


        topBuffer = scaleValue(20);
        bottomBuffer = scaleValue(20);
        sideBuffer = scaleValue(10);
        //Address View
        TextView locationAddressTitleView = new TextView(getContext());
        locationAddressTitleView.setPadding(sideBuffer,topBuffer,sideBuffer,bottomBuffer);
        locationAddressTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        locationAddressTitleView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        locationAddressTitleView.setText(incident.locationAddress +"\n" + incident.locationCity);
        masterLayout.addView(locationAddressTitleView);

        topBuffer = scaleValue(20);
        bottomBuffer = scaleValue(10);
        sideBuffer = scaleValue(10);
        //Responding units title
        TextView incidentResponderTitleView = new TextView(getContext());
        incidentResponderTitleView.setPadding(sideBuffer,topBuffer,sideBuffer,bottomBuffer);
        incidentResponderTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        incidentResponderTitleView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        incidentResponderTitleView.setText("Responding Units");
        masterLayout.addView(incidentResponderTitleView);

        topBuffer = scaleValue(10);
        bottomBuffer = scaleValue(60);
        sideBuffer = scaleValue(10);
        //Responder Names
        TextView incidentResponderNameView = new TextView(getContext());
        incidentResponderNameView.setPadding(sideBuffer,topBuffer,sideBuffer,bottomBuffer);
        incidentResponderNameView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        incidentResponderNameView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        incidentResponderNameView.setText(incident.responders);
        masterLayout.addView(incidentResponderNameView);


        // The incident used here is the one picked at the top of the method, so a tap zooms to the
        // incident the card displays and also hides the keyboard.
        masterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity ma = MainActivity.getInstance();

                if (ma != null) {
                    ma.zoomToIncident(incident.incidentNum, incident.longitude, incident.latitude);
                    ma.dismissKeyboard();
                }
            }
        });

        return masterLayout;
    }

    /**
     * A null list gives 0 rows. With 3 incidents, status "good" gives 4 rows (the fourth is the
     * feedback cell) and any other status gives 3.
     */
    @Override
    public int getCount() {
        if (incidentList == null)
            return 0;
        if (userData.blockedReportingStatus.equals("good")) {
            return incidentList.size() + 1;
        } else {
            return incidentList.size();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the extra row that getCount adds can reach position == size, so the feedback cell
        // appears only when the status is "good".
        if (position == incidentList.size()) {
            if (feedBackOpen) {
                return getFeedbackCellOpen();
            }
            else {
                return getFeedbackCellClosed();
            }
        }
        else {
            // Every other position builds a new card from the first incident, whatever the
            // position.
            return getIncidentInfoWindow();
        }
    }

    /**
     * Builds a vertical cell with an explanatory label, a text field limited to 400 characters and
     * a Send view. Send finds the label by id and the field by tag in order to change them after
     * the message is sent.
     */
    public LinearLayout getFeedbackCellOpen() {

        /*
         * Feedback is enabled so show open input field
         */
        LinearLayout feedBackView = new LinearLayout(getContext());
        // The same id as the closed cell, so the Send handler finds whichever is shown.
        feedBackView.setId(114);
        feedBackView.setOrientation(LinearLayout.VERTICAL);
        MainActivity ma = MainActivity.getInstance();

        if (ma != null) {
            // The header listener is set again each time this cell is built, so tapping the menu
            // header hides the keyboard while the cell exists.
            RelativeLayout header = (RelativeLayout)ma.findViewById(R.id.menu_header);
            header.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      MainActivity ma = MainActivity.getInstance();
                                                      if (ma != null) {
                                                          ma.dismissKeyboard();
                                                      }
                                                  }
                                              });

        }


        feedBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity ma = MainActivity.getInstance();
                if (ma != null) {
                    ma.dismissKeyboard();
                }
            }
        });
        int sideBuffer = scaleValue(20);
        int topBottomBuffer = scaleValue(40);

        //Subtitle
        TextView label = new TextView(getContext());
        // Both feedback cells use the hash of "label" as the label's id, so the Send handler can
        // find the label in whichever cell is shown.
        label.setId("label".hashCode());
        label.setPadding(sideBuffer,scaleValue(5),sideBuffer,scaleValue(10));
        label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        label.setText("Your message will automatically include the incident above");
        feedBackView.addView(label);


        final EditText userInput = new EditText(getContext());
        int maxLength = 400;
        InputFilter[] fArray = new InputFilter[1];
        // LengthFilter drops any typed or pasted characters beyond 400.
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        userInput.setFilters(fArray);
        userInput.setId(1234);
        // The Send handler looks the field up by this tag and removes it once the message has
        // gone.
        userInput.setTag("userFeedbackTextView");
        userInput.setPadding(scaleValue(30),0,scaleValue(30),0);
        userInput.setHeight(scaleValue(150));
        userInput.setWidth(scaleValue(275));
        // Tapping the field scrolls the activity's cityList list view, if that view is present.
        userInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity ma = MainActivity.getInstance();

                if(ma != null) {
                    ListView menuListView = (ListView)ma.findViewById(R.id.cityList);
                    if (menuListView != null) {
                        menuListView.smoothScrollToPosition(menuListView.getHeight());
                    }
                }
            }
        });
        userInput.setText("");


        //Send button below the input field
        feedBackView.setMinimumHeight(scaleValue(700));
        feedBackView.addView(userInput);
        TextView sendView = new TextView(getContext());
        sendView.setPadding(sideBuffer,topBottomBuffer,sideBuffer,0);
        sendView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        sendView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, scaleValue(200)));
        sendView.setText("Send");
        // The text is read when Send is tapped, not when the cell is built.
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userMessage = userInput.getText().toString();
                // Empty text sends nothing; a single space still counts as a message. The field is
                // cleared before MainActivity is checked, so with no activity instance the cleared
                // text is not sent.
                if (userMessage.length() >= 1) {
                    userInput.setText("");
                    MainActivity ma = MainActivity.getInstance();
                    if (ma != null) {
                        ma.dismissKeyboard();
                        // The message goes with the incident above, as the label says.
                        NetworkRequestor.getInstance().sendUserReport(userMessage + " " + incidentList.get(0).getStringFromSelf());
                        // 114 is the id given to the feedback cell, open or closed. If that view is
                        // not in the activity, only a log line is written.
                        LinearLayout masterLayout = (LinearLayout) ma.findViewById(114);
                        // After a send, the cell loses its click listener and its text field, and
                        // its label changes to a thank-you. No second message can be sent from
                        // this cell until the adapter builds it again.
                        if (masterLayout != null) {
                            masterLayout.setOnClickListener(null);
                            View editLayout = masterLayout.findViewWithTag("userFeedbackTextView");
                            if (editLayout != null) {
                                masterLayout.removeView(editLayout);
                            }
                            TextView label = (TextView) masterLayout.findViewById("label".hashCode());
                            if (label != null) {
                                label.setText("Thanks for your help!");
                            }
                        } else {
                            Log.d("OnClick", " Feedback view master layout was null");
                        }
                    }
                }
            }
        });
        feedBackView.addView(sendView);
        return feedBackView;
    }

    /**
     * Builds the prompt cell. A tap on it hides the cell and asks MainActivity to show its error
     * popup with a new, empty View.
     */
    public LinearLayout getFeedbackCellClosed() {

        /*
         * Feedback is disabled so show a prompt to enable
         */
        LinearLayout feedBackView = new LinearLayout(getContext());
        feedBackView.setId(114);
        feedBackView.setOrientation(LinearLayout.VERTICAL);
        feedBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the clicked view, which is this cell, so the cast to LinearLayout matches.
                LinearLayout masterLayout = (LinearLayout) v;
                if (masterLayout != null) {
                    masterLayout.setVisibility(View.GONE);
                } else {
                    Log.d("OnClick", " Feedback view master layout was null");
                }
                MainActivity ma = MainActivity.getInstance();
                if (ma != null) {
                    ma.showErrorPopup(new View(getContext()));
                }

            }
        });
        int side = scaleValue(20);
        int top = scaleValue(40);
        TextView label = new TextView(getContext());
        // Uses the same id as the open cell's label, so both cells can be found in the same way.
        label.setId("label".hashCode());
        label.setPadding(side, top, side, top);
        label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        label.setText("See a mistake in this report?\nLet us know here!");
        feedBackView.addView(label);

        return feedBackView;

    }



    /**
     * Converts dp to pixels using the screen density, rounding to the nearest pixel by adding 0.5
     * before truncating. For example, 25 dp at density 1.5 is 37.5, plus 0.5 is 38.0, which gives
     * 38 px.
     */
    private int scaleValue(int value){

        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (value*scale + 0.5f);

    }
}
