/*
 * Runs a floating video player as a background service. It inflates a player layout, adds it as an
 * overlay window and plays videos in a WebView that loads a raw HTML page exposing loadVideo,
 * playVideo, pauseVideo, stopVideo and seekTo. Commands reach the service through broadcast
 * intents, overlay touches and button clicks, and go to the page as javascript: URLs. The page
 * answers through a JavaScript bridge whose calls are posted to handlers, so view updates happen
 * on the handler thread. The playlist fields and the settings flags for shuffle, repeat and float
 * status are shared by all these paths. initService must run first, because every other method
 * uses the window, views and settings it creates.
 */
package com.callevex.tubemusic.helper;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.callevex.tubemusic.MainActivity;
import com.callevex.tubemusic.R;
import com.callevex.tubemusic.model.VideoObject;
import com.callevex.tubemusic.utils.HardwareReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import unnamed.AppSettings;
import unnamed.AppUtils;
import unnamed.HistoryStore;
import unnamed.NotificationHelper;
import unnamed.TimeUtils;
import unnamed.WeakHandler;

/**
 * One instance serves as the click, seek-bar, touch and hardware listener for every control in the
 * overlay, so onClick and onTouch must tell sources apart by view id or by full-screen state.
 */
@SuppressLint("ClickableViewAccessibility")
public class PlayerService extends Service implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        View.OnTouchListener, HardwareReceiver.HardwareListener {

    /**
     * These are bundle keys for sendPlayerMessage. STATE_CHANGED holds either a player state or a
     * current time in milliseconds, depending on the message id stored under MESSAGE_ID.
     */
    private static final String MESSAGE_ID = "message1";
    private static final String STATE_CHANGED = "state";
    private static final String TOTAL_TIME = "totaltime";

    /**
     * PlayerHandler reads AUTO_HIDDEN, AUTO_NEXT, ERROR_VIDEO and LOADFINISH from msg.what.
     * STATECHANGED and PLAYBACK_UPDATE travel inside the bundle under MESSAGE_ID and are handled
     * by stateCallback.
     */
    private static final int MSG_AUTO_HIDDEN = 1;
    private static final int MSG_AUTO_NEXT = 4;
    private static final int MSG_ERROR_VIDEO = 6;
    private static final int MSG_STATECHANGED = 7;
    private static final int MSG_PLAYBACK_UPDATE = 8;
    private static final int MSG_LOADFINISH = 9;

    // Player states reported by the web player
    private static final int UNSTARTED = -1;
    private static final int ENDED = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    private static final int BUFFERING = 3;
    private static final int CUED = 5;

    /**
     * These are broadcast action strings. registerActionReceiver listens for some of them, and the
     * service sends others to the rest of the app, such as the full-screen, status-bar, timer and
     * delete-target actions.
     */
    private static final String ACTION_MEDIA_READY_TO_PLAY = "action.mwave.ACTION_MEDIA_READY_TO_PLAY";
    private static final String ACTION_MEDIA_WAITING_FOR_LOADING = "action.mwave.ACTION_MEDIA_WAITING_FOR_LOADING";
    private static final String ACTION_UPDATE_SEEKBAR = "action.mwave.ACTION_UPDATE_SEEKBAR";
    private static final String ACTION_MEDIA_BUFFERING_UPDATED = "action.mwave.ACTION_MEDIA_BUFFERING_UPDATED";
    private static final String ACTION_ITEM_LISTVIEW_CLICKED = "action.mwave.ACTION_ITEM_LISTVIEW_CLICKED";
    private static final String INTENT_FLOAT_SHOW = "action.mwave.INTENT_FLOAT_SHOW";
    private static final String ACTION_PLAY_NEXT_VIDEO = "action.mwave.ACTION_PLAY_NEXT_VIDEO";
    private static final String ACTION_PLAY_BACK_VIDEO = "action.mwave.ACTION_PLAY_BACK_VIDEO";
    private static final String ACTION_NOTIFICATION_PLAY_PAUSE = "action.mwave.notification.play.pause";
    private static final String ACTION_NOTIFICATION_CLOSE = "action.mwave.ACTION_NOTIFICATION_CLOSE";
    private static final String ACTION_SHOW_MESSAGE = "action.mwave.ACTION_SHOW_MESSAGE";
    private static final String INTENT_VOLUME_CHANGE = "action.mwave.INTENT_VOLUME_CHANGE";
    private static final String ACTION_PLAY_THIS_POSITION = "action.mwave.ACTION_PLAY_THIS_POSITION";
    private static final String INTENT_SLEEP_TIMER_END = "action.mwave.INTENT_SLEEP_TIMER_END";
    private static final String INTENT_SLEEP_TIMER_START = "action.mwave.INTENT_SLEEP_TIMER_START";
    private static final String INTENT_SLEEP_TIMER_CLOSE_APP = "action.mwave.INTENT_SLEEP_TIMER_CLOSE_APP";
    private static final String INTENT_PLAYER_SIZE_CHANGED = "action.mwave.INTENT_PLAYER_SIZE_CHANGED";
    private static final String ACTION_REFRESH_BOOKMARKS = "action.mwave.ACTION_REFESH_BOOKMARKS";
    private static final String INTENT_HIDE_FLOATING_FOR_SHOW_ADS = "action.mwave.INTENT_HIDE_FLOATING_FOR_SHOW_ADS";
    private static final String INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE = "action.mwave.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE";
    private static final String INTENT_CHANGE_STATUSBAR_COLOR = "action.mwave.INTENT_CHANGE_STATUSBAR_COLOR";
    private static final String INTENT_SHOW_ADS_BACK_PLAYER = "action.mwave.INTENT_SHOW_ADS_BACK_PLAYER";
    private static final String INTENT_IS_SCREEN = "action.mwave.INTENT_IS_SCREEN";
    private static final String ACTION_CURRENT_TRACK_PLAYING = "action.mwave.INTENT_CURRENT_TRACK_PLAYING";
    private static final String INTENT_CHANGE_FULL_SCREEN = "action.mwave.INTENT_CHANGE_FULL_SCREEN";
    private static final String INTENT_TIMER_SENDER = "action.mwave.INTENT_TIMER_SENDER";
    private static final String ACTION_REFRESH_HISTORY = "action.mwave.ACTION_REFRESH_HISTORY";
    private static final String INTENT_SHOW_DELETE_FLOATING = "action.mwave.INTENT_SHOW_DELETE_FLOATING";
    private static final String INTENT_HIDDEN_DELETE_FLOATING = "action.mwave.INTENT_HIDDEN_DELETE_FLOATING";
    private static final String INTENT_MOVE_TO_FLOATING_BOTTOM = "action.mwave.INTENT_MOVE_TO_FLOATING_BOTTOM";
    private static final String INTENT_REMOVE_TO_FLOATING_BOTTOM = "action.mwave.INTENT_REMOVE_TO_FLOATING_BOTTOM";


