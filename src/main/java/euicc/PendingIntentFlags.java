package euicc;

import android.app.PendingIntent;

/**
 * Flags for the callback PendingIntents handed to EuiccManager: mutable, so that EuiccManager can
 * add its result extras when it sends them.
 */
public final class PendingIntentFlags {

    private PendingIntentFlags() {
    }

    public static int getFlags() {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
    }
}
