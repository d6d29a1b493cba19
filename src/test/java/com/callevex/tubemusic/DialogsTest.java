/*
 * Exercises the app's dialogs under Robolectric: the sleep timer dialog opened from the main
 * screen, the update notice driven by the "strVersionApp" extra, the exit prompt on back, and the
 * CircularSeekBar that sets the timer. Each test launches MainActivity through launch, then drains
 * the main looper with idle so that posted fragment transactions and handler messages run before
 * any assertion. AppSettings is built in setUp over the same application, so tests can seed the
 * stored sleep time and read back what the dialogs wrote. The last entry of the application's
 * broadcast log shows which timer action a control sent.
 */
package com.callevex.tubemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.callevex.tubemusic.helper.PlayerService;
import com.callevex.tubemusic.ui.CircularSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import unnamed.AppSettings;
import unnamed.SleepTimerDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Application app;
    private AppSettings settings;

    @Before
    public void setUp() {
        // Granting overlay drawing first keeps MainActivity from sending the user to the
        // permission screen, so its normal startup runs in every test here.
        ShadowSettings.setCanDrawOverlays(true);
        app = RuntimeEnvironment.getApplication();
        settings = new AppSettings(app);
    }

    private MainActivity launch(String version) {
        Intent intent = new Intent(app, MainActivity.class);
        if (version != null) {
            intent.putExtra("strVersionApp", version);
        }
        // setup() drives create, start, resume and visible, so the returned activity already has
        // its views laid out.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SleepTimerDialogFragment openSleepTimer(MainActivity activity) {
        activity.findViewById(R.id.btn_sleep_timer).performClick();
        // The click only commits the dialog fragment; idling runs that transaction so
        // findFragmentByTag can see it under the "sleeptimer" tag.
        idle();
        return (SleepTimerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sleeptimer");
    }

    private String lastBroadcast() {
        // Reads the newest broadcast sent through the application; it throws on an empty log, so
        // it must follow an action that broadcasts.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    private static void touch(CircularSeekBar bar, int action, float x, float y) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void openerShowsTheDialogWithTheStoredTime() {
        // 600000 ms is ten minutes, which the dialog must render as "10:00" and load unchanged, as
        // milliseconds, into the bar's progress.
        settings.setTimeSleep(600000);
        SleepTimerDialogFragment fragment = openSleepTimer(launch(null));
        assertTrue(fragment.getDialog().isShowing());
        assertEquals("10:00", fragment.minuteText.getText().toString());
        assertEquals(600000, fragment.timerSeekBar.getProgress());
    }

    @Test
    public void switchingOnCountsDownOnTheBarAndClosesTheAppAtTheEnd() throws Exception {
        // A 2000 ms timer: after one simulated second the bar must show 1000 ms left and the label
        // "00:01".
        settings.setTimeSleep(2000);
        Robolectric.buildService(PlayerService.class).create();
        MainActivity activity = launch(null);
        SleepTimerDialogFragment fragment = openSleepTimer(activity);
        fragment.timerSwitch.setChecked(true);
        assertEquals("action.mwave.INTENT_SLEEP_TIMER_START", lastBroadcast());
        // The first idle runs what the start broadcast queued; idleFor then advances the looper
        // clock by one second so a one-second tick fires.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1000, fragment.timerSeekBar.getProgress());
        assertEquals("00:01", fragment.minuteText.getText().toString());
        // Sleeps real time in 100 ms steps, idling after each, for up to about four seconds, and
        // stops early once the activity is finishing.
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draggingTheBarSetsANewTime() {
        SleepTimerDialogFragment fragment = openSleepTimer(launch(null));
        CircularSeekBar bar = fragment.timerSeekBar;
        float w = bar.getWidth(), h = bar.getHeight();
        // Starts at the right edge, the 3 o'clock point, and drags to the bottom centre; progress
        // is measured clockwise from the top, so 6 o'clock is half the range, which the test
        // expects to be 3600000 ms, shown as "1:00:00".
        touch(bar, MotionEvent.ACTION_DOWN, w, h / 2);
        touch(bar, MotionEvent.ACTION_MOVE, w / 2, h);
        touch(bar, MotionEvent.ACTION_UP, w / 2, h);
        assertEquals(3600000, settings.getTimeSleep());
        assertEquals("1:00:00", fragment.minuteText.getText().toString());
        // A drag is expected to finish with the timer-end broadcast, not a start.
        assertEquals("action.mwave.INTENT_SLEEP_TIMER_END", lastBroadcast());
    }

    @Test
    public void switchingOffEndsTheTimer() {
        settings.setTimeSleep(1500);
        // With 1500 ms stored and sleep enabled, the timer is expected to be running once the
        // service exists and the dialog is open.
        settings.setEnableSleep(true);
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        SleepTimerDialogFragment fragment = openSleepTimer(launch(null));
        assertTrue(service.isSleepTimerRunning);
        fragment.timerSwitch.setChecked(false);
        idle();
        assertFalse(service.isSleepTimerRunning);
        assertNull(service.sleepTask);
        assertFalse(settings.isEnableSleep());
    }

    private DialogFragment updateDialog(MainActivity activity) {
        // Idles first because the update dialog arrives as a fragment transaction, then looks it
        // up by its "dialogupdates" tag; null means none was shown.
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogupdates");
    }

    @Test
    public void updateDialogShowsTheTextAndOpensTheStorePage() throws Exception {
        // The extra is a number, a semicolon and the message; a leading 3 must show the dialog
        // with the text after the semicolon.
        Intent intent = new Intent(app, MainActivity.class).putExtra("strVersionApp", "3;A new version is out");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        FragmentManager manager = controller.get().getSupportFragmentManager();
        // Holding the manager's queue lock stalls a transaction made from any other thread.
        Field pending = FragmentManager.class.getDeclaredField("mPendingActions");
        pending.setAccessible(true);
        // Java monitors are reentrant, so this thread can still queue and run transactions while
        // holding the lock. Finding the fragment inside the block therefore shows that create()
        // commits it on the main thread, because a commit from another thread would block here.
        synchronized (pending.get(manager)) {
            controller.create();
            manager.executePendingTransactions();
            assertNotNull(manager.findFragmentByTag("dialogupdates"));
        }
        // The rest of the lifecycle runs only after the lock is released, bringing the dialog on
        // screen.
        MainActivity activity = controller.start().postCreate(null).resume().visible().get();
        DialogFragment fragment = updateDialog(activity);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertFalse(fragment.isCancelable());
        assertEquals("A new version is out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button must start a VIEW intent for the store details page of the app's own
        // package name.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), opened.getDataString());
    }

    @Test
    public void noUpdateDialogForZeroOrANonNumber() {
        // A leading 0 and a non-numeric leading part must both show no dialog.
        assertNull(updateDialog(launch("0;Nothing new")));
        assertNull(updateDialog(launch("soon;Nothing new")));
    }

    @Test
    public void backWithThePlayerIdleAsksAndExitCloses() {
        MainActivity activity = launch(null);
        // Calls onKeyDown directly with a back key-down event; with nothing playing, the activity
        // answers with a confirmation dialog instead of closing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_app_messager), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void seekBarTurnsTheAngleFromTheTopIntoProgress() {
        CircularSeekBar bar = new CircularSeekBar(app, null);
        final StringBuilder log = new StringBuilder();
        bar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                log.append(progress).append(fromUser ? " " : "? ");
            }

            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                log.append("start ");
            }

            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                log.append("stop");
            }
        });
        // A max of 1200 over a 200 by 200 layout puts the centre at (100, 100), so each quarter
        // turn clockwise from 12 o'clock adds 300.
        bar.setMax(1200);
        bar.layout(0, 0, 200, 200);
        touch(bar, MotionEvent.ACTION_DOWN, 200, 100);  // 3 o'clock
        touch(bar, MotionEvent.ACTION_MOVE, 100, 200);  // 6 o'clock
        touch(bar, MotionEvent.ACTION_MOVE, 0, 100);    // 9 o'clock
        // One pixel left of the top is about 0.57 degrees short of a full turn, which is 1.9 short
        // of 1200, logged as 1198.
        touch(bar, MotionEvent.ACTION_MOVE, 99, 0);     // just before the top
        // Crossing the top while dragging clamps at max instead of wrapping to 0.
        touch(bar, MotionEvent.ACTION_MOVE, 101, 0);    // across the top: stays at max
        touch(bar, MotionEvent.ACTION_UP, 200, 100);
        // A trailing space alone marks a report with fromUser true; the start and stop callbacks
        // frame the gesture.
        assertEquals("start 300 600 900 1198 1200 stop", log.toString());
        bar.setProgress(5000);
        assertEquals(1200, bar.getProgress());
        // One pixel right of the top is about 0.57 degrees, or 1.9 of 1200, so a fresh touch-down
        // jumps straight to 2.
        touch(bar, MotionEvent.ACTION_DOWN, 101, 0);    // a tap jumps
        assertEquals(2, bar.getProgress());
    }
}
