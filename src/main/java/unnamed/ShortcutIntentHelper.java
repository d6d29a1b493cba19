/*
 * Returns the Intent that ShortcutManager builds to hand the given shortcut back as an activity
 * result.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

public final class ShortcutIntentHelper {
    public static Intent createResultIntent(ShortcutManager manager, ShortcutInfo shortcut) {
        return manager.createShortcutResultIntent(shortcut);
    }
}
