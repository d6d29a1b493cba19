/*
 * Checks MainActivity's startup and how it reacts to keys, player broadcasts and rotation, under
 * Robolectric. Startup depends on the overlay permission set through ShadowSettings. When it is
 * granted, the activity starts its services and builds five tabs kept in step with the view pager;
 * when it is denied, it only opens the permission screen. Broadcasts are sent through the activity
 * and take effect once the main looper is idled, and turn pairs the full-screen broadcast with the
 * configuration change a real rotation would bring.
 */
package com.callevex.tubemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import com.callevex.tubemusic.helper.PlayerService;
import com.callevex.tubemusic.helper.ServiceFloating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.PlaylistFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsServicesAndShowsFiveTabsInStepWithThePager() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        List<String> started = new ArrayList<>();
        // Drains the shadow's queue of started services in start order, so index 0 is the first
        // one started.
        for (Intent service; (service = shadow.getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        // ServiceFloating must be started before anything else, while PlayerService only has to
        // appear somewhere in the list.
        assertEquals(ServiceFloating.class.getName(), started.get(0));
        assertTrue(started.contains(PlayerService.class.getName()));

        Menu menu = activity.bottomNavigation.getMenu();
        String[] titles = {"Genre", "Search", "Playlist", "History", "Related"};
        assertEquals(titles.length, menu.size());
        assertEquals(titles.length, activity.viewPager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        // Selecting the History item must move the pager to page 3, and moving the pager to page 4
        // must check the fifth item, so the two stay linked both ways.
        activity.bottomNavigation.setSelectedItemId(R.id.nav_history);
        assertEquals(3, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(4);
        assertTrue(menu.getItem(4).isChecked());
    }

    @Test
    public void asksForTheOverlayPermissionBeforeStartingServices() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // Without the permission, no service is started at all.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void volumeKeysAndPlayerBroadcastsReachTheActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent volume = sent.get(sent.size() - 1);
        assertEquals("action.mwave.INTENT_VOLUME_CHANGE", volume.getAction());
        // The volume extra must equal the music stream's current volume, with -1 marking a missing
        // extra.
        assertEquals(activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getIntExtra("volume", -1));

        activity.sendBroadcast(new Intent("action.mwave.INTENT_CHANGE_FULL_SCREEN").putExtra("full", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        activity.sendBroadcast(new Intent("action.mwave.ACTION_NOTIFICATION_CLOSE"));
        shadowOf(Looper.getMainLooper()).idle();
        // The close action from the notification must finish the activity.
        assertTrue(activity.isFinishing());
    }

    /** Sends the player's full-screen broadcast, then turns the screen as the system would. */
    static void turn(ActivityController<MainActivity> controller, boolean full, String orientation) {
        controller.get().sendBroadcast(new Intent("action.mwave.INTENT_CHANGE_FULL_SCREEN").putExtra("full", full));
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the qualifiers and then calling configurationChange delivers the new orientation
        // the way a real rotation would.
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange();
    }

    static boolean isFullScreen(MainActivity activity) {
        // Full screen is read from the window's FLAG_FULLSCREEN bit, not from the requested
        // orientation.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void turningTheScreenKeepsTheActivityAndItsOpenPlaylist() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Plays one video so the playlist tab has a list now playing to save under the typed name.
        AppUtils.playVideo(activity, TabsTest.videos("", "vidA"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        PlaylistFragment playlists = activity.playlistFragment;
        playlists.nameInput.setText("Road trip");
        playlists.getView().findViewById(R.id.btn_save_playlist).performClick();
        activity.viewPager.setCurrentItem(2);
        // Opens the saved playlist; back must later bring the playlist list view into view again.
        shadowOf(playlists.playlistView).performItemClick(0);
        activity.sendBroadcast(new Intent("action.mwave.INTENT_IS_SCREEN").putExtra("isScreen", true));

        turn(controller, true, "+land");
        // assertSame shows that the change reached the existing instance instead of recreating the
        // activity.
        assertSame(activity, controller.get());
        assertTrue(isFullScreen(activity)); // onConfigurationChanged reapplied full screen
        turn(controller, false, "+port");
        assertSame(activity, controller.get());
        assertFalse(isFullScreen(activity));
        assertTrue(activity.getSupportFragmentManager().getFragments().contains(playlists));

        activity.onBackPressed();
        // The first back only closes the open playlist, showing the list again, with no exit
        // dialog and without finishing.
        assertEquals(View.VISIBLE, playlists.playlistView.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
