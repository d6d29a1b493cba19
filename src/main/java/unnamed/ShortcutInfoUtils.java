/*
 * Static helper that returns a ShortcutInfo's disabled-reason code unchanged.
 */
package unnamed;

import android.content.pm.ShortcutInfo;

public final class ShortcutInfoUtils {
  public static int getDisabledReason(ShortcutInfo shortcutInfo) {
    return shortcutInfo.getDisabledReason();
  }
}
