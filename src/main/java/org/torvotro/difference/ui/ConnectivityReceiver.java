/*
 * Receives the connectivity broadcasts GameActivity registers for and hands each one to a
 * NetworkChangeTask posted on the activity's handler.
 */
package org.torvotro.difference.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {
    final GameActivity activity;

    ConnectivityReceiver(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handler.post(new NetworkChangeTask(this));
    }
}
