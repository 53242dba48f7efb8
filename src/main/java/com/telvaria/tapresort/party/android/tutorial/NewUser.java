/*
 * Holds a list of Overlay objects that starts empty for each new instance.
 */
package com.telvaria.tapresort.party.android.tutorial;

import java.util.ArrayList;

public class NewUser {

    public ArrayList<Overlay> overlay = new ArrayList<Overlay>();
}
