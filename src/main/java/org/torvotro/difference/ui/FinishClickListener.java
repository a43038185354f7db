/*
 * Dialog button handler that finishes GameActivity; the no-network dialog uses it for its cancel
 * button.
 */
package org.torvotro.difference.ui;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final GameActivity activity;

    FinishClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
