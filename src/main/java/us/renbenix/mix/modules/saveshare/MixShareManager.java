/*
 * Builds TaskSubmitFilterInfoBean records from a composite effect, its original and edited photo
 * etags and the logged-in user, and posts them to CompletionService. submitFilterInfo posts under
 * task code 1013. updateFilterInfo first calls startAddFilterInfo, which calls
 * GetFilterInfoApi.addFilterInfo and blocks on a latch until the reply returns a URL and a
 * resource id. That id becomes the id of the bean posted under 1014, and the URL is returned to
 * the caller. One eagerly created instance is shared through instance().
 */
package us.renbenix.mix.modules.saveshare;

import android.os.Bundle;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;
import us.renbenix.mix.toolkit.service.CompletionService;
import us.renbenix.mix.toolkit.service.model.TaskSubmitFilterInfoBean;
import us.renbenix.mix.toolkit.utils.CompositeUtil;
import us.renbenix.mix.toolkit.utils.EncryptUtils;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.widget.dialog.DialogManager;

/**
 * Mix分享管理
 */
public class MixShareManager {

    private static final String TAG = MixShareManager.class.getSimpleName();

    private DialogManager mDialogManager;

    /**
     * Created during class initialization, which the JVM runs once, so instance() never returns
     * null.
     */
    private static MixShareManager mInstance = new MixShareManager();

    /**
     * Android package names of two third-party apps, exposed as constants for callers.
     */
    public static final String FACEBOOK_APP_PK_NAME = "com.facebook.katana";
    public static final String WECHAT_APP_PK_NAME = "com.tencent.mm";


    private MixShareManager() {
        mDialogManager = new DialogManager();
    }

    public static MixShareManager instance() {
        return mInstance;
    }

    //上传滤镜信息
    public void submitFilterInfo(String originEtag, String editEtag, CompositeEffect effect, String shareText, ApiCallback callback) {
        // The public overload fixes plaza to 1 and isImmediately to true.
        submitFilterInfo(originEtag, editEtag, effect, shareText, 1, callback, true);
    }

    /**
     * @param originEtag 原图etag
     * @param editEtag   修改后etag
     * @param effect     效果数据
     * @param shareText  文字描述
     */
    private void submitFilterInfo(String originEtag, String editEtag, CompositeEffect effect, String shareText, int plaza, ApiCallback callback, boolean isImmediately) {
        GLogger.v(TAG, "submitFilterInfo, the key is: " + effect.key);
        // 上传滤镜信息
        TaskSubmitFilterInfoBean bean = creatBean(originEtag, editEtag, effect, shareText, plaza);
        // Both colors are sent as empty strings on this path only; the 1014 path leaves them as
        // creatBean leaves them.
        bean.setEditColor("");
        bean.setOrgColor("");
        CompletionService.instance().post(1013, bean, callback, isImmediately);
    }


    /**
     * 上传滤镜信息
     */
    public String updateFilterInfo(String originEtag, String editEtag, CompositeEffect effect, String shareText, String id, ApiCallback callback) {
        // The QETAG-converted etags go only to the blocking add call; the bean posted afterwards
        // gets the etags as passed in.
        String orgEtag = EncryptUtils.getQETAG(originEtag);
        String effectnEtag = EncryptUtils.getQETAG(editEtag);

        List<String> etagResult = startAddFilterInfo(orgEtag, effectnEtag, effect, shareText, id, 0);
        // The first entry stays the "error" literal that startAddFilterInfo put there unless the
        // add call succeeded. In that case null is returned and nothing is posted.
        if (etagResult.get(0) != "error") {
            // Index 1 exists only after a successful reply, which both sets the URL and appends
            // the resource id.
            updateFilterInfo(etagResult.get(1), originEtag, editEtag, effect, shareText, 0, callback, true);
            return etagResult.get(0);
        }

        return null;
    }

    /**
     * 上传滤镜信息
     */
    private void updateFilterInfo(String resid, String originEtag, String editEtag, CompositeEffect effect, String shareText, int plaza, ApiCallback callback, boolean isImmediately) {
        TaskSubmitFilterInfoBean bean = creatBean(originEtag, editEtag, effect, shareText, 0);
        // Replaces the effect key that creatBean set as the id with the server resource id.
        bean.setId(resid);
        CompletionService.instance().post(1014, bean, callback, isImmediately);
    }

