/*
 * Callback for a task's outcome: varargs results on success, a message on error.
 */
package us.renbenix.mix.toolkit.service;

public interface ITaskCallback {

    public void onResponse(Object... params);

    public void onError(String message);

}
