/*
 * Static helpers for the app's dialogs: newDialogBuilder applies the dialog theme, and showDialog
 * creates, tints and shows the dialog, returning it so callers can add settings.
 */
package org.torvotro.difference.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import org.torvotro.difference.R;

public abstract class DialogHelper {

    /**
     * Shows the dialog with its buttons tinted in the level item text color
     */
    public static Dialog showDialog(AlertDialog.Builder d) {
        AlertDialog ad = d.create();
        int color = d.getContext().getResources().getColor(R.color.level_item_text);
        // The listener is set before show() so that it fires for this showing.
        ad.setOnShowListener(new ColorShowListener(ad, color));
        ad.show();
        return ad;
    }

    public static AlertDialog.Builder newDialogBuilder(Context ctx) {
        return new AlertDialog.Builder(ctx, R.style.DialogTheme);
    }

}
