/*
 * Turns close-system-dialogs broadcasts into listener calls. start and stop register and
 * unregister the receiver, and the registered flag makes repeated calls do nothing. onReceive
 * sends reason "homekey" to onHardwareChanged and "recentapps" to onHardwareAction, and ignores
 * any other reason.
 */
package com.callevex.tubemusic.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener about the home key and the recent-apps key, which the system reports as a
 * close-system-dialogs broadcast with a "reason" extra.
 */
public class HardwareReceiver extends BroadcastReceiver {
    public interface HardwareListener {
        void onHardwareChanged();

        void onHardwareAction();
    }

    public Context context;
    public HardwareListener listener;
    /**
     * Guards against registering twice and against unregistering a receiver that isn't registered,
     * which Android rejects with IllegalArgumentException.
     */
    public boolean registered = false;

    public HardwareReceiver(Context context) {
        this.context = context;
    }

    public void setListener(HardwareListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            registered = true;
        }
    }

    public void stop() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // A broadcast with no listener set, or one without a reason extra, is dropped.
        if (listener == null || reason == null) {
            return;
        }
        if (reason.equals("homekey")) {
            listener.onHardwareChanged();
        } else if (reason.equals("recentapps")) {
            listener.onHardwareAction();
        }
    }
}
