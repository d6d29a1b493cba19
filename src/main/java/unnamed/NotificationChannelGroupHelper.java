package unnamed;

import android.app.NotificationChannelGroup;

/**
 * Callers must run on API 28 or later, where NotificationChannelGroup.setDescription exists.
 */
public final class NotificationChannelGroupHelper {
    /**
     * Sets the description for this channel group.
     *
     * @param description A string describing the group.
     */
    public static void setDescription(NotificationChannelGroup notificationChannelGroup, String description){
        notificationChannelGroup.setDescription(description);
    }

}
