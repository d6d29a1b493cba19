/*
 * An abstract activity base that sets the status bar colour, points the hardware volume keys at
 * the music stream and listens for in-app broadcasts to toggle full screen, switch orientation,
 * stop the player service or quit. onCreate must run first: it fills settingsStore and
 * audioManager, which onKeyDown reads, and registers actionReceiver, which onResume registers
 * again and onDestroy unregisters. The receiver sets fullScreen and then calls fullScreen().
 * onConfigurationChanged also calls fullScreen(), so the flag is applied again after each
 * rotation. Volume key presses adjust the music stream and broadcast the resulting level.
 */
package com.callevex.tubemusic.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.callevex.tubemusic.R;
import com.callevex.tubemusic.helper.PlayerService;

import unnamed.AppSettings;

@SuppressLint("LongLogTag")
public abstract class BaseMainActivity extends AppCompatActivity {
	/**
	 * Holds the full-screen request from the last screen broadcast. It only takes effect while the
	 * device is in landscape.
	 */
	public boolean fullScreen = false;
	public AppSettings settingsStore;
	public Activity activity;
	public AudioManager audioManager;

	/**
	 * Sets FLAG_FULLSCREEN only when fullScreen is true and the orientation is landscape. Both
	 * other cases clear it, so with fullScreen true a portrait device still shows the status bar.
	 */
	public final void fullScreen() {
		if (fullScreen) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public void initVolumeStreams() {
		// Kept in a field because onKeyDown uses it. It stays null until this runs.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setVolumeControlStream(AudioManager.STREAM_RING);
		setVolumeControlStream(AudioManager.STREAM_ALARM);
		setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		// The last call wins: the volume keys control music.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public final void setLandscape(boolean landscape) {
		if (landscape) {
			// Landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// Portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public final void applyStatusBarColor() {
		// Clearing translucency and letting the window draw the system bar background are both
		// needed for setStatusBarColor to show the colour.
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
	}

	public final void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.mwave.INTENT_CHANGE_STATUSBAR_COLOR");
		filter.addAction("action.mwave.INTENT_IS_SCREEN");
		filter.addAction("action.mwave.INTENT_CHANGE_FULL_SCREEN");
		filter.addAction("action.mwave.ACTION_FORCE");
		filter.addAction("action.mwave.ACTION_NOTIFICATION_CLOSE");
		filter.addAction("action.mwave.INTENT_SLEEP_TIMER_CLOSE_APP");
		// Registered as not exported, so only broadcasts sent from inside this app reach it.
		ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Dispatches on the action string. Actions that match no branch do nothing.
	 */
	public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action.mwave.INTENT_CHANGE_STATUSBAR_COLOR".equals(action)) {
				// status bar colour changes are not handled here
			} else if ("action.mwave.INTENT_IS_SCREEN".equals(action)) {
				// A missing extra reads as false, which clears full screen.
				fullScreen = intent.getBooleanExtra("isScreen", false);
				fullScreen();
			} else if ("action.mwave.ACTION_NOTIFICATION_CLOSE".equals(action)) {
				// Notification close and the sleep timer both stop the player service and finish
				// this activity. A failure to stop is only logged, so finish still runs.
				try {
					stopService(new Intent(getApplicationContext(), PlayerService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			} else if ("action.mwave.INTENT_SLEEP_TIMER_CLOSE_APP".equals(action)) {
				try {
					stopService(new Intent(getApplicationContext(), PlayerService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			} else if ("action.mwave.INTENT_CHANGE_FULL_SCREEN".equals(action)) {
				// True requests landscape; false or an absent extra requests portrait.
				boolean isLandscape = intent.getBooleanExtra("full", false);
				setLandscape(isLandscape);
			} else if ("action.mwave.ACTION_FORCE".equals(action)) {
				finish();
				// After finishing, this ends the whole process, including any other activity or
				// service running in it.
				System.exit(0);
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Needed because a rotation changes the orientation test in fullScreen(). With fullScreen
		// true, turning to portrait clears the flag and turning back to landscape sets it again.
		fullScreen();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		// Must be set before any key event, since onKeyDown reads it without a null check.
		settingsStore = new AppSettings(this);

		applyStatusBarColor();
		registerActionReceiver();

		initVolumeStreams();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(actionReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Returning true consumes the menu key, so no default handling runs.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// A positive history count adjusts the volume silently; a count of zero or less shows
			// the system volume panel.
			if (settingsStore.getCountHistory() > 0) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			} else {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
			}

			Intent volumeOnIntent = new Intent("action.mwave.INTENT_VOLUME_CHANGE");
			// The level is read after the adjustment, so receivers get the new value. For example,
			// one step up from 7 sends 8, while at the maximum the same value is sent again.
			volumeOnIntent.putExtra("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			sendBroadcast(volumeOnIntent);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (settingsStore.getCountHistory() > 0) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			} else {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
			}

			Intent volumeDownIntent = new Intent("action.mwave.INTENT_VOLUME_CHANGE");
			volumeDownIntent.putExtra("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			sendBroadcast(volumeDownIntent);

			return true;
		}
		// Every other key returns false, leaving it to the framework.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreate has registered it already: drop that one first, so each broadcast is handled once.
		unregisterReceiver(actionReceiver);
		registerActionReceiver();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
