/*
 * Builds the sleep-timer dialog and keeps it in step with AppSettings and with broadcasts.
 * onCreateDialog registers timerReceiver on the activity, then createDialog reads the saved time
 * and enabled flag, wires the seek bar and switch listeners, and returns an AlertDialog shown as
 * an overlay window. Releasing the seek bar or flipping the switch writes the setting and sends
 * START or END; TIMER_SENDER broadcasts move the seek bar, and onDestroy unregisters the receiver.
 */
package unnamed;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.callevex.tubemusic.R;
import com.callevex.tubemusic.ui.CircularSeekBar;

/**
 * Dialog for the sleep timer: a circular seek bar sets the duration and a switch enables it.
 * Changes are saved to AppSettings and announced by START or END broadcasts.
 */
public class SleepTimerDialogFragment extends DialogFragment {

    /**
     * ARGB colors: circleColor draws the track, inactiveColor marks pointer and progress while the
     * timer is off, the two active colors while it is on.
     */
    public final int circleColor = 0xFF8E8E8E;
    public final int inactiveColor = 0xFF222222;
    public int activeProgressColor = 0xFFFF1744;
    public int activePointerColor = 0xFFDB002B;

    public TextView minuteText, onText, offText;
    public Switch timerSwitch;
    public CircularSeekBar timerSeekBar;
    public AlertDialog.Builder dialogBuilder;

    public int selectedTime = 0;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch.
     */
    public boolean isSeeking = false;
    public AppSettings prefs;

    /**
     * Each call replaces prefs and every view field, so listeners and timerReceiver act on the
     * views of the latest dialog built.
     */
    public final Dialog createDialog(final FragmentActivity activity) {

        prefs = new AppSettings(activity);
        selectedTime = prefs.getTimeSleep();

        final View view = LayoutInflater.from(activity).inflate(R.layout.sleep_time_dialog, null);

        dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setTitle("Time sleep");
        dialogBuilder.setView(view);

        onText = view.findViewById(R.id.txt_on);
        offText = view.findViewById(R.id.txt_off);

        minuteText = view.findViewById(R.id.txt_minute);
        minuteText.setText(TimeUtils.format(prefs.getTimeSleep()));

        timerSeekBar = view.findViewById(R.id.seek_timer);

        timerSeekBar.setPointerHaloColor(activeProgressColor);
        timerSeekBar.setPointerAlpha(activeProgressColor);

        timerSeekBar.setCircleColor(circleColor);

        if (prefs.isEnableSleep()) {
            timerSeekBar.setPointerColor(activePointerColor);
            timerSeekBar.setCircleProgressColor(activeProgressColor);
        } else {
            timerSeekBar.setPointerColor(inactiveColor);
            timerSeekBar.setCircleProgressColor(inactiveColor);
        }
        // Progress shares the unit of the saved sleep time: the stored value goes straight into
        // setProgress and the released value back into setTimeSleep.
        timerSeekBar.setMax(7200000);
        timerSeekBar.setProgress(prefs.getTimeSleep());
        // Dragging only updates the text; the value is saved and broadcast once, when the touch
        // ends.
        timerSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                minuteText.setText(TimeUtils.format(progress));
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                isSeeking = false;
                int progress = seekBar.getProgress();
                minuteText.setText(TimeUtils.format(progress));
                prefs.setTimeSleep(progress);

                // The broadcast follows the saved flag, so moving the bar while the switch is off
                // still sends END.
                if (prefs.isEnableSleep()) {
                    activity.sendBroadcast(new Intent("action.mwave.INTENT_SLEEP_TIMER_START"));
                } else {
                    activity.sendBroadcast(new Intent("action.mwave.INTENT_SLEEP_TIMER_END"));
                }
            }
        });

        timerSwitch = view.findViewById(R.id.switch_time);
        timerSwitch.getThumbDrawable().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
        timerSwitch.getTrackDrawable().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);

        // Tint lists exist only on API 23 and newer; older devices keep just the grey filters set
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timerSwitch.setThumbTintList(AppUtils.getSwitchTintList(getActivity()));
            timerSwitch.setTrackTintList(AppUtils.getSwitchTintList(getActivity()));
        }
        timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                // The flag is stored before any broadcast and regardless of the saved time.
                prefs.setEnableSleep(checked);
                if (checked) {
                    // A saved time of 1000 or less leaves the switch on without START or active
                    // seek-bar colors; with 500, only the switch turns red.
                    if (prefs.getTimeSleep() > 1000) {
                        timerSeekBar.setPointerColor(activePointerColor);
                        timerSeekBar.setCircleProgressColor(activeProgressColor);
                        activity.sendBroadcast(new Intent("action.mwave.INTENT_SLEEP_TIMER_START"));
                    }

                    timerSwitch.getThumbDrawable().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
                    timerSwitch.getTrackDrawable().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
                } else {
                    timerSeekBar.setPointerColor(inactiveColor);
                    timerSeekBar.setCircleProgressColor(inactiveColor);
                    activity.sendBroadcast(new Intent("action.mwave.INTENT_SLEEP_TIMER_END"));

                    timerSwitch.getThumbDrawable().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
                    timerSwitch.getTrackDrawable().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
                }
            }
        });

        // The listener is already attached. If the saved state is enabled, this call fires it, and
        // it sends START.
        timerSwitch.setChecked(prefs.isEnableSleep());

        // Opening the dialog with the saved state off sends END.
        if (!prefs.isEnableSleep()) {
            activity.sendBroadcast(new Intent("action.mwave.INTENT_SLEEP_TIMER_END"));
        }

        // The empty handler still adds the button; AlertDialog closes itself after a button click.
        dialogBuilder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog timerDialog = dialogBuilder.create();
        // The overlay window type is set on the created dialog, before it is shown.
        timerDialog.getWindow().setType(AppUtils.getOverlayWindowType());

        timerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });

        return timerDialog;
    }

    /**
     * Mirrors the running timer: the timer extra, 0 when absent, becomes the seek bar progress
     * without being written to prefs.
     */
    public BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.mwave.INTENT_TIMER_SENDER")) {
                int currentTime = intent.getIntExtra("timer", 0);
                timerSeekBar.setProgress(currentTime);
            }
        }
    };

    /**
     * Registered on the activity rather than the fragment, so it stays active until onDestroy
     * unregisters it.
     */
    public final void registerTimerReceiver() {
        IntentFilter newIntentFilter = new IntentFilter();
        newIntentFilter.addAction("action.mwave.INTENT_TIMER_SENDER");
        getActivity().registerReceiver(timerReceiver, newIntentFilter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Registration comes first and is undone in onDestroy; each onCreateDialog registration
        // relies on that matching unregister.
        registerTimerReceiver();
        return createDialog(getActivity());
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(timerReceiver);
        super.onDestroy();
    }
}
