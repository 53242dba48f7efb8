/*
 * Maps String keys to Step objects in a HashMap and keeps a separate list of Overlay objects; both
 * start empty.
 */
package com.telvaria.tapresort.party.android.tutorial;

import java.util.ArrayList;
import java.util.HashMap;

public class TutorialHelp {
    public HashMap<String, Step> stepMap = new HashMap<String, Step>();

    public ArrayList<Overlay> overlay = new ArrayList<Overlay>();

}
