/*
 * Runs when a dialog appears and sets the text color of its positive, negative and neutral buttons
 * to the stored color. DialogHelper attaches it before calling show().
 */
package org.torvotro.difference.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class ColorShowListener implements DialogInterface.OnShowListener {
    final AlertDialog ad;
    final int color;

    ColorShowListener(AlertDialog ad, int color) {
        this.ad = ad;
        this.color = color;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        ad.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        ad.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(color);
    }
}
