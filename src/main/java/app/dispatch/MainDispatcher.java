/*
 * Holds a Primary, a Secondary and a Callback supplied by the caller, plus a Handler bound to the
 * main thread's Looper that each instance creates for itself.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import app.callback.Callback;

import app.secondary.Secondary;

import app.primary.Primary;

public final class MainDispatcher {
    private final Primary primary;
    private final Secondary secondary;
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainDispatcher(
            Primary primary,
            Secondary secondary,
            Callback callback
    ) {
        this.primary = primary;
        this.secondary = secondary;
        this.callback = callback;
    }
}
