/*
 * Static helper that returns a NotificationChannelGroup's description by calling its getter.
 */
package unnamed;

import android.app.NotificationChannelGroup;

public final class ChannelGroupHelper {

    public static String getChannelGroupDescription(NotificationChannelGroup channelGroup) {
        return channelGroup.getDescription();
    }
}
