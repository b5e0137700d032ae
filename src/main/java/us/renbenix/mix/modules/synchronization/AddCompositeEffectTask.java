/*
 * Synchronization task that merges composite effects pulled in by SynchronizationManager into the
 * local effect data and tells the user interface how many arrived. When the Beauty screen is on
 * top, the count is broadcast at once; otherwise it is saved in SynchronizationSharedPreferences
 * for later pickup.
 */
package us.renbenix.mix.modules.synchronization;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.effects.model.EffectModel;

public class AddCompositeEffectTask extends SynchronizationTask {

    private static final String TAG = AddCompositeEffectTask.class.getSimpleName();
    public static final String COUNT = "count";
    public static final String UPDATE_COMPOSITE_ACTION = "update_composite_action";

    private Context mContext;

    private Handler mHandler;

    @Override
    public boolean submit() {
        // Returns how many composite effects were added; the cached effect dictionary is
        // invalidated even when that count is zero.
        int count = SynchronizationManager.getInstance(mContext).addSynchronizationCompositeEffects();
        EffectModel.getInstance().invalidEffectDict(true);
        GLogger.i(TAG, "count :" + count);
        // A count of zero ends the task with no broadcast and no stored count.
        if(count != 0){
            ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            //判断当前界面，在不在美化界面 (the list is empty when the app has no task on screen)
            if(!am.getRunningTasks(1).isEmpty() && "us.renbenix.mix.modules.beauty.BeautyActivity".equals(am.getRunningTasks(1).get(0).topActivity.getClassName())) {
                Intent intent = new Intent(UPDATE_COMPOSITE_ACTION);
                intent.putExtra(COUNT, count);
                mContext.sendBroadcast(intent);
                GLogger.i(TAG, "sendBroadcast :" + count);
            }
            else{
                SynchronizationSharedPreferences.setUpdateCount(mContext, count);
                GLogger.i(TAG, "invalidEffectDict :" + count);
            }
        }
        // Reports success on every path, including a zero count.
        return true;
    }

    @Override
    public void setContext(Context context){
        this.mContext = context;
    }

    public void setHandler(Handler handler){
        mHandler = handler;
    }
}
