/*
 * Keeps a full-screen translucent overlay holding a dismiss area, hidden until broadcasts ask for
 * it. onCreate registers the broadcast receiver, inflates the overlay, sets its bottom strip
 * colour, hides it and adds it to the window manager. After that, broadcasts toggle the overlay's
 * visibility and recolour the strip through updateBottomBackground. The receiver works on the
 * dismissLayout and bottomView fields that onCreate assigns, and onDestroy removes the overlay and
 * unregisters the receiver.
 */
package com.callevex.tubemusic.helper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.callevex.tubemusic.R;

public class ServiceFloating extends Service {
    /**
     * All four are assigned in onCreate; dismissLayout is the overlay's root view and bottomView
     * is the strip inside it that broadcasts recolour.
     */
    public WindowManager windowManager;
    public RelativeLayout dismissLayout;
    public LayoutInflater layoutInflater;
    public RelativeLayout bottomView;

    /**
     * Returning null means clients cannot bind, so the service is only started and stopped.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * An action compared in onReceive reaches the receiver only if it is also added to this
     * filter.
     */
    public void registerFloatingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.mwave.INTENT_SHOW_DELETE_FLOATING");
        filter.addAction("action.mwave.INTENT_HIDDEN_DELETE_FLOATING");
        filter.addAction("action.mwave.INTENT_MOVE_TO_FLOATING_TOP");
        filter.addAction("action.mwave.INTENT_REMOVE_TO_FLOATING_TOP");
        filter.addAction("action.mwave.INTENT_MOVE_TO_FLOATING_BOTTOM");
        filter.addAction("action.mwave.INTENT_REMOVE_TO_FLOATING_BOTTOM");
        registerReceiver(floatingReceiver, filter);
    }

    /**
     * Shows or hides the dismiss area and recolours the bottom strip. MOVE passes false to
     * updateBottomBackground and REMOVE passes true.
     */
    public BroadcastReceiver floatingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.mwave.INTENT_SHOW_DELETE_FLOATING")) {
                dismissLayout.setVisibility(View.VISIBLE);
            } else if (action.equals("action.mwave.INTENT_HIDDEN_DELETE_FLOATING")) {
                dismissLayout.setVisibility(View.GONE);
            } else if (action.equals("action.mwave.INTENT_MOVE_TO_FLOATING_BOTTOM")) {
                updateBottomBackground(false);
            } else if (action.equals("action.mwave.INTENT_REMOVE_TO_FLOATING_BOTTOM")) {
                updateBottomBackground(true);
            }
        }
    };

    /**
     * onCreate calls this with true, so the strip shows floating_bg until a MOVE broadcast
     * switches it to floating_bg_focus.
     */
    public final void updateBottomBackground(boolean focus) {
        if (focus) {
            bottomView.setBackgroundColor(getResources().getColor(R.color.floating_bg));
        } else {
            bottomView.setBackgroundColor(getResources().getColor(R.color.floating_bg_focus));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerFloatingReceiver();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        WindowManager.LayoutParams params = null;

        // From Android 8.0, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY; older
        // releases take TYPE_PHONE instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The window is not focusable, so it does not take key input from the app on screen.
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        }
        // Inflating with a null parent ignores the root's XML layout parameters; the window params
        // built above size the view instead.
        dismissLayout = (RelativeLayout) layoutInflater.inflate(R.layout.view_dismiss_floating, null);
        bottomView = dismissLayout.findViewById(R.id.view_bottom);
        updateBottomBackground(true);
        // The view stays hidden until a SHOW broadcast arrives, even though it is already attached
        // to the window.
        dismissLayout.setVisibility(View.GONE);
        // Adding an overlay window requires the draw-over-other-apps permission.
        windowManager.addView(dismissLayout, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the view before the service goes away keeps the overlay from staying on screen.
        if (dismissLayout != null) {
            windowManager.removeView(dismissLayout);
        }
        if (floatingReceiver != null) {
            // Pairs with the registration in onCreate; unregistering a receiver that is not
            // registered throws IllegalArgumentException.
            unregisterReceiver(floatingReceiver);
        }
    }
}
