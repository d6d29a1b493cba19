/*
 * Builds and posts the single player notification for a running service, with previous,
 * play/pause, next and close buttons that each fire a broadcast action limited to this app's
 * package. The constructor creates the channel first, update posts or replaces the notification
 * under one fixed id, and cancel removes it, all through the same NotificationManager.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.callevex.tubemusic.R;
import com.callevex.tubemusic.model.VideoObject;

/**
 * The player notification. Its buttons send the broadcasts PlayerService listens for.
 */
public class NotificationHelper {
    /**
     * Shared by update and cancel, so each update replaces the one notification and cancel removes
     * exactly that one.
     */
    public static final int NOTIFICATION_ID = 1001;
    public static final String CHANNEL_ID = "player";
    public Service service;
    public NotificationManager manager;

    public NotificationHelper(Service service) {
        this.service = service;
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; below that the builder ignores CHANNEL_ID. Low
        // importance shows the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Posts the notification for the video. Fresh alerts as a new notification; otherwise the one
     * shown is updated quietly.
     */
    public void update(VideoObject video, boolean isPlaying, boolean fresh) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(video.getTitle())
                .setContentText(video.getThumbnail())
                .setOngoing(isPlaying)
                .setOnlyAlertOnce(!fresh)
                .addAction(action(android.R.drawable.ic_media_previous, "Previous", "action.mwave.ACTION_PLAY_BACK_VIDEO"))
                .addAction(isPlaying ? action(android.R.drawable.ic_media_pause, "Pause", "action.mwave.notification.play.pause")
                        : action(android.R.drawable.ic_media_play, "Play", "action.mwave.notification.play.pause"))
                .addAction(action(android.R.drawable.ic_media_next, "Next", "action.mwave.ACTION_PLAY_NEXT_VIDEO"))
                .addAction(action(android.R.drawable.ic_menu_close_clear_cancel, "Close", "action.mwave.ACTION_NOTIFICATION_CLOSE"));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public NotificationCompat.Action action(int icon, String title, String action) {
        Intent intent = new Intent(action).setPackage(service.getPackageName());
        // Every button uses request code 0; the pending intents stay apart because their actions
        // differ, and FLAG_UPDATE_CURRENT reuses a matching one rather than making another.
        return new NotificationCompat.Action(icon, title, PendingIntent.getBroadcast(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public void cancel() {
        manager.cancel(NOTIFICATION_ID);
    }
}
