/*
 * Dialog button handler that ends the level selection screen by finishing its activity, whichever
 * button index the dialog reports.
 */
package org.torvotro.difference.ui;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final LevelSelectActivity activity;

    ExitClickListener(LevelSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
