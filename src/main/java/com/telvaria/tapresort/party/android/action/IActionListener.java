package com.telvaria.tapresort.party.android.action;

import com.telvaria.tapresort.party.android.graphics.Object2D;

/**
 * Callbacks fired by an action when it starts and when it finishes.
 */
public interface IActionListener {

    /**
     * notify when the action has started
     *
     * @param action2D
     */
    void onActionStart(Object2D action2D);


    /**
     * notify when some action has finished
     *
     * @param action2D
     */
    void onActionEnd(Object2D action2D);
}