    /**
     * onTouch counts an ACTION_UP within this many milliseconds of ACTION_DOWN as a tap, however
     * far the finger moved in between.
     */
    public static int tapThresholdMs = 200;
    public Thread sleepThread;
    public HardwareReceiver hardwareReceiver;
    public SleepTimerTask sleepTask;
    /**
     * controlsVisible tracks whether the top, center and bottom control bars are shown, and
     * onTouch reads it in full screen to toggle them. controlsHideDelay is the auto-hide delay in
     * milliseconds.
     */
    public boolean controlsVisible = true;
    public int controlsHideDelay = 5000;
    /**
     * onTouch sets this while the window is dragged into the bottom zone, and closes the overlay
     * on release when it is set.
     */
    public boolean isNearBottom = false;
    public long lastTouchTime;
    public View rootView, touchView;
    public RelativeLayout containerLayout, topLayout, centerLayout, bottomLayout;
    public WebView webView;
    public View blackView;
    public LinearLayout floatingRoot, playerRoot;
    public ImageView backButton, fullButton, playPauseButton, prevButton, nextButton, shuffleButton, repeatButton;
    public TextView titleText, authorText, currentTimeText, totalTimeText;
    public DisplayMetrics displayMetrics;
    public NotificationHelper notificationHelper;
    public SeekBar seekBar;
    public AppSettings playbackSettings;
    public Context appContext;
    /**
     * onTouch assigns windowParams to tempParams, so both names refer to one object and a drag
     * changes the window parameters in place.
     */
    public WindowManager.LayoutParams windowParams, tempParams;
    public WindowManager windowManager;
    public LayoutInflater inflater;
    public ProgressBar loadingBar;
    public boolean isLoaded = false;
    /**
     * These hold the small-mode size of playerRoot. bindViews fills them with the default
     * dimensions, and updateSizeFromSettings may replace them.
     */
    public int floatWidth = 0, floatHeight = 0;
    public boolean isPlaying = false;


    /**
     * Raw screen coordinates of the finger at ACTION_DOWN. ACTION_MOVE offsets the window by the
     * distance from them.
     */
    public float startX, startY;
    /**
     * Bound to the looper of the thread that constructs the service. It drives the one-second
     * sleep countdown, and startAutoCloseTimer and onDestroy clear it.
     */
    public final Handler timerHandler = new Handler();
    public boolean isSleepTimerRunning = false;
    public int remainingSleepMs = 0;


