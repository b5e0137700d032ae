/*
 * A Future whose value can also be delivered to an AsyncResult callback.
 */
package us.renbenix.mix.modules.settings.login.lib.os;

import java.util.concurrent.Future;

public interface AsyncFuture<V> extends Future<V> {
    public void get(final AsyncResult<V> result);
}
