/*
 * The events DifferenceLayout reports while a level loads and is played.
 */
package org.torvotro.difference;

/**
 * What DifferenceLayout reports to the screen that plays the level.
 */
public interface GameCallbacks {

    /**
     * A tap or a hint found the difference at this position of the level's list.
     */
    void onDifferenceFound(int index);

    /**
     * The last difference was found; manual is false when a hint found it.
     */
    void onLevelSolved(boolean manual);

    /**
     * Called for a tap that is not within the tap radius of any difference. A tap near an already
     * found difference does not call it.
     */
    void onWrongTap();

    /**
     * Both images of the level are shown.
     */
    void onLevelReady();

    /**
     * The level's images could not be loaded.
     */
    void showNoNetworkDialog();
}
