/*
 * On any broadcast it receives, starts SynchronizationManager synchronization, but only when a
 * user with info is logged in; the Intent's action is not checked.
 */
package us.renbenix.mix.modules.synchronization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.model.User;

public class ConnectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        User user = LoginManager.instance().getUser();
        if(user != null && user.getInfo() != null){
            SynchronizationManager.getInstance(context.getApplicationContext()).startSynchronization();
        }
    }
}
