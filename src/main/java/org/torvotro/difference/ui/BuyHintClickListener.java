/*
 * On confirm, takes 30 coins, asks the layout for a hint and refreshes the header so the new
 * balance shows.
 */
package org.torvotro.difference.ui;

import android.content.DialogInterface;

class BuyHintClickListener implements DialogInterface.OnClickListener {
    final GameActivity activity;

    BuyHintClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.playerInfo.money -= 30;
        activity.differenceLayout.showHint();
        activity.updateHeader();
    }
}
