package com.telvaria.tapresort.party.android.common;

/**
 * Marker for classes that share the game's constants.
 */
public interface TapResortConstants {
}
