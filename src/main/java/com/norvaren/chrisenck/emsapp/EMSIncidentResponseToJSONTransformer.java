/*
 * Turns the server's incident reply into a list of EMSIncident objects. readJsonStream takes only
 * the first line of the stream, cuts it after its last "]" and passes that array to decodeJSON;
 * readJsonString passes a whole string unchanged. decodeJSON walks an array of objects and fills
 * each incident from the keys defined on EMSIncident.
 */
package com.norvaren.chrisenck.emsapp;

import android.util.JsonReader;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class EMSIncidentResponseToJSONTransformer {

    String results = "Not Set Yet ";

    // takes input stream of one complete group of incident data and builds the incident list
    public ArrayList<EMSIncident> readJsonStream(InputStream in) throws IOException {

        ArrayList<EMSIncident> list;


        // Only the first line of the reply is read; the 47 is not used by readIt.
        String re = readIt(in, 47);


        Log.d("Reader ", " Results = \n\n" + re);

        if (re == null) {


            list = new ArrayList<EMSIncident>();


        } else {

            // split off anything after the closing bracket of the json array
            int i = re.lastIndexOf("]") + 1;

            // E.g. "[{...}]ok" splits into "[{...}]" and "ok"; the tail is never used.
            String[] parts = new String[]{
                    re.substring(0, i), re.substring(i)};


            // only decode the json array part
            Reader stringReader = new StringReader(parts[0]);

            JsonReader reader = new JsonReader(stringReader);

            Log.d("City Data ", "setting Incidents for reader -- " + parts[0]);
            try {

                list = decodeJSON(reader);


            } finally {


                reader.close();
            }
        }
        return list;
    }


    public ArrayList<EMSIncident> readJsonString(String re) throws IOException {

        ArrayList<EMSIncident> list;

        Log.d("Reader ", " Results = \n\n" + re);

        if (re == null) {


            list = new ArrayList<EMSIncident>();


        } else {


            Reader stringReader = new StringReader(re);
            JsonReader reader = new JsonReader(stringReader);


            Log.d("City Data ", "setting Incidents for reader -- " + re);
            try {

                list = decodeJSON(reader);


            } finally {


                reader.close();
            }
        }


        return list;
    }


    public ArrayList<EMSIncident> decodeJSON(JsonReader reader) throws IOException {


        ArrayList<EMSIncident> incidentList = new ArrayList<EMSIncident>();

        // Lenient mode lets single-quoted names and strings through, such as the text
        // EMSIncident.getStringFromSelf writes.
        reader.setLenient(true);

        reader.beginArray();
        String name;


        try {
            while (reader.hasNext()) {

                EMSIncident incident = new EMSIncident();
                reader.beginObject();
                int loop = 9;


                // Each object must hold exactly nine pairs; fewer makes nextName throw, and the
                // catch below returns the incidents finished so far.
                for (int i = 0; i < loop; i++) {
                    name = reader.nextName();

                    if (name.equals(EMSIncident.typeTitle_jsonKey)) {


                        incident.typeTitle = reader.nextString();

                    } else if (name.equals(EMSIncident.responders_jsonKey)) {


                        incident.responders = reader.nextString();


                    } else if (name.equals(EMSIncident.timeStamp_jsonKey)) {


                        incident.timeStamp = reader.nextString();


                    } else if (name.equals(EMSIncident.incidentActivityState_jsonKey)) {


                        incident.incidentActivityState = reader.nextString();


                    } else if (name.equals(EMSIncident.incidentNum_jsonKey)) {


                        incident.incidentNum = reader.nextString();

                    } else if (name.equals(EMSIncident.locationAddress_jsonKey)) {


                        incident.locationAddress = reader.nextString();

                    } else if (name.equals(EMSIncident.locationCoordinates_jsonKey)) {


                        // The array is read as [longitude, latitude], the order getStringFromSelf
                        // writes.
                        reader.beginArray();
                        double cord = reader.nextDouble();


                        Log.d("Incident data ", cord + "");
                        incident.longitude = (float) cord;

                        cord = reader.nextDouble();
                        Log.d("Incident data ", cord + "");

                        incident.latitude = (float) cord;


                        reader.endArray();

                    } else if (name.equals(EMSIncident.type_jsonKey)) {


                        name = reader.nextString();
                        Log.d("Incident data ", name);

                        incident.type = name;
                    } else if (name.equals(EMSIncident.locationCity_jsonKey)) {


                        name = reader.nextString();
                        Log.d("Incident data ", name);

                        incident.locationCity = name;
                    }

                }

                reader.endObject();
                // An incident is added only after its object closes, so a failure partway through
                // an object drops just that incident.
                incidentList.add(incident);


            }
            reader.endArray();


        } catch (Exception e) {


            Log.d("Incident Data Error :: ", e.toString());
        }


        return incidentList;
    }


    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {


        BufferedReader r = new BufferedReader(new InputStreamReader(stream));

        // Closing the BufferedReader also closes the InputStream it wraps.
        String s = r.readLine();
        r.close();

        // An empty stream gives null, which readJsonStream reads as no incidents.
        return s;
    }
}
