/*
 * Two-step path for saving favorite filter keys. addNewFavoritesSyncJob captures the current user
 * id and the favorite keys, joined with commas, on the caller's thread and starts this service.
 * onHandleIntent then runs on the IntentService worker thread, caches the key list for that user
 * in SynchronizationManager and, when asked, syncs the favorites with the cloud right away.
 */
package us.renbenix.mix.modules.synchronization;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.modules.settings.login.LoginManager;

public class FavoritesPrepareJobService extends IntentService {

    public static final String EXTRA_USERID = "userId";
    public static final String EXTRA_KEYLIST = "keyList";
    public static final String EXTRA_TRIGGER_JOB = "triggerJob";

    public FavoritesPrepareJobService() {
        super("FavoritesPrepareJobService");
    }

    public static void addNewFavoritesSyncJob(Context context, boolean triggerImmediateSync) {
        String userId = LoginManager.instance().getUserId();
        // The list is read at call time, so later changes are not carried in this intent.
        String keyList = TextUtils.join(",", EffectModel.getInstance().getEffectFavoriteList().toArray());
        Intent intent = new Intent(context, FavoritesPrepareJobService.class);
        intent.putExtra(FavoritesPrepareJobService.EXTRA_USERID, userId);
        intent.putExtra(FavoritesPrepareJobService.EXTRA_KEYLIST, keyList);
        intent.putExtra(FavoritesPrepareJobService.EXTRA_TRIGGER_JOB, triggerImmediateSync);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SynchronizationManager synchronizationManager = SynchronizationManager.getInstance(getApplicationContext());
        String favoriteKeyList = intent.getStringExtra(EXTRA_KEYLIST);
        // An intent without the key list extra is ignored.
        if (favoriteKeyList != null) {

            String userId = intent.getStringExtra(EXTRA_USERID);
            // A missing user id is cached under an empty id.
            if (userId == null) {
                userId = "";
            }
            synchronizationManager.addNewCachedFavoritesByUser(favoriteKeyList, userId);
            boolean triggerImmediateSync = intent.getBooleanExtra(EXTRA_TRIGGER_JOB, false);
            if (triggerImmediateSync) {
                // The cache write comes first, then the cloud sync for the same user id.
                synchronizationManager.syncFavouriteFiltersWithCloud(userId, false);
            }
        }
    }
}
