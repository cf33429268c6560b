/*
 * Reads the saved map-or-list mode from the private preferences file whose name is the
 * R.string.prefs resource.
 */
package tallaria.android.finderbase;

import android.content.Context;

/**
 * The view mode saved in the app's preferences under "viewMode"; MAP when none is saved.
 */
public final class ViewModeHelper {

    public enum Mode { MAP, LIST }

    public static Mode getMode(Context context) {
        String mode = context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE)
                .getString("viewMode", Mode.MAP.name());
        // valueOf throws IllegalArgumentException if the stored string matches neither constant
        // name.
        return Mode.valueOf(mode);
    }
}
