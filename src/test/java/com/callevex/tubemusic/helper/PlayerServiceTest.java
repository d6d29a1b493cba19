/*
 * Tests PlayerService, the floating player, by standing in for each side it talks to. Play
 * requests go out through AppUtils.playVideo, and the web page's callbacks arrive by calling the
 * bridge object registered as "PlayerJavaInterface" directly. The service's answers are read from
 * the last javascript: URL loaded into its WebView, from its views, from the posted notification
 * and from AppSettings. startPlayer marks the main activity as running and creates the service
 * before each test, and each helper idles the main looper afterwards so posted broadcasts and
 * handler work land before the assertions.
 */
package com.callevex.tubemusic.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.callevex.tubemusic.R;
import com.callevex.tubemusic.model.VideoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Random;

import unnamed.AppSettings;
import unnamed.AppUtils;
import unnamed.HistoryStore;
import unnamed.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    /**
     * A bare activity, never taken through its lifecycle, used only as a Context to send play
     * requests and broadcasts.
     */
    Activity activity;
    AppSettings settings;
    PlayerService svc;
    PlayerService.PlayerJsBridge page;
    ArrayList<VideoObject> list = new ArrayList<VideoObject>();

    @Before
    public void startPlayer() {
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(Activity.class).get();
        settings = new AppSettings(activity);
        settings.setActivityRunning(true); // MainActivity is open
        svc = Robolectric.buildService(PlayerService.class).create().get();
        // The page's JavaScript calls arrive through the interface the service registered.
        page = (PlayerService.PlayerJsBridge) shadowOf(svc.webView).getJavascriptInterface("PlayerJavaInterface");
        // Three videos, id0 to id2, titled "Song 0" to "Song 2", so a title shows which index is
        // current.
        for (int i = 0; i < 3; i++) {
            VideoObject video = new VideoObject();
            video.setVideoId("id" + i);
            video.setTitle("Song " + i);
            video.setThumbnail("Artist " + i);
            list.add(video);
        }
    }

    void tap(int position) {
        AppUtils.playVideo(activity, list, position);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void report(int state) {
        page.onPlayerStateChanged(state);
        idle();
    }

    void touch(int action, float y) {
        // Only y varies; x stays 0, and the event goes to touchView, the view the float's gestures
        // are read from.
        svc.touchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
        idle();
    }

    void press(String button) throws Exception {
        // Sends the PendingIntent of each action whose title matches, as tapping that button
        // would; a title that is not shown sends nothing.
        for (Notification.Action action : notification().actions) {
            if (button.equals(action.title.toString())) {
                action.actionIntent.send();
            }
        }
        idle();
    }

    void homeKey() {
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
    }

    Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null once the notification has been cancelled, as the Close test checks.
        return shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID);
    }

    String title() {
        return svc.titleText.getText().toString();
    }

    String lastJs() {
        // Commands reach the page as loaded javascript: URLs, so the last one loaded is the last
        // command sent.
        return shadowOf(svc.webView).getLastLoadedUrl();
    }

    int icon(ImageView view) {
        // The resource id the drawable was created from, which tells the play, pause, repeat and
        // shuffle icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapShowsTheTrackKeepsHistoryAndPostsTheNotification() {
        tap(0);
        // The page loaded into the WebView must name the bridge so its script can call back.
        assertTrue(shadowOf(svc.webView).getLastLoadDataWithBaseURL().data.contains("PlayerJavaInterface"));
        assertEquals(View.VISIBLE, svc.floatingRoot.getVisibility());
        assertEquals("Song 0", title());
        assertEquals("Artist 0", svc.authorText.getText().toString());
        assertEquals("Song 0", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist 0", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        svc.nextButton.performClick();
        svc.prevButton.performClick();
        ArrayList<VideoObject> history = new HistoryStore(activity).getAll();
        // Next plays id1, then previous replays id0, which updates its existing row instead of
        // adding a third, and the replayed id0 comes first.
        assertEquals(2, history.size()); // a replay updates its row
        assertEquals("id0", history.get(0).getVideoId());
        assertEquals("Artist 0", history.get(0).getThumbnail());
        assertEquals("id1", history.get(1).getVideoId());
    }

    @Test
    public void pageReadyLoadsTheTrack() {
        tap(1);
        page.onPlayerReady();
        idle();
        // Once the page is ready, the service loads the current track, id1, by its id.
        assertEquals("javascript:loadVideo(\"id1\");", lastJs());
        assertEquals(View.GONE, svc.blackView.getVisibility());
    }

    @Test
    public void playingShowsPauseAndALateReportAfterCloseStops() {
        tap(0);
        report(1);
        assertEquals(R.drawable.ic_pause_circle_outline_68dp, icon(svc.playPauseButton));

        // Closes through the player's own close button; the calls after it are late reports the
        // page may still send.
        svc.floatingRoot.findViewById(R.id.btn_close_player).performClick();
        page.onCurrentTimeChanged(5, 200); // the page's clock may tick once more
        report(-1);
        report(1);
        // The button still shows play and the last command stays stopVideo, so the late playing
        // report does not restart playback.
        assertEquals(R.drawable.ic_play_circle_outline_68dp, icon(svc.playPauseButton));
        assertEquals("javascript:stopVideo();", lastJs());
    }

    @Test
    public void bindingTheRunningPlayerAddsNoSecondWindow() {
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().windowManager);
        int before = windows.getViews().size();
        controller.bind();
        // Binding to a service already created must not add another view to the window manager.
        assertEquals(before, windows.getViews().size());
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle() {
        tap(0);
        svc.prevButton.performClick(); // repeat none stops at both ends
        assertEquals("Song 0", title());
        svc.nextButton.performClick();
        svc.nextButton.performClick();
        // From index 0, three steps of next stop at the last track, index 2, instead of wrapping.
        svc.nextButton.performClick();
        assertEquals("Song 2", title());

        svc.repeatButton.performClick(); // none -> one: the same track again
        assertEquals(R.drawable.ic_repeat_one_28dp, icon(svc.repeatButton));
        svc.prevButton.performClick();
        // Under repeat one, previous keeps the same index, 2.
        assertEquals(2, svc.currentIndex);

        svc.repeatButton.performClick(); // one -> all: wraps both ways
        assertEquals(R.drawable.ic_repeat_all_28dp, icon(svc.repeatButton));
        svc.nextButton.performClick();
        assertEquals("Song 0", title());
        svc.prevButton.performClick();
        assertEquals("Song 2", title());

        svc.repeatButton.performClick(); // all -> none
        svc.shuffleButton.performClick();
        assertEquals(R.drawable.ic_shuffle_enable_28dp, icon(svc.shuffleButton));
        // With shuffle on, a Random whose nextInt always returns 1 makes the pick index 1 whatever
        // the bound.
        svc.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 1;
            }
        };
        svc.prevButton.performClick();
        assertEquals("Song 1", title());
    }

    @Test
    public void endedPlaysTheNext() {
        tap(0);
        page.onPlayerReady();
        // State 0 ends the track; the service moves to index 1 and loads it into the page that is
        // already ready.
        report(0);
        assertEquals("Song 1", title());
        assertEquals("javascript:loadVideo(\"id1\");", lastJs());
    }

    @Test
    public void notificationButtonsAct() throws Exception {
        tap(1);
        // The paused notification offers Play; after the page reports playing it offers Pause
        // instead.
        press("Play");
        assertEquals("javascript:playVideo();", lastJs());
        report(1);
        press("Pause");
        assertEquals("javascript:pauseVideo();", lastJs());
        // Under repeat none, Next from index 1 reaches 2 and Previous returns to 1.
        press("Next");
        assertEquals("Song 2", title());
        press("Previous");
        assertEquals("Song 1", title());
        press("Close");
        assertEquals(View.GONE, svc.floatingRoot.getVisibility());
        assertNull(notification());
    }

    @Test
    public void dragToTheBottomAreaCloses() {
        // ServiceFloating has to exist because the dismiss area and the bottom target checked
        // below belong to it.
        ServiceFloating floating = Robolectric.buildService(ServiceFloating.class).create().get();
        tap(0);
        touch(MotionEvent.ACTION_DOWN, 0);
        assertEquals(View.VISIBLE, floating.dismissLayout.getVisibility());
        // A move to y 5000 must put the bottom target in its focus colour.
        touch(MotionEvent.ACTION_MOVE, 5000);
        assertEquals(activity.getColor(R.color.floating_bg_focus), ((ColorDrawable) floating.bottomView.getBackground()).getColor());
        svc.lastTouchTime -= 1000; // held for a second: a drag, not a tap
        touch(MotionEvent.ACTION_UP, 5000);
        // Dropping there hides both the dismiss area and the player and stores services as off.
        assertEquals(View.GONE, floating.dismissLayout.getVisibility());
        assertEquals(View.GONE, svc.floatingRoot.getVisibility());
        assertFalse(settings.isServices());
    }

    @Test
    public void homeKeyShrinksTheFullScreenPlayerOrClosesWithTheFloatOff() {
        tap(0);
        touch(MotionEvent.ACTION_DOWN, 0); // a tap on the float goes full screen
        touch(MotionEvent.ACTION_UP, 0);
        // Calls onConfigurationChanged directly because nothing rotates in the test; after it the
        // stored float status must read 1.
        svc.onConfigurationChanged(svc.getResources().getConfiguration());
        assertEquals(1, settings.getFloatStatus());
        homeKey();
        assertEquals(0, settings.getFloatStatus());
        // The home key brings the window back to WRAP_CONTENT width with status 0, and the float
        // stays visible.
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, svc.windowParams.width);
        assertEquals(View.VISIBLE, svc.floatingRoot.getVisibility());

        // With floating disabled, the same key closes the player instead.
        settings.setFloatEnabled(0);
        homeKey();
        assertEquals(View.GONE, svc.floatingRoot.getVisibility());
    }

    @Test
    public void screenOffPausesWithTheLockDialogUntilToldNotToShowIt() {
        tap(0);
        report(1);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Turning the screen off while playing pauses the page and shows the lock-screen dialog.
        assertEquals("javascript:pauseVideo();", lastJs());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.oops_lock_screen_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Don't show again"
        idle();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // After "Don't show again", the latest dialog must not be showing after a second screen
        // off.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
