package org.torvotro.difference.ui;

import android.content.DialogInterface;

class RetryClickListener2 implements DialogInterface.OnClickListener {
    final LevelSelectActivity activity;

    RetryClickListener2(LevelSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index load is queued on the handler, so it runs after this click returns.
        activity.handler.post(new IndexLoader(activity));
    }
}
