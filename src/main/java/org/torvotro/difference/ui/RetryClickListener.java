/*
 * Retry button of the no-network dialog: posts a RetryRunnable on the activity's handler instead
 * of reloading inside the click.
 */
package org.torvotro.difference.ui;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final GameActivity activity;

    RetryClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handler.post(new RetryRunnable(this));
    }
}
