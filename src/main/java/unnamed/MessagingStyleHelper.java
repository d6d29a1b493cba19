/*
 * Static helper that adds a historic message to an existing MessagingStyle and returns what that
 * platform call returns.
 */
package unnamed;

import android.app.Notification;

public final class MessagingStyleHelper {

    public static Notification.MessagingStyle addHistoricMessage(Notification.MessagingStyle existingStyle, Notification.MessagingStyle.Message message) {
        return existingStyle.addHistoricMessage(message);
    }
}