    private TaskSubmitFilterInfoBean creatBean(String originEtag, String editEtag, CompositeEffect effect, String shareText, int plaza) {
        TaskSubmitFilterInfoBean bean = new TaskSubmitFilterInfoBean();
        bean.setOriginEtag(originEtag);
        bean.setEditEtag(editEtag);
        bean.setId(effect.key);
        bean.setData(effect.toString());
        bean.setTag(shareText);
        bean.setPlaza(plaza);
        // A user must be logged in. getUser and getInfo results are read without null checks.
        User currentUser = LoginManager.instance().getUser();
        bean.setUserId(currentUser.getInfo().userId);
        bean.setNickName(currentUser.getInfo().nickname);
        bean.setAvatar(currentUser.getInfo().avatar);
        bean.setUpdatePhotoSuccess(false);
        bean.setVersion(effect.version);
        boolean isSupport = true;
        boolean isHasMark = true;
        boolean isSupportFlag = SharedPreferencesUtils.isSupportHSL(MainApplication.getAppContext());
        // isSupport becomes false only when the device lacks HSL support and CompositeUtil does
        // not support the effect key.
        if (!(isSupportFlag) && !(CompositeUtil.isSupportEffect(effect.key))) {
            isSupport = false;
        }
        boolean isSupportEffect = effect.key.equals(Effect.Type.AdvanceHSL.name()) || Effect.Type.AdvanceHSL.name().equals(effect.typeKey);

        // isHasMark ends false in one case only: isSupport is true, the effect is AdvanceHSL by
        // key or typeKey, and the device lacks HSL support. Every other combination, isSupport
        // false included, leaves it true and sets "LightZ_HSL".
        if (isSupport) {
            // 滤镜包含自定义HSL时，只有机型支持自定义HSL才标记
            if (isSupportEffect) {
                isHasMark = isSupportFlag;
            } else {
                isHasMark = true;
            }
        }
        if (isHasMark) {
            bean.setEffect_checklist("LightZ_HSL");
        } else {
            bean.setEffect_checklist("");
        }
        return bean;
    }

    private List<String> startAddFilterInfo(String originEtag, String editEtag, CompositeEffect effect, String shareText, String id, int plaza) {
        GLogger.i(TAG, "Start add filter info!");
        // Counted down by either callback; await returns at once if the reply already came.
        final CountDownLatch lock = new CountDownLatch(1);
        final List<String> result = new ArrayList<String>();
        // The "error" placeholder lets callers detect failure. On success index 0 becomes the URL
        // and the id is appended, giving a size of two.
        result.add("error");

        List<String> etagList = new ArrayList<String>();
        etagList.add(originEtag);
        etagList.add(editEtag);

        User currentUser = LoginManager.instance().getUser();
        GetFilterInfoApi.addFilterInfo(etagList, effect.getJsonFilterInfo(MainApplication.getAppContext()), effect.toString(),
                currentUser.getInfo().userId, currentUser.getInfo().avatar, currentUser.getInfo().nickname, effect.name,
                shareText, "", "", effect.key, effect.description, String.valueOf(plaza), id,
                new ApiCallback() {
                    @Override
                    public void onResponse(Object obj, Object... params) {
                        GLogger.i(TAG, "Add filter info succeed!");
                        // The reply is expected to carry a Bundle in params[0] with "url" and "id"
                        // entries.
                        Bundle bundle = (Bundle) params[0];
                        String url = bundle.getString("url");
                        String resid = bundle.getString("id");
                        result.set(0, url);
                        result.add(resid);

                        lock.countDown();
                    }

                    @Override
                    public void onError(String err) {
                        GLogger.i(TAG, "Add filter info failed:" + err);

                        // On error the list stays as the single "error" entry.
                        lock.countDown();
                    }
                }
        );

        // After an InterruptedException, the method returns whatever the list holds at that
        // moment. Callers run this off the main looper, where Volley delivers the reply.
        try {
            lock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt status that await cleared, so the caller's thread can still
            // see it.
            Thread.currentThread().interrupt();
        }

        return result;
    }
}
