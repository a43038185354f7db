/*
 * Dialog button listener that retries loading the level index by posting an IndexLoader onto the
 * held LevelSelectActivity's handler.
 */
package org.torvotro.difference.ui;

import android.content.DialogInterface;

class IndexRetryClickListener implements DialogInterface.OnClickListener {
    final LevelSelectActivity activity;

    IndexRetryClickListener(LevelSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index load is queued on the handler, so it runs after this click returns.
        activity.handler.post(new IndexLoader(activity));
    }
}
