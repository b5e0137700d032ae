/*
 * Callback for an async task; error and success are required, progress is optional.
 */
package us.renbenix.mix.modules.settings.login.lib.os;

public abstract class AsyncResult<T> {

    public void onProgress(int progress){

    }

    public abstract void onError(Exception e);

    public abstract void onSuccess(T result);
}
