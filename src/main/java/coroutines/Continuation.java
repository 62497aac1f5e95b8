package coroutines;

import context.ExecutionContext;

/**
 * resume hands on a value; accept answers with a boolean for a value and resume pair.
 */
public interface Continuation<R> {
    boolean accept(Object value, Object resume);

    ExecutionContext getContext();

    void resume(Object value);
}
