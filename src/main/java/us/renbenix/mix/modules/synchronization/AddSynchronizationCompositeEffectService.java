/*
 * Background service that prepares composite effects for cloud upload and queues them as create
 * actions in SynchronizationManager. Callers use the two static starters: one packs a single
 * effect's source photos and a JSON bean into an Intent, and the other asks for a bulk pass over
 * the stored composite effects. onHandleIntent runs on the IntentService worker thread, copies
 * photos to fresh paths from ToolUtils, and queues each action with its filter key and user id. It
 * then starts SynchronizationTaskService to send the queue.
 */
package us.renbenix.mix.modules.synchronization;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.EffectType;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class AddSynchronizationCompositeEffectService extends IntentService {

    private static final String TAG = AddSynchronizationCompositeEffectService.class.getSimpleName();

    /**
     * Values of the TYPE extra: 1 handles one effect with its photos, and 2 queues every eligible
     * stored composite effect.
     */
    private static final int TYPE_ADD_ONE_COMPOSITE_EFFECT = 1;
    private static final int TYPE_ADD_COMPOSITE_EFFECT_FOR_FIRST = 2;

    public static final String EFFECT_PATH = "effect_path";
    public static final String ORG_PATH = "org_path";
    public static final String INFO = "info";
    public static final String TYPE = "type";

    public AddSynchronizationCompositeEffectService(String name) {
        super(name);
    }

    /**
     * The system creates the service from its class, which needs this no-argument constructor.
     */
    public AddSynchronizationCompositeEffectService(){
        super("AddSynchronizationCompositeEffectService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GLogger.i(TAG, "AddSynchronizationCompositeEffectService start");

        // The value is -1 when the extra is absent, which matches neither type, so nothing
        // runs.
        int type = intent.getIntExtra(TYPE, -1);
        if(type == TYPE_ADD_ONE_COMPOSITE_EFFECT){
            GLogger.i(TAG, "AddSynchronizationCompositeEffectService TYPE_ADD_ONE_COMPOSITE_EFFECT");
            String effectPath = intent.getStringExtra(EFFECT_PATH);
            String orgPath = intent.getStringExtra(ORG_PATH);
            String info = intent.getStringExtra(INFO);

            // The copies go to fresh paths, and AddSynchronizationTask deletes those copies after
            // a successful upload.
            String addEffectPath = ToolUtils.getAddEffectPhotoPath(getApplicationContext());
            String addOrgPath = ToolUtils.getAddOrgPhotoPath(getApplicationContext());

            // The bean brings the user fields, data, tag and rename flag from the starter; only
            // the two paths are replaced here.
            AddSynchronizationCompositeEffectBean bean = AddSynchronizationCompositeEffectBean.getBean(info);
            bean.setEffectPath(addEffectPath);
            bean.setOrgPath(addOrgPath);

            File file = new File(addEffectPath);
            File parentFile = file.getParentFile();
            // The copy needs the parent directory, and mkdirs creates any missing levels.
            if(!parentFile.exists()){
                parentFile.mkdirs();
            }

            // A failed copy is logged, and the create action is not queued.
            try {
                FileUtils.copySingleFile(effectPath, addEffectPath);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            try {
                FileUtils.copySingleFile(orgPath, addOrgPath);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // The filter key is taken from the effect JSON in data and stored with the action.
            String key = CompositeEffect.getFilterKeyFromJson(bean.getData());
            SynchronizationManager.getInstance(getApplicationContext()).addCreateAction(bean.toJsonString(), key, bean.getUserId());
            GLogger.i(TAG, "AddSynchronizationCompositeEffectService end");
            // Started only after the action is queued, so that the sync run can see it.
            SynchronizationTaskService.startSynchronizationService(getApplicationContext());
        }else if(type == TYPE_ADD_COMPOSITE_EFFECT_FOR_FIRST){
            User user = LoginManager.instance().getUser();
            GLogger.i(TAG, "AddSynchronizationCompositeEffectService TYPE_ADD_COMPOSITE_EFFECT_FOR_FIRST");
            // Initializes the shared effect model with the application context before the
            // composite types are read.
            EffectModel effectModel = EffectModel.getInstance().init(getApplicationContext());
            List<EffectType> compositeTypeList = effectModel.getEffectTypeList(Effect.Type.Composite);
            // Only the first composite type's list is walked; with no composite type nothing is
            // queued and the sync service is not started.
            if(compositeTypeList.size() != 0){
                List<CompositeEffect> compositeEffects = compositeTypeList.get(0).compositeEffects;
                for(CompositeEffect compositeEffect : compositeEffects){
                    // Effects whose isDefault is 0 or 1 are skipped; only effects with other
                    // values are queued.
                    if(compositeEffect.isDefault == 0 || compositeEffect.isDefault == 1){
                        continue;
                    }

                    AddSynchronizationCompositeEffectBean bean = new AddSynchronizationCompositeEffectBean();
                    String effectPath = ToolUtils.getAddEffectPhotoPath(getApplicationContext());
                    String icon = compositeEffect.icon.replaceAll("file://", "");
                    try {
                        FileUtils.copySingleFile(icon, effectPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // No org path is set, so AddSynchronizationTask computes no origin etag and
                    // uploads only the effect photo, counting down once for the null path.
                    bean.setEffectPath(effectPath);

                    // Without a logged-in user the bean keeps its empty data and user fields.
                    if(user != null && user.getInfo() != null){
                        bean.setAvatar(user.getInfo().avatar);
                        bean.setData(compositeEffect.toString());
                        bean.setNickName(user.getInfo().nickname);
                        bean.setUserId(user.getInfo().userId);
                    }
                    GLogger.i(TAG, "key:" + compositeEffect.key + ",name:" + compositeEffect.name);
                    GLogger.i("MING", "key:" + compositeEffect.key + ",name:" + compositeEffect.name);

                    // Uses the effect's own key instead of parsing one from data.
                    SynchronizationManager.getInstance(getApplicationContext()).addCreateAction(bean.toJsonString(), compositeEffect.key, bean.getUserId());
                    try {
                        // An interrupt during this pause is logged and the loop goes on.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // One sync start covers all the actions queued in the loop.
                SynchronizationTaskService.startSynchronizationService(getApplicationContext());
            }
        }
    }

    /**
     * Runs on the caller's thread and only builds the bean; the copies and queuing happen later on
     * the worker thread. The user fields are filled only when a user with info is logged in.
     */
    public static void startAddSynchronizationCompositeEffectService(String effectPath, String orgPath, String CompositeEffectJson, String tag, Context context, boolean isForRename) {
        AddSynchronizationCompositeEffectBean bean = new AddSynchronizationCompositeEffectBean();
        User user = LoginManager.instance().getUser();
        if(user != null && user.getInfo() != null){
            bean.setAvatar(user.getInfo().avatar);
            bean.setNickName(user.getInfo().nickname);
            bean.setUserId(user.getInfo().userId);
        }
        bean.setData(CompositeEffectJson);
        bean.setTag(tag);

        // Only true is written; false leaves the bean's default of false.
        if(isForRename){
            bean.setIsForRename(true);
        }

        Intent intent = new Intent(context, AddSynchronizationCompositeEffectService.class);
        intent.putExtra(EFFECT_PATH, effectPath);
        intent.putExtra(ORG_PATH, orgPath);
        intent.putExtra(INFO, bean.toJsonString());
        intent.putExtra(TYPE, TYPE_ADD_ONE_COMPOSITE_EFFECT);
        context.startService(intent);
    }

    /**
     * Sends no intent unless a user with info is logged in.
     */
    public static void startAddFirstSynchronizationCompositeEffectService(Context context){
        User user = LoginManager.instance().getUser();
        if(user != null && user.getInfo() != null){
            Intent intent = new Intent(context, AddSynchronizationCompositeEffectService.class);
            intent.putExtra(TYPE, TYPE_ADD_COMPOSITE_EFFECT_FOR_FIRST);
            context.startService(intent);
        }
    }
}
