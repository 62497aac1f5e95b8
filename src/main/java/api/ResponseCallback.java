package api;

/**
 * Receives the outcome of one request: a result code, the HTTP status (only for HTTP errors,
 * else 0) and the response, when there is one.
 */
public interface ResponseCallback<T> {

    void onResult(int code, int httpCode, T response);
}
