/*
 * Checks that the save request from SaveGameManager carries the software version and a well-formed
 * game XML and tracking XML. The test sets up a resort with an island type and one building type
 * in its unrecognized list, adds the resort to the user's owned resorts, and records one tracking
 * event. It then gets the request table from the manager's saveGameRequestData. Finally it
 * URL-decodes the "game" and "tracking" entries and parses each one to read its first Building or
 * Event element.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.telvaria.tapresort.party.android.beans.IslandBean;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.server.SaveGameManager;
import com.telvaria.tapresort.party.android.tracking.TrackingData;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

/** Saving: the save request's game and tracking XML, software version and run numbers. */
@RunWith(RobolectricTestRunner.class)
public class SavingTest {
    @Test
    public void saveRequestCarriesWellFormedGameAndVersions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Resort resort = new Resort(app);
        IslandBean island = new IslandBean();
        island.islandTypeID = "Island1";
        // Bare gets the field as the string "islandBean", so the compiler does not check that name
        // against Resort.
        Bare.set(resort, "islandBean", island);
        // A building type in this list should appear in the game XML as a Building element with
        // Unrecognized="1", which the asserts below check.
        resort.unrecognizedBuildingOfResort.add("RetiredHut");
        User.getInstance().getResortsIOwned().add(resort);
        TapResortConfig.getInstance(Robolectric.buildActivity(Activity.class).setup().get());

        // The event is recorded before the request is built, so the tracking XML has an Event
        // element to check.
        TrackingData.getInstance(app).addIslandPicureSent();

        SaveGameManager manager = SaveGameManager.getInstance(app);
        // On this fresh run, the manager and the "run_number" preference both report 1.
        assertEquals(1, manager.getRunNumber());
        assertEquals(1, TapResortUtils.getInstance(app).getIntegerValuesFromPreference("run_number", 0));
        @SuppressWarnings("unchecked")
        Hashtable<String, String> request = (Hashtable<String, String>) Bare.call(manager, "saveGameRequestData");
        assertEquals(String.valueOf(manager.getSoftwareVersionNumber()), request.get("software_version"));
        // The request values are URL-encoded. Decoding them with US-ASCII and taking their
        // US-ASCII bytes gives the parser the raw XML.
        String game = URLDecoder.decode(request.get("game"), "US-ASCII");
        Element building = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(game.getBytes("US-ASCII"))).getElementsByTagName("Building").item(0);
        assertEquals("RetiredHut", building.getAttribute("BuildingTypeId"));
        assertEquals("1", building.getAttribute("Unrecognized"));
        // The tracked event keeps its type.
        String tracking = URLDecoder.decode(request.get("tracking"), "US-ASCII");
        Element event = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(tracking.getBytes("US-ASCII"))).getElementsByTagName("Event").item(0);
        assertEquals("IslandPictureSent", event.getAttribute("EventType"));
    }
}
