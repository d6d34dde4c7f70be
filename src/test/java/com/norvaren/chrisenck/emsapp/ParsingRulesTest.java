/*
 * Tests the parsers directly on hand-built answers, with no app or server: the settings parser,
 * the incident parser and the radio station parser. The constants hold one menu option, the user
 * fields without their braces so they can be spliced into an object, and one incident, all under
 * the server's short keys. Each test pins one rule the parsers keep: field order, stream length,
 * refusal, coordinate order and where reading stops.
 */
package com.norvaren.chrisenck.emsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

//The rules by which the server's answers become settings and incidents
@RunWith(RobolectricTestRunner.class)
public class ParsingRulesTest {

    private static final String OPTION = "{\"ti\":\"Riverton\",\"ur\":\"u\",\"si\":\"riverton\",\"ne\":\"t\",\"la\":\"40.7\",\"lo\":\"-74.0\",\"pn\":\"9000\",\"so\":\"1\"}";
    private static final String USER = "\"lastCityViewed\":\"riverton\",\"userID\":\"1\",\"silence\":\"f\",\"bannedStatus\":\"good\","
            + "\"blockedReportingStatus\":\"good\",\"notificationsPort\":\"9001\"";
    private static final String INCIDENT = "{\"ts\":\"09:12\",\"ia\":\"active\",\"in\":\"F1001\",\"la\":\"12 Mill St\",\"lc\":\"Riverton\","
            + "\"lcc\":[-74.0012,40.715],\"ty\":\"fire\",\"tt\":\"Structure Fire\",\"r\":\"Engine 4\"}";

    @Test
    public void settingsReadTheOptionsWhetherMenuCountComesBeforeOrAfterThem() throws Exception {
        // The same settings twice, once with menuCount before the options array and once after it.
        String[] answers = {
                "{" + USER + ",\"menuCount\":2,\"options\":[" + OPTION + "," + OPTION + "]}",
                "{\"options\":[" + OPTION + "," + OPTION + "]," + USER + ",\"menuCount\":2}"};
        for (String answer : answers) {
            UserSettings settings = new UserResponseToJSONTransformer().readJsonString(answer);
            assertEquals(2, settings.options.size());
            assertEquals("Riverton", settings.options.get(1).title);
            assertEquals("t", settings.options.get(1).notificationsEnabled);
            assertEquals("9001", settings.notificationsPort);
        }
    }

    @Test
    public void settingsAreReadWholeFromAStreamOfAnyLength() throws Exception {
        String answer = "{" + USER + ",\"menuCount\":2,\"options\":[" + OPTION + "," + OPTION + "]}";
        // Pads the answer with 0 to 11 trailing spaces, so the stream's length changes while its
        // JSON does not; every length must still yield both options.
        for (int end = 0; end < 12; end++) {
            UserSettings settings = new UserResponseToJSONTransformer()
                    .readJsonStream(new ByteArrayInputStream((answer + " ".repeat(end)).getBytes("UTF-8")));
            assertEquals(2, settings.options.size());
            assertEquals("9001", settings.notificationsPort);
        }
    }

    @Test
    public void settingsRefuseAnAnswerThatIsNotTheirs() {
        for (final String answer : new String[] {
                "unknown request or missing headers: menu",
                "{" + USER + ",\"menuCount\":1,\"options\":[" + OPTION + "," + OPTION + "]}"}) {
            assertThrows(Exception.class, new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    new UserResponseToJSONTransformer().readJsonString(answer);
                }
            });
        }
    }

    @Test
    public void incidentsTakeLongitudeThenLatitudeAndKeepWhatWasReadBeforeAFault() throws Exception {
        // The second incident is cut off after 60 characters and the array is never closed, yet
        // the first incident, read before the fault, is kept.
        ArrayList<EMSIncident> incidents = new EMSIncidentResponseToJSONTransformer()
                .readJsonString("[" + INCIDENT + "," + INCIDENT.substring(0, 60));
        assertEquals(1, incidents.size());
        // lcc holds [-74.0012, 40.715], so its first value is the longitude; a delta of 0 demands
        // the exact float.
        assertEquals(-74.0012f, incidents.get(0).longitude, 0f);
        assertEquals(40.715f, incidents.get(0).latitude, 0f);
        assertEquals("12 Mill St", incidents.get(0).locationAddress);
    }

    @Test
    public void radioStationsAreReadFromTheAnswersFirstLineToItsClosingBracket() throws Exception {
        // After the first line's closing bracket come " x" and a second array; reading stops at
        // that bracket, so only one station is returned.
        ArrayList<RadioStation> stations = new RadioStationJSONTransformer().readJsonStream(new ByteArrayInputStream(
                "[{\"c\":\"riverton\",\"ty\":\"pol\",\"tt\":\"Police\",\"u\":\"http://s\"}] x\n[]".getBytes("UTF-8")));
        assertEquals(1, stations.size());
        assertEquals("http://s", stations.get(0).url);
    }
}