    /**
     * True while the overlay fills the screen. refreshLayout chooses its layout from this flag,
     * and onTouch switches between drag or tap handling and control toggling on it.
     */
    public boolean isFullScreen = false;
    /**
     * Bound clients receive this object, which exposes no methods.
     */
    public PlayerBinder binder = new PlayerBinder();

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Seeking happens only when the finger is lifted, because onProgressChanged is empty. Progress
     * is in milliseconds and seekToMillis drops the fraction of a second, so 65,800 becomes
     * seekTo(65). The loading bar stays visible until a PLAYING or PAUSED state hides it.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.seekbar_player) {
            currentTimeText.setText(TimeUtils.format(seekBar.getProgress()));
            seekToMillis(seekBar.getProgress());
            this.seekBar.setProgress(seekBar.getProgress());
            loadingBar.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Handles messages from the JavaScript bridge on messageHandler's thread. The message kind is
     * read from the bundle, and msg.what is ignored here.
     */
    @SuppressLint("LongLogTag")
    private final Handler.Callback stateCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Bundle data = msg.getData();
            int id = data.getInt(MESSAGE_ID);
            switch (id) {
                case MSG_STATECHANGED:

                    int state = data.getInt(STATE_CHANGED);
                    switch (state) {
                        // When the services flag is false, for example after closeFloating cleared
                        // it, any playback that starts is stopped at once rather than shown as
                        // playing.
                        case PLAYING:
                            if (playbackSettings.isServices()) {
                                updatePlayButton(true);
                                loadingBar.setVisibility(View.GONE);
                                refreshNotification();
                            } else {
                                stopVideo();
                            }
                            break;
                        // The unstarted state shows the spinner until a PLAYING or PAUSED state
                        // hides it again.
                        case UNSTARTED:
                            updatePlayButton(false);
                            loadingBar.setVisibility(View.VISIBLE);
                            break;
                        case PAUSED:
                            updatePlayButton(false);
                            loadingBar.setVisibility(View.GONE);
                            refreshNotification();
                            break;
                        case BUFFERING:
                            loadingBar.setVisibility(View.VISIBLE);
                            break;
                        // A finished video advances through onNextClicked, so repeat-one, shuffle
                        // and repeat-all wrapping all apply here.
                        case ENDED:
                            updatePlayButton(false);
                            onNextClicked();
                            break;
                        case CUED:
                            updatePlayButton(false);
                            break;
                    }
                    break;

                // Both values arrive in milliseconds because the bridge multiplied the seconds by
                // 1000. totalDuration is refreshed on every tick, and updateBufferProgress uses it
                // as well.
                case MSG_PLAYBACK_UPDATE:
                    int currentTime = data.getInt(STATE_CHANGED);
                    totalDuration = data.getInt(TOTAL_TIME);
                    seekBar.setMax(totalDuration);
                    updateTimeDisplay(currentTime);
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    };

    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the service.
     */
    public final Handler messageHandler = new Handler(stateCallback);

    /**
     * Keeps only a weak reference to the service. If getService returns null, the message is
     * dropped and no view is touched.
     */
    public static class PlayerHandler extends WeakHandler<PlayerService> {
        public PlayerHandler(PlayerService owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final PlayerService service = getService();
            if (service == null) {
                return;
            }

            switch (msg.what) {
                case MSG_AUTO_HIDDEN:
                    service.hideControls();
                    break;

                case MSG_AUTO_NEXT:
                    service.onNextClicked();
                    break;

                case MSG_ERROR_VIDEO:

                    Toast.makeText(service.appContext, "Video error. Player will auto play next video!", Toast.LENGTH_SHORT).show();
                    break;

                // onPlayerReady sends this message. playIndex skips loading while the page is not
                // ready, so this step hides the black cover and loads whichever video was picked
                // in the meantime.
                case MSG_LOADFINISH:
                    service.blackView.setVisibility(View.GONE);

                    service.loadCurrentVideo();


                    break;

            }
        }
    }

    public final Handler handler = new PlayerHandler(this);

    /**
     * Packs three ints into a Bundle rather than into what, arg1 and arg2, and posts it to
     * messageHandler. Bridge calls are therefore handled on that handler's thread. total is 0 for
     * state messages.
     */
    public void sendPlayerMessage(int type, int value, int total) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt(MESSAGE_ID, type);
        bundle.putInt(STATE_CHANGED, value);
        bundle.putInt(TOTAL_TIME, total);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * Set at the end of initService. onBind checks it so setup runs only once, and
     * onConfigurationChanged checks it before relayout.
     */
    public boolean isInitialized = false;

    /**
     * onPlayerReady sets this flag. While it is false, loadCurrentVideoIfReady does nothing and a
     * playlist click triggers loadPlayerPage.
     */
    public boolean pageReady = false;
    /**
     * Dispatches on the action string. Registered actions that have no branch here, such as
     * screen-on, volume change and bookmark refresh, are received and ignored.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @SuppressLint("LongLogTag")
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            String action = intent.getAction();

            // Replaces the playlist with the intent's list and plays the given position, which
            // defaults to 0. If the page is not ready yet, it starts loading here, and
            // MSG_LOADFINISH loads the video later.
            if (ACTION_ITEM_LISTVIEW_CLICKED.equals(action)) {


                if (playbackSettings.isActivityRunning()) {
                    playbackSettings.setServices(true);
                }


                if (!pageReady) {

                    loadPlayerPage();
                }

                if (getContext() != null) {

                    floatingRoot.setVisibility(View.VISIBLE);


                    videoList = intent.getParcelableArrayListExtra("videoLists");
                    int position = intent.getIntExtra("videoPosition", 0);

                    playIndex(position);
                    refreshLayout();

                }

            } else if (ACTION_MEDIA_BUFFERING_UPDATED.equals(action)) {
                // The extra key is read exactly as "percen". The value is taken as a 0–100
                // percentage and scaled in updateBufferProgress.
                int percent = intent.getIntExtra("percen", 0);
                updateBufferProgress(percent);
            } else if (INTENT_FLOAT_SHOW.equals(action)) {


                // Acts only while float status is above smallMode, which means full mode. In
                // landscape it leaves full screen with the same steps as the back button, and
                // relayouts 100 ms later through a new Handler on the receiving thread.
                if (playbackSettings.getFloatStatus() > smallMode) {
                    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        sendFullScreenBroadcast(false);
                        playbackSettings.setFloatStatus(smallMode);
                        isFullScreen = false;
                        playbackSettings.setPlaceholder(false);
                        sendBroadcast(new Intent(INTENT_CHANGE_STATUSBAR_COLOR));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout();
                            }
                        }, 100);
                    }

                    sendBroadcast(new Intent(INTENT_SHOW_ADS_BACK_PLAYER));

                }
            } else if (ACTION_PLAY_NEXT_VIDEO.equals(action)) {
                onNextClicked();
            } else if (ACTION_PLAY_BACK_VIDEO.equals(action)) {
                onPreviousClicked();
            } else if (ACTION_NOTIFICATION_PLAY_PAUSE.equals(action)) {
                togglePlayPause();
            } else if (ACTION_NOTIFICATION_CLOSE.equals(action)) {
                closeFloating(playbackSettings.isActivityRunning());
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onLockScreen();

            } else if (ACTION_SHOW_MESSAGE.equals(action)) {
                String showMessage = intent.getStringExtra("show");
                String categoryName = intent.getStringExtra("name");

                // A missing extra is concatenated as the text "null".
                showToast(showMessage + " " + categoryName);
            } else if (ACTION_MEDIA_WAITING_FOR_LOADING.equals(action)) {
                loadingBar.setVisibility(View.VISIBLE);
            } else if (ACTION_PLAY_THIS_POSITION.equals(action)) {

                // Plays a different position in the current playlist without replacing the list.
                currentIndex = intent.getIntExtra("videoPosition", 0);
                playIndex(currentIndex);

            } else if (action.equals(INTENT_SLEEP_TIMER_END)) {


                cancelSleepTimer();
            } else if (action.equals(INTENT_SLEEP_TIMER_CLOSE_APP)) {

                closeFloating(false);
            } else if (action.equals(INTENT_SLEEP_TIMER_START)) {


                startAutoCloseTimer();
            } else if (INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE.equals(action)) {
                // Resumes and shows the overlay only if the ads intent hid it and a video is
                // current. The hidden flag is cleared in every case.
                if (isHiddenForAds) {
                    if (currentVideo != null) {
                        playVideo();
                        floatingRoot.setVisibility(View.VISIBLE);

                    }

                }
                isHiddenForAds = false;
            } else if (INTENT_HIDE_FLOATING_FOR_SHOW_ADS.equals(action)) {
                // Pauses any current video and hides the overlay. isHiddenForAds records that the
                // show-after-ads intent should restore it.
                if (currentVideo != null) {
                    pauseVideo();
                }

                isHiddenForAds = true;
                floatingRoot.setVisibility(View.GONE);
            } else if (INTENT_PLAYER_SIZE_CHANGED.equals(action)) {
                refreshLayout();
            }

        }
    };


    /**
     * Set by playIndex and cleared by closeFloating. refreshNotification does nothing while it is
     * false.
     */
    public boolean hasVideoLoaded = false;
    /**
     * onLockScreen sets this flag. While it is true, refreshNotification calls showNotification
     * instead of updateNotification.
     */
    public boolean isPausedForLock = false;


    public boolean isHiddenForAds = false;
    public boolean isLockDialogShown = false;

    /**
     * These are the float-status values written to settings: 0 for the small floating window and 1
     * for full screen.
     */
    public int smallMode = 0;

    public int fullMode = 1;

    /**
     * The playlist shared by playIndex, playNext and playPrevious. currentIndex points into it,
     * and currentVideo is the element last passed to playIndex.
     */
    public ArrayList<VideoObject> videoList = new ArrayList<VideoObject>();
    public int currentIndex = 0;
    public Random random = new Random();
    public VideoObject currentVideo = null;


    /**
     * The id last sent to loadVideo. onCurrentTimeChanged ignores ticks unless it equals the
     * current video's id, which drops late ticks from a previous video.
     */
    public String currentUrl = null;

    public boolean isUserSeeking = false;


    /**
     * In milliseconds. It stays at 1000 until the first playback update arrives.
     */
    public int totalDuration = 1000;


    /**
     * Both branches reset to the small, non-full-screen layout. The else branch also calls
     * closeFloating while the activity-running flag is true, so the overlay is only hidden and the
     * service stays alive. The flag is set to false afterwards in both branches.
     */
    @Override
    public void onHardwareChanged() {

        if (playbackSettings.getFloatEnabled() > 0) {
            playbackSettings.setActivityRunning(true);
            playbackSettings.setFloatStatus(smallMode);
            isFullScreen = false;
            playbackSettings.setPlaceholder(false);
            sendBroadcast(new Intent(INTENT_CHANGE_STATUSBAR_COLOR));
            refreshLayout();


        } else {

            playbackSettings.setActivityRunning(true);
            playbackSettings.setFloatStatus(smallMode);
            isFullScreen = false;
            playbackSettings.setPlaceholder(false);
            sendBroadcast(new Intent(INTENT_CHANGE_STATUSBAR_COLOR));
            refreshLayout();
            closeFloating(playbackSettings.isActivityRunning());
        }

        playbackSettings.setActivityRunning(false);

    }

    @Override
    public void onHardwareAction() {

    }

    /**
     * The null check prevents a second receiver from starting. onDestroy stops this receiver and
     * sets it to null.
     */
    public final void initHardwareReceiver() {


        if (hardwareReceiver == null) {
            hardwareReceiver = new HardwareReceiver(this);
            hardwareReceiver.setListener(this);
            hardwareReceiver.start();
        }


    }


    /**
     * Loads the raw HTML with an https base URL, so the page's scripts run with that origin. If
     * loadPlayerHtml failed, an empty page loads and pageReady stays false.
     */
    public final void loadPlayerPage() {
        webView.loadDataWithBaseURL("https://www.youtube.com", loadPlayerHtml(), "text/html", "utf-8", null);
    }


    public void stopPlayer() {
        stopVideo();
    }


    public void showToast(String message) {
        Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Integer division drops the fraction of a second, so 1,999 ms seeks to 1 s.
     */
    public void seekToMillis(int millis) {
        seekToSeconds(millis / 1000);
    }

    /**
     * Locale.US keeps the formatted number in ASCII digits for the script call.
     */
    public void seekToSeconds(int seconds) {
        webView.loadUrl(String.format(Locale.US, "javascript:seekTo(%d)", seconds));
    }

    /**
     * currentUrl is recorded before the call, so progress ticks for this id are accepted at once.
     * The id is placed inside a double-quoted JavaScript string.
     */
    public void loadVideo(String newUrl) {
        currentUrl = newUrl;
        webView.loadUrl(String.format(Locale.US, "javascript:loadVideo(\"%s\");", newUrl));
    }


    /**
     * Scales by the physical horizontal dpi over 160, not by the logical density. For example,
     * with an xdpi of 320, 80 dp becomes 160 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));

    }


    /**
     * Returns currentVideo only while currentIndex is inside the list, and a fresh empty object
     * otherwise. It can still return null when currentVideo is null and the list is not empty, for
     * example after closeFloating.
     */
    public VideoObject getCurrentVideoOrEmpty() {
        if (videoList != null && videoList.size() > 0 && currentIndex < videoList.size()) {
            return currentVideo;
        }
        return new VideoObject();
    }


    /**
     * Writes the running history counter into the video's dislike-count field, then updates or
     * adds the video in history by its id and increments the counter. With a counter of 7, the
     * video is saved with 7 and the counter becomes 8. This changes the object that is still held
     * in videoList.
     */
    public void recordPlayedTrack() {

        getCurrentVideoOrEmpty().setDislikeCount(playbackSettings.getCountHistory());

        if (historyStore.contains(getCurrentVideoOrEmpty().getVideoId())) {
            historyStore.update(getCurrentVideoOrEmpty());
        } else {
            historyStore.add(getCurrentVideoOrEmpty());
        }

        playbackSettings.setCountHistory(playbackSettings.getCountHistory() + 1);
        sendBroadcast(new Intent(ACTION_REFRESH_HISTORY));

    }

    /**
     * Maps the setting values 0 to 3 onto four dimension pairs. Any other value leaves floatWidth
     * and floatHeight as they were, which at first are the values set in bindViews.
     */
    public final void updateSizeFromSettings() {

        if (playbackSettings.getFloatingSize() == 0) {
            floatWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_small);
            floatHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height_small);
        } else if (playbackSettings.getFloatingSize() == 1) {
            floatWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width);
            floatHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height);
        } else if (playbackSettings.getFloatingSize() == 2) {
            floatWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_medium);
            floatHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height_medium);
        } else if (playbackSettings.getFloatingSize() == 3) {
            floatWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_large);
            floatHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height_large);
        }
    }

    /**
     * Reads the raw page line by line and adds the newline back after each line. Any exception is
     * logged and the empty string is returned.
     */
    public final String loadPlayerHtml() {
        try {
            InputStream input = getResources().openRawResource(R.raw.player);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input, "utf-8"));
            StringBuilder htmlBuilder = new StringBuilder();
            String line;

            while ((line = bufferedReader.readLine()) != null) {

                htmlBuilder.append(line);
                htmlBuilder.append("\n");
            }
            input.close();
            return htmlBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Enables JavaScript for the bridge and the page controls, disables caching, and drops the
     * user-gesture requirement so code-issued loadVideo and playVideo calls can start media. The
     * page must call the bridge by the name registered below. Drags and taps go to touchView, not
     * to the WebView.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public final void initWebView(View rootView) {
        touchView = rootView.findViewById(R.id.viewTouch);

        webView = rootView.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);


        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        webSettings.setPluginState(WebSettings.PluginState.ON);

        webView.setWebViewClient(new PlayerWebViewClient());
        webView.addJavascriptInterface(new PlayerJsBridge(this), "PlayerJavaInterface");
        webView.setWebChromeClient(new PlayerWebChromeClient());

        touchView.setOnClickListener(this);
        touchView.setOnTouchListener(this);

    }

    /**
     * Converts a buffer percentage into milliseconds on the seek bar, multiplying before dividing.
     * For example, 40% of 200,000 ms gives 80,000. The product must fit in an int, which holds at
     * 100% for durations up to about 21,474,836 ms.
     */
    public final void updateBufferProgress(int progress) {
        int bufferProgress = (progress * totalDuration) / 100;
        seekBar.setSecondaryProgress(bufferProgress);
    }

    public class PlayerBinder extends Binder {
    }

    /**
     * Its annotated methods are callable from page JavaScript and run on a WebView thread, not the
     * main thread. They therefore post messages instead of touching views. They read the enclosing
     * service's fields directly rather than through owner.
     */
    public class PlayerJsBridge {
        public PlayerService owner;

        public PlayerJsBridge(PlayerService playerService) {
            owner = playerService;
        }


        /**
         * Always returns false to the page.
         */
        @JavascriptInterface
        public boolean isPreKitKat() {
            return false;
        }

        /**
         * The page reports seconds, which are cast to int and converted to milliseconds, so 65
         * becomes 65,000. Ticks at time 0, and ticks for a video other than the one last loaded,
         * are dropped.
         */
        @JavascriptInterface
        public void onCurrentTimeChanged(long curTime, long totalTime) {
            if (currentVideo != null && currentVideo.getVideoId().equals(currentUrl) && curTime > 0) {
                sendPlayerMessage(MSG_PLAYBACK_UPDATE, ((int) curTime) * 1000, ((int) totalTime) * 1000);
            }
        }

        /**
         * pageReady is set on the bridge thread before MSG_LOADFINISH is posted. Any playIndex
         * that runs after this loads directly.
         */
        @JavascriptInterface
        public void onPlayerReady() {
            pageReady = true;
            handler.sendEmptyMessage(MSG_LOADFINISH);
        }

        /**
         * Forwards the raw state number, and stateCallback maps it to UI changes.
         */
        @JavascriptInterface
        public void onPlayerStateChanged(int state) {
            sendPlayerMessage(MSG_STATECHANGED, state, 0);
        }

        @JavascriptInterface
        public void onPlayerError(String errorCode) {


        }

        @JavascriptInterface
        public void onSizeScreen(int width, int height) {


        }

    }


    /**
     * getDefaultVideoPoster falls back to a 2×1 bitmap when the default poster is null or throws.
     */
    public class PlayerWebChromeClient extends WebChromeClient {

        public Bitmap getDefaultVideoPoster() {


            try {
                Bitmap poster = super.getDefaultVideoPoster();
                if (poster != null) {
                    return poster;
                }
            } catch (Exception e) {
            }
            return Bitmap.createBitmap(2, 1, Bitmap.Config.RGB_565);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {

            super.onShowCustomView(view, customViewCallback);
        }
    }

    public class PlayerWebViewClient extends WebViewClient {

        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {


            super.onPageStarted(webView, url, bitmap);
        }

        /**
         * Loads every navigation inside the same WebView and returns true, so links never open
         * outside the overlay.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {


            super.onPageFinished(webView, url);
        }
    }


    /**
     * A bar animates out only if it was visible, so repeated calls do not replay the slide. The
     * center layout hides without animation.
     */
    public void hideControls() {
        controlsVisible = false;
        if (centerLayout.getVisibility() == View.VISIBLE)
            centerLayout.setVisibility(View.GONE);
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
            Animation transition = AnimationUtils.loadAnimation(PlayerService.this, R.anim.slide_out_top_to_bottom);
            transition.setDuration(300);
            bottomLayout.setAnimation(transition);
            bottomLayout.animate();

        }

        if (topLayout.getVisibility() == View.VISIBLE) {
            topLayout.setVisibility(View.GONE);
            Animation transition = AnimationUtils.loadAnimation(PlayerService.this, R.anim.slide_out_bottom_to_top);
            transition.setDuration(300);
            topLayout.setAnimation(transition);
            topLayout.animate();
        }

    }

    /**
     * Receivers read the new state from the boolean extra "full".
     */
    public final void sendFullScreenBroadcast(boolean isFullScreen) {
        Intent intent = new Intent(INTENT_CHANGE_FULL_SCREEN);
        intent.putExtra("full", isFullScreen);
        sendBroadcast(intent);

    }

    /**
     * The back and full buttons change state only in landscape, where they leave full screen,
     * reset float status, recolour the status bar and relayout 100 ms later. The back button also
     * always sends the ads broadcast. Clicks on playerRoot arrive here too and match no case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back_player:
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    sendFullScreenBroadcast(false);
                    playbackSettings.setFloatStatus(smallMode);
                    isFullScreen = false;
                    playbackSettings.setPlaceholder(false);
                    sendBroadcast(new Intent(INTENT_CHANGE_STATUSBAR_COLOR));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout();
                        }
                    }, 100);
                }

                sendBroadcast(new Intent(INTENT_SHOW_ADS_BACK_PLAYER));


                break;


            // closeFloating(true) keeps the service and only hides the overlay. The full-screen
            // state is then reset so the next show starts small.
            case R.id.btn_close_player:

                closeFloating(true);
                sendFullScreenBroadcast(false);
                playbackSettings.setFloatStatus(smallMode);
                isFullScreen = false;
                playbackSettings.setPlaceholder(false);
                sendBroadcast(new Intent(INTENT_CHANGE_STATUSBAR_COLOR));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout();
                    }
                }, 100);


                break;

            case R.id.btn_full_player:
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    sendFullScreenBroadcast(false);
                    playbackSettings.setFloatStatus(smallMode);
                    isFullScreen = false;
                    playbackSettings.setPlaceholder(false);
                    sendBroadcast(new Intent(INTENT_CHANGE_STATUSBAR_COLOR));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout();
                        }
                    }, 100);
                }
                break;
            case R.id.btn_prev_player:
                onPreviousClicked();
                break;

            case R.id.btn_next_player:
                onNextClicked();
                break;
            case R.id.btn_pause_play_player:
                togglePlayPause();
                break;
            // Re-arms auto-hide with 3000 ms rather than controlsHideDelay, so the bars stay up
            // briefly after a mode change.
            case R.id.btn_shuffle:
                handler.removeMessages(MSG_AUTO_HIDDEN);
                handler.sendEmptyMessageDelayed(MSG_AUTO_HIDDEN, 3000);
                toggleShuffle();

                break;
            case R.id.btn_repeat:
                handler.removeMessages(MSG_AUTO_HIDDEN);
                handler.sendEmptyMessageDelayed(MSG_AUTO_HIDDEN, 3000);


                toggleRepeat();

                break;


        }

    }


    /**
     * Integer division drops the remainder, so 119,999 ms gives 1.
     */
    public int toMinutes(int milliseconds) {
        return milliseconds / 60000;
    }


    /**
     * The window x and y at ACTION_DOWN. ACTION_MOVE adds the finger's travel to these values.
     */
    public int touchStartX;
    public int touchStartY;

    /**
     * Repeat value 2 shows the repeat-all icon, 1 shows repeat-one, and any other value shows
     * none.
     */
    public final void updateModeIcons() {

        if (playbackSettings.isIsRandom()) {
            shuffleButton.setImageResource(R.drawable.ic_shuffle_enable_28dp);
        } else {
            shuffleButton.setImageResource(R.drawable.ic_shuffle_disable_28dp);

        }
        if (playbackSettings.getIsRepeat() == 2) {
            repeatButton.setImageResource(R.drawable.ic_repeat_all_28dp);
        } else if (playbackSettings.getIsRepeat() == 1) {
            repeatButton.setImageResource(R.drawable.ic_repeat_one_28dp);

        } else {
            repeatButton.setImageResource(R.drawable.ic_repeat_none_28dp);

        }

    }

    public final void toggleShuffle() {
        if (playbackSettings.isIsRandom()) {
            playbackSettings.setIsRandom(false);
        } else {
            playbackSettings.setIsRandom(true);
        }
        updateModeIcons();
    }

    // Cycles repeat mode: all -> none -> one -> all
    public final void toggleRepeat() {
        // Any stored value other than 1 or 2, such as 0 or an out-of-range number, moves to 1.
        if (playbackSettings.getIsRepeat() == 2) {
            playbackSettings.setIsRepeat(0);
        } else if (playbackSettings.getIsRepeat() == 1) {
            playbackSettings.setIsRepeat(2);
        } else {
            playbackSettings.setIsRepeat(1);
        }
        updateModeIcons();
    }


    /**
     * isPlaying changes only here, and here only state callbacks from the page call it.
     * togglePlayPause and onLockScreen therefore act on the last state the page reported, not on
     * the last click.
     */
    public final void updatePlayButton(boolean playing) {

        if (!playing) {
            isPlaying = false;
            playPauseButton.setImageResource(R.drawable.ic_play_circle_outline_68dp);
        } else {
            isPlaying = true;


            playPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_68dp);
        }
        updatePlayIcon();
    }


    /**
     * Applies the new size to the overlay window at once through the window manager.
     */
    public final void resizeWindow(int width, int height) {
        windowParams.width = width;
        windowParams.height = height;
        windowManager.updateViewLayout(floatingRoot, windowParams);
    }


    /**
     * The dialog shows as a system overlay window because the service has no activity, using an
     * error-window type before O and the overlay type from O on. isLockDialogShown prevents
     * stacking dialogs, and either button clears it. The dialog is not cancelable, so one of the
     * buttons must be pressed.
     */
    public final void showLockScreenDialog() {
        if (!playbackSettings.isScreenOff()) {

            if (!isLockDialogShown) {
                isLockDialogShown = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                        appContext, R.style.AppCompatAlertDialogStyle));
                builder.setTitle("Oops");
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.oops_lock_screen_message));


                builder.setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        playbackSettings.setScreenOff(true);
                        isLockDialogShown = false;

                    }
                });

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        isLockDialogShown = false;

                    }
                });

                AlertDialog dialog = builder.create();
                int type;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                } else {
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

                }

                dialog.getWindow().setType(type);
                dialog.show();

            }
        }
    }

    /**
     * Does nothing when getIsHd is positive, or when nothing is playing. Otherwise it marks the
     * pause as lock-caused, so refreshNotification takes the showNotification path.
     */
    public final void onLockScreen() {

        if (playbackSettings.getIsHd() > 0) {
            return;
        }

        if (isPlaying) {
            isPausedForLock = true;
            showLockScreenDialog();
            pauseVideo();
            refreshNotification();
        }
    }


    /**
     * Works only in landscape. It slides in the top and bottom bars and replaces any pending
     * auto-hide with a new one after controlsHideDelay.
     */
    public void showControls() {

        if (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        controlsVisible = true;

        centerLayout.setVisibility(View.VISIBLE);

        bottomLayout.setVisibility(View.VISIBLE);
        Animation transition = AnimationUtils.loadAnimation(PlayerService.this, R.anim.slide_in_bottom_to_top);
        transition.setDuration(300);
        bottomLayout.setAnimation(transition);
        bottomLayout.animate();
        transition.start();

        topLayout.setVisibility(View.VISIBLE);
        Animation topTransition = AnimationUtils.loadAnimation(PlayerService.this, R.anim.slide_in_top_to_bottom);
        topTransition.setDuration(300);
        topLayout.setAnimation(topTransition);
        topLayout.animate();
        topTransition.start();


        handler.removeMessages(MSG_AUTO_HIDDEN);
        handler.sendEmptyMessageDelayed(MSG_AUTO_HIDDEN, controlsHideDelay);
    }


    /**
     * Returns false, so touchView's own handling and its click listener still run after this
     * method.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        tempParams = windowParams;


        switch (event.getAction()) {

            // Records the starting window and finger positions. Outside full screen it also asks
            // other components to show the delete target.
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                if (!isFullScreen) {
                    sendBroadcast(new Intent(INTENT_SHOW_DELETE_FLOATING));
                }
                touchStartX = tempParams.x;
                touchStartY = tempParams.y;
                startX = event.getRawX();
                startY = event.getRawY();
                break;
            // Releasing while in the bottom zone closes the overlay. Outside full screen, a quick
            // tap enters full screen if the activity runs, or otherwise opens the activity. In
            // full screen, any release toggles the controls, whatever its duration.
            case MotionEvent.ACTION_UP:
                if (!isFullScreen) {
                    sendBroadcast(new Intent(INTENT_HIDDEN_DELETE_FLOATING));
                    if (isNearBottom) {
                        closeFloating(playbackSettings.isActivityRunning());
                        isNearBottom = false;
                    }
                }

                if (!isFullScreen) {
                    if (System.currentTimeMillis() - lastTouchTime < tapThresholdMs) {
                        if (playbackSettings.isActivityRunning()) {
                            isFullScreen = true;
                            sendFullScreenBroadcast(true);
                        } else {
                            playbackSettings.setPlaceholder(true);
                            sendBroadcast(new Intent(INTENT_CHANGE_STATUSBAR_COLOR));
                            openMainActivity();
                        }

                    }
                } else {
                    if (!controlsVisible) {
                        showControls();
                    } else {
                        hideControls();
                    }
                }


                break;
            // The new position is the start position plus the finger's travel. For example,
            // starting at y 100 and moving down 50 px gives y 150.
            case MotionEvent.ACTION_MOVE:
                tempParams.x = touchStartX + (int) (event.getRawX() - startX);
                tempParams.y = touchStartY + (int) (event.getRawY() - startY);
                windowManager.updateViewLayout(floatingRoot, tempParams);


                // With centered gravity, which closeFloating sets, this is the y at which the
                // view's bottom edge meets the screen's bottom. For a 2000 px screen and a 300 px
                // view it is 850, and with dpToPx(80) at 200 the bottom zone starts at y 650.
                int bottomY = displayMetrics.heightPixels / 2 - v.getHeight() / 2;

                if (tempParams.y > 0 && tempParams.y >= bottomY - dpToPx(80)) {
                    tempParams.y = bottomY;
                    if (!isFullScreen) {
                        sendBroadcast(new Intent(INTENT_MOVE_TO_FLOATING_BOTTOM));
                        isNearBottom = true;

                    }
                } else if (tempParams.y > 0) {

                    if (tempParams.y < bottomY - dpToPx(80)) {


                        if (!isFullScreen) {

                            sendBroadcast(new Intent(INTENT_REMOVE_TO_FLOATING_BOTTOM));
                            isNearBottom = false;

                        }
                    }


                }

                break;
            default:
                break;

        }

        return false;
    }


    /**
     * Expects currentVideo to be non-null. It clears the times and progress and shows the play
     * icon until the page reports PLAYING.
     */
    public final void resetPlayerUi() {

        titleText.setText(currentVideo.getTitle());
        authorText.setText(currentVideo.getThumbnail());
        currentTimeText.setText("00:00");
        totalTimeText.setText("00:00");
        seekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_play_circle_outline_68dp);

    }

    /**
     * Passes true for both flags. updateNotification passes its own playing flag and false.
     */
    public void showNotification() {

        notificationHelper.update(getCurrentVideoOrEmpty(), true, true);
    }

    public final void updateNotification(boolean isPlaying) {

        notificationHelper.update(getCurrentVideoOrEmpty(), isPlaying, false);
    }

    /**
     * Runs in this order: history entry, persisted playing id, track-changed broadcast, UI reset.
     * Auto-hide is armed only in landscape, and any pending auto-hide is removed in portrait.
     */
    public final void onTrackStarted() {
        recordPlayedTrack();

        playbackSettings.setIdPlaying(currentVideo.getVideoId());

        Intent trackStarted = new Intent(ACTION_CURRENT_TRACK_PLAYING);
        trackStarted.putExtra("videoObject", currentVideo);
        sendBroadcast(trackStarted);

        resetPlayerUi();

        updateModeIcons();


        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            handler.removeMessages(MSG_AUTO_HIDDEN);
            handler.sendEmptyMessageDelayed(MSG_AUTO_HIDDEN, controlsHideDelay);
        } else {
            handler.removeMessages(MSG_AUTO_HIDDEN);
        }
    }


    public boolean isLandscapeMode = false;

    /**
     * Repeat-one replays the current index. Shuffle picks any index uniformly, the current one
     * included. Otherwise it moves to index + 1, and playIndex handles the end of the list. An
     * empty or null list does nothing.
     */
    public void playNext() {

        if (videoList != null && videoList.size() > 0) {

            if (playbackSettings.getIsRepeat() == 1) {
                playIndex(currentIndex);

                return;

            }
            if (playbackSettings.isIsRandom()) {
                currentIndex = random.nextInt(videoList.size());
                playIndex(currentIndex);

            } else {
                playIndex(currentIndex + 1);

            }

        }

    }

    /**
     * Mirrors playNext but steps to index − 1, and playIndex handles wrapping below 0.
     */
    public void playPrevious() {

        if (videoList != null && videoList.size() > 0) {

            if (playbackSettings.getIsRepeat() == 1) {
                playIndex(currentIndex);

                return;

            }
            if (playbackSettings.isIsRandom()) {
                currentIndex = random.nextInt(videoList.size());
                playIndex(currentIndex);

            } else {
                playIndex(currentIndex - 1);

            }

        }
    }

    public void playVideo() {

        webView.loadUrl("javascript:playVideo();");

    }


    /**
     * Only -1 and the list size count as out of range, and callers stay within that span. Either
     * end wraps only under repeat-all, otherwise nothing plays. For a list of 5 at index 4 with
     * repeat-all, the next index 5 becomes 0.
     */
    public void playIndex(int index) {

        if (index < 0) {
            if (playbackSettings.getIsRepeat() == 2) {
                currentIndex = videoList.size() - 1;
                playIndex(currentIndex);
            }
            return;
        }

        if (index == videoList.size()) {
            if (playbackSettings.getIsRepeat() == 2) {
                currentIndex = 0;
                playIndex(currentIndex);
            }
            return;
        }


        currentVideo = videoList.get(index);
        currentIndex = index;
        onTrackStarted();

        // Loading is skipped while the page is not ready. hasVideoLoaded is set before
        // refreshNotification because that method does nothing while the flag is false.
        loadCurrentVideoIfReady();
        hasVideoLoaded = true;
        refreshNotification();


    }

    /**
     * Does nothing until a video has been loaded. After a lock-screen pause, showNotification
     * replaces the playing or paused update.
     */
    public void refreshNotification() {

        if (hasVideoLoaded) {

            if (!isPausedForLock) {
                if (isPlaying) {
                    updateNotification(true);
                } else {
                    updateNotification(false);
                }
            } else {
                showNotification();
            }

        }

    }

    /**
     * Skips loading when there is no current video or its id is empty. MSG_LOADFINISH calls it
     * once the page is ready.
     */
    public final void loadCurrentVideo() {

        if (getCurrentVideoOrEmpty() == null || TextUtils.isEmpty(getCurrentVideoOrEmpty().getVideoId())) {
            return;
        } else {
            loadVideo(getCurrentVideoOrEmpty().getVideoId());
        }
    }

    /**
     * Stops the page's current video before loading the next one. It does nothing until
     * onPlayerReady has set pageReady.
     */
    public final void loadCurrentVideoIfReady() {

        if (!pageReady) {
            return;
        }

        stopPlayer();
        if (currentVideo != null) {

            loadVideo(currentVideo.getVideoId());

        }

    }


    public void stopVideo() {

        webView.loadUrl("javascript:stopVideo();");
    }

    public void pauseVideo() {

        webView.loadUrl("javascript:pauseVideo();");
    }


    public void stopPlayback() {
        stopPlayer();
    }


    /**
     * Uses the last page-reported state, so a second tap before the page's state update arrives
     * repeats the same command.
     */
    @SuppressLint("LongLogTag")
    public void togglePlayPause() {
        if (!isPlaying) {
            playVideo();
        } else {
            pauseVideo();

        }
    }


    public final void onNextClicked() {
        playNext();
    }


    public final void onPreviousClicked() {
        playPrevious();

    }


    /**
     * The receiver must be registered before any playlist broadcast can reach the service.
     * onDestroy unregisters it.
     */
    public void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_MEDIA_READY_TO_PLAY);
        filter.addAction(ACTION_MEDIA_WAITING_FOR_LOADING);
        filter.addAction(ACTION_UPDATE_SEEKBAR);
        filter.addAction(ACTION_MEDIA_BUFFERING_UPDATED);
        filter.addAction(ACTION_ITEM_LISTVIEW_CLICKED);
        filter.addAction(INTENT_FLOAT_SHOW);
        filter.addAction(ACTION_PLAY_NEXT_VIDEO);
        filter.addAction(ACTION_PLAY_BACK_VIDEO);
        filter.addAction(ACTION_NOTIFICATION_PLAY_PAUSE);
        filter.addAction(ACTION_NOTIFICATION_CLOSE);
        filter.addAction(ACTION_SHOW_MESSAGE);
        filter.addAction(INTENT_VOLUME_CHANGE);
        filter.addAction(ACTION_PLAY_THIS_POSITION);
        filter.addAction(INTENT_SLEEP_TIMER_END);
        filter.addAction(INTENT_SLEEP_TIMER_START);
        filter.addAction(INTENT_SLEEP_TIMER_CLOSE_APP);
        filter.addAction(INTENT_PLAYER_SIZE_CHANGED);
        filter.addAction(ACTION_REFRESH_BOOKMARKS);
        filter.addAction(INTENT_HIDE_FLOATING_FOR_SHOW_ADS);
        filter.addAction(INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(actionReceiver, filter);


    }

    public void cancelNotification() {

        notificationHelper.cancel();
    }


    public void stopPlayerService() {
        stopPlayer();
        stopSelf();
    }


    /**
     * Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, and SINGLE_TOP
     * reuses the activity if it is already on top. Nothing starts when settings say the activity
     * runs.
     */
    public final void openMainActivity() {
        Log.e("PlayerService", "intentActivity()---> : " + playbackSettings.isActivityRunning());


        if (!playbackSettings.isActivityRunning()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getApplicationContext().startActivity(intent);
        }
    }


    /**
     * Clears the current video and centres the window again. keepService only hides the overlay,
     * while false calls stopSelf. The video is then stopped, the notification is cancelled and an
     * empty video is broadcast so listeners clear the playing state.
     */
    public final void closeFloating(boolean keepService) {

        hasVideoLoaded = false;
        currentVideo = null;


        windowParams.gravity = Gravity.CENTER;
        windowParams.x = 0;
        windowParams.y = 0;
        windowManager.updateViewLayout(floatingRoot, windowParams);
        playbackSettings.setPlaceholder(false);

        if (keepService) {
            floatingRoot.setVisibility(View.GONE);
        } else {

            stopPlayerService();
        }

        playbackSettings.setServices(false);
        stopPlayback();

        cancelNotification();
        playbackSettings.setIdPlaying("");
        Intent trackStarted = new Intent(ACTION_CURRENT_TRACK_PLAYING);
        trackStarted.putExtra("videoObject", new VideoObject());
        sendBroadcast(trackStarted);

    }


    /**
     * onCreate has normally run initService already, so the flag prevents a second setup.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {

        if (!isInitialized) {
            initService();
        }
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isInitialized) {
            refreshLayout();
        }

    }

    /**
     * Chooses one of three layouts. Full screen in landscape fills the window and shows the
     * controls with auto-hide. Full screen in portrait takes the screen minus the navigation bar
     * and sets a video-height container. Small mode uses a wrap-content window with playerRoot
     * sized from settings. Exceptions in the full-screen branch are logged and swallowed.
     */
    public final void refreshLayout() {
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

        LayoutParams videoParams = (LayoutParams) playerRoot.getLayoutParams();
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;


        sendScreenState(isFullScreen);


        if (isFullScreen) {
            try {


                videoParams.width = LayoutParams.MATCH_PARENT;
                videoParams.height = LayoutParams.MATCH_PARENT;

                videoParams.setMargins(0, 0, 0, 0);

                // INTENT_FLOAT_SHOW checks this stored status to decide whether to leave full
                // screen.
                playbackSettings.setFloatStatus(fullMode);

                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    showControls();
                    isLandscapeMode = true;
                    resizeWindow(w, h);
                    handler.removeMessages(MSG_AUTO_HIDDEN);
                    handler.sendEmptyMessageDelayed(MSG_AUTO_HIDDEN, controlsHideDelay);

                    ViewGroup.LayoutParams params = containerLayout.getLayoutParams();
                    params.height = LayoutParams.MATCH_PARENT;
                    params.width = LayoutParams.MATCH_PARENT;
                    containerLayout.setLayoutParams(params);
                    titleText.setVisibility(View.VISIBLE);


                } else {

                    isLandscapeMode = false;
                    hideControls();
                    resizeWindow(w, h - AppUtils.getNavBarHeight(getContext()));

                    ViewGroup.LayoutParams params = containerLayout.getLayoutParams();
                    params.height = AppUtils.getVideoHeight(w);
                    params.width = LayoutParams.MATCH_PARENT;
                    containerLayout.setLayoutParams(params);
                    titleText.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isLandscapeMode = false;
            hideControls();
            playbackSettings.setFloatStatus(smallMode);
            resizeWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            controlsVisible = false;
            handler.removeMessages(MSG_AUTO_HIDDEN);
            topLayout.setVisibility(View.GONE);
            centerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = containerLayout.getLayoutParams();
            params.height = LayoutParams.MATCH_PARENT;
            params.width = LayoutParams.MATCH_PARENT;
            containerLayout.setLayoutParams(params);
            updateSizeFromSettings();
            videoParams = new LayoutParams(floatWidth, floatHeight);
            playerRoot.setLayoutParams(videoParams);
        }


    }

    /**
     * Both values are in milliseconds, and the seek bar max was set to totalDuration before this
     * call.
     */
    public final void updateTimeDisplay(int currentPosition) {

        currentTimeText.setText(TimeUtils.format(currentPosition));
        totalTimeText.setText(TimeUtils.format(totalDuration));
        seekBar.setProgress(currentPosition);

    }


    public final void updatePlayIcon() {
        if (!isPlaying) {
            playPauseButton.setImageResource(R.drawable.ic_play_circle_outline_68dp);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_68dp);
        }

    }

    /**
     * Runs the full setup. onBind only repeats it when isInitialized is false.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initService();

    }

    /**
     * closeFloating(false) runs first to stop playback, and then the receiver is unregistered. The
     * overlay view is removed, pending countdown callbacks are dropped and the hardware receiver
     * is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeFloating(false);

        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (floatingRoot != null)
            windowManager.removeView(floatingRoot);

        stopService(new Intent(PlayerService.this, ServiceFloating.class));
        playbackSettings.setServices(false);
        cancelNotification();
        isSleepTimerRunning = false;
        timerHandler.removeCallbacksAndMessages(null);
        hardwareReceiver.stop();
        hardwareReceiver = null;

    }

    /**
     * Runs in this order: settings and managers, then the window and views, then the receiver.
     * Broadcasts that touch views can arrive only after those views exist.
     */
    public final void initService() {

        appContext = getApplicationContext();
        initManagers();
        initWindow();


        registerActionReceiver();

        isInitialized = true;
    }

    /**
     * At startup the persisted playing id is cleared and an empty video is broadcast, so listeners
     * start with nothing marked as playing.
     */
    public final void initManagers() {

        notificationHelper = new NotificationHelper(this);
        playbackSettings = new AppSettings(this);
        historyStore = new HistoryStore(this);
        playbackSettings.setIdPlaying("");
        Intent trackStarted = new Intent(ACTION_CURRENT_TRACK_PLAYING);
        trackStarted.putExtra("videoObject", new VideoObject());
        sendBroadcast(trackStarted);
        initHardwareReceiver();

    }


    /**
     * The controls start hidden and the spinner visible. floatWidth and floatHeight get the size-1
     * dimensions until updateSizeFromSettings runs.
     */
    public final void bindViews(View rootView) {


        this.rootView = rootView.findViewById(R.id.view_root);
        this.blackView = rootView.findViewById(R.id.view_black);
        containerLayout = rootView.findViewById(R.id.containerPlayer);


        loadingBar = rootView.findViewById(R.id.progressBarPlayer);
        loadingBar.setVisibility(View.VISIBLE);

        centerLayout = rootView.findViewById(R.id.layout_center_player);
        centerLayout.setVisibility(View.GONE);
        topLayout = rootView.findViewById(R.id.layout_top_player);
        bottomLayout = rootView.findViewById(R.id.layout_bottom_player);
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);


        rootView.findViewById(R.id.btn_close_player).setOnClickListener(this);
        backButton = rootView.findViewById(R.id.btn_back_player);
        backButton.setOnClickListener(this);
        shuffleButton = rootView.findViewById(R.id.btn_shuffle);
        shuffleButton.setOnClickListener(this);
        repeatButton = rootView.findViewById(R.id.btn_repeat);
        repeatButton.setOnClickListener(this);
        prevButton = rootView.findViewById(R.id.btn_prev_player);
        prevButton.setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.btn_next_player);
        nextButton.setOnClickListener(this);

        playPauseButton = rootView.findViewById(R.id.btn_pause_play_player);
        playPauseButton.setOnClickListener(this);
        fullButton = rootView.findViewById(R.id.btn_full_player);
        fullButton.setOnClickListener(this);
        seekBar = rootView.findViewById(R.id.seekbar_player);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeText = rootView.findViewById(R.id.txt_current_time);
        totalTimeText = rootView.findViewById(R.id.txt_total_time);
        titleText = rootView.findViewById(R.id.txt_title_landscape);
        authorText = rootView.findViewById(R.id.txt_author_landscape);


        floatWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width);
        floatHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height);
        initWebView(rootView);


    }


    /**
     * The window is not focusable and not touch-modal, so touches outside it reach other apps. It
     * also shows over the lock screen. The overlay is added as GONE and becomes visible on a
     * playlist click.
     */
    public final void initWindow() {

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int type;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        windowParams = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);


        floatingRoot = (LinearLayout) inflater.inflate(R.layout.player_layout, null, false);

        playerRoot = floatingRoot.findViewById(R.id.layout_root_player);
        playerRoot.setOnClickListener(this);
        floatingRoot.setVisibility(View.GONE);
        windowManager.addView(floatingRoot, windowParams);
        bindViews(floatingRoot);
    }

    public HistoryStore historyStore;


    public final void sendScreenState(boolean isEnabled) {

        Intent intent = new Intent(INTENT_IS_SCREEN);
        intent.putExtra("isScreen", isEnabled);
        sendBroadcast(intent);
    }


    public Context getContext() {

        return getApplicationContext();
    }


    /**
     * Cancels any earlier task and removes every timerHandler callback, the old countdown
     * included, before starting a new countdown. The closing thread starts only when the stored
     * delay exceeds 1000 ms.
     */
    public final void startAutoCloseTimer() {

        if (sleepTask != null) {
            sleepTask.setCancelled(true);
            sleepTask = null;
        }


        timerHandler.removeCallbacksAndMessages(null);
        isSleepTimerRunning = true;
        startCountdown();

        int delay = playbackSettings.getTimeSleep();
        if (delay > 1000) {
            sleepTask = new SleepTimerTask(delay);
            sleepThread = new Thread(sleepTask);
            sleepThread.start();
        }
    }


    /**
     * Every second, 1000 ms is subtracted and scheduleSleepTimer stores and broadcasts the
     * remainder. Starting from 600,000 ms, the toast says 10 minutes and 599,000 is stored a
     * second later. A later restart therefore reads the reduced value, not the original one.
     */
    public final void startCountdown() {

        remainingSleepMs = playbackSettings.getTimeSleep();


        Toast.makeText(getApplicationContext(), "The app will auto close in about " + toMinutes(remainingSleepMs) + " minutes from now!", Toast.LENGTH_SHORT).show();

        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {


                if (isSleepTimerRunning) {

                    remainingSleepMs -= 1000;
                    scheduleSleepTimer(remainingSleepMs);
                    timerHandler.postDelayed(this, 1000);
                } else {

                    timerHandler.removeCallbacks(this);
                    scheduleSleepTimer(remainingSleepMs);

                }
            }
        }, 1000);


    }

    /**
     * Only positive values are stored and broadcast, so the last broadcast in a countdown carries
     * 1000.
     */
    public final void scheduleSleepTimer(int delayMs) {
        if (delayMs > 0) {


            playbackSettings.setTimeSleep(delayMs);
            Intent sleepIntent = new Intent(INTENT_TIMER_SENDER);
            sleepIntent.putExtra("timer", delayMs);
            sendBroadcast(sleepIntent);
        }


    }

    /**
     * Stops the countdown only when a sleep task exists. With no task, for example when the delay
     * was 1000 ms or less, isSleepTimerRunning is left as it was.
     */
    public void cancelSleepTimer() {
        if (sleepTask != null) {
            sleepTask.setCancelled(true);
            sleepTask = null;

            isSleepTimerRunning = false;

        }
    }


    /**
     * Sleeps on its own thread for the full delay, even after cancellation, and checks the flag
     * only on waking. An interrupted sleep also falls through to that check.
     */
    public class SleepTimerTask implements Runnable {
        public boolean cancelled = false;
        public long delayMs;

        public SleepTimerTask(long delayMs) {
            this.delayMs = delayMs;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {

            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            // Acts only if sleep is still enabled in settings. It disables sleep and broadcasts
            // the close action, which the receiver handles with closeFloating(false) and so stops
            // the service.
            if (!cancelled) {
                // Time reached
                if (playbackSettings.isEnableSleep()) {
                    playbackSettings.setEnableSleep(false);
                    sendBroadcast(new Intent(INTENT_SLEEP_TIMER_CLOSE_APP));

                }
            }
        }
    }


}
