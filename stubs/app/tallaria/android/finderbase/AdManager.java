/* Stand-in for the interstitial ad network, a service that can't be had here: it shows nothing. */
package tallaria.android.finderbase;

import android.content.Context;

public final class AdManager {

    /** Loads the next interstitial ad. */
    public static void prepare(Context context) {
    }

    /** Shows an interstitial ad. */
    public static void show(Context context) {
    }
}
