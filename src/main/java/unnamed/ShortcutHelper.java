package unnamed;

import android.content.pm.ShortcutInfo;

/**
 * ShortcutInfo.Builder.setLongLived needs API level 30 or higher.
 */
public final class ShortcutHelper {
   public static ShortcutInfo.Builder withLongLived(
         ShortcutInfo.Builder receiver, boolean longLived) {
      // Returns the same builder so calls can keep chaining.
      return receiver.setLongLived(longLived);
   }
}
