/*
 * Contract for a resumable computation: it accepts values, exposes its coroutine context and can
 * be resumed.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<R> {
    boolean accept(Object value, Object resume);

    CoroutineContext getContext();

    void resume(Object value);
}
