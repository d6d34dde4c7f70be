package com.norvaren.chrisenck.emsapp;

import android.util.JsonReader;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

//Code for transforming inputstream or json into list of radio objects

public class RadioStationJSONTransformer {

    //parses the input stream on an android device and transforms the input to a RadioStation object list
    public ArrayList<RadioStation> readJsonStream(InputStream in) throws IOException {
        ArrayList<RadioStation> radioList;
        String re = readIt(in, 47);
        Log.d("Reader ", " Results = \n\n" + re);
        if(re == null) radioList = new ArrayList<RadioStation>();
        else {
            //only the part up to the last closing bracket is parsed
            int i = re.lastIndexOf("]");
            i++;
            String parts[] = {re.substring(0, i), re.substring(i)};
            JsonReader reader = new JsonReader(new StringReader(parts[0]));
            Log.d("Radio Data ", "setting Radio for reader -- " + parts[0]);
            try {
                radioList = decodeJSON(reader);
            } finally {
                reader.close();
            }
            return radioList;
        }
        return radioList;
    }


    //constructs through server or test of JSON string
    public ArrayList<RadioStation> readJsonString(String re) throws IOException {
        ArrayList<RadioStation> radioList;
        Log.d("Reader ", " Results = \n\n" + re);
        if(re == null) radioList = new ArrayList<RadioStation>();
        else{
            JsonReader reader = new JsonReader(new StringReader(re));
            try {
                radioList = decodeJSON(reader);
            } finally {
                reader.close();
            }
            return radioList;
        }
        return radioList;
    }

    //reads an array of radio station objects, each with the four fields c, ty, tt and u;
    //any other field is skipped
    public ArrayList<RadioStation> decodeJSON(JsonReader reader) throws IOException{
        RadioStation mStation;
        ArrayList<RadioStation> radioList = new ArrayList<RadioStation>();
        reader.setLenient(true);
        reader.beginArray();
        String nextFieldType;
        String nextField;

        try {
            while (reader.hasNext()) {
                mStation = new RadioStation();
                reader.beginObject();
                while (reader.hasNext()) {
                    //iterate and extract field name and value
                    nextField = reader.nextName();
                    if (nextField.equals(RadioStation.type_jsonKey)) {
                        mStation.type = reader.nextString();
                    } else if (nextField.equals(RadioStation.title_jsonKey)) {
                        mStation.title = reader.nextString();
                    } else if (nextField.equals(RadioStation.city_jsonKey)) {
                        mStation.city = reader.nextString();
                    } else if (nextField.equals(RadioStation.url_jsonKey)) {
                        mStation.url = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                radioList.add(mStation);
            }
            reader.endArray();
            if (reader.hasNext()) {
                nextFieldType = reader.nextName();
                Log.d("Radio Data Extra :: ", nextFieldType);
            }
        }catch (Exception e){Log.d("Radio Data Error :: ", e.toString());}
        return radioList;
    }

    //CODE FOR PROCESSING DATA FROM SERVER
    //reads the first line of the input from the server
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        String s = r.readLine();
        r.close();
        return s;
    }

}
