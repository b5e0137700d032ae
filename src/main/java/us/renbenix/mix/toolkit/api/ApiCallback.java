package us.renbenix.mix.toolkit.api;

/**
 * Receives the outcome of a server request: the parsed data with any extra values, or an error
 * text.
 */
public interface ApiCallback<T> {
    void onResponse(T data, Object... params);

    void onError(String error);
}
