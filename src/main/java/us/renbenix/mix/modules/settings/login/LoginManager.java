/*
 * Acts as a single process-wide entry point for login: a confirmation dialog that opens the login
 * screen, plus status and user queries. Every query builds a fresh User from the application
 * context instead of caching one, so results match whatever User.create reports at call time.
 */
package us.renbenix.mix.modules.settings.login;

import android.app.Activity;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.settings.login.activity.PGNewLoginActivity;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.widget.dialog.DialogManager;

public class LoginManager {
    private static LoginManager mInstance = new LoginManager();
    private DialogManager mDialogManager = new DialogManager();

    public static LoginManager instance() {
        return mInstance;
    }

    private LoginManager() {
    }

    /**
     * Note:startLogin调用的地方,需要在onActivityResult中实现登录后的业务操作
     *
     * @param requestCode, 非负整数
     */
    public void startLogin(final Activity activity, final int requestCode) {
        // A new DialogManager is bound to the calling activity on each call, so the dialog belongs
        // to that screen.
        DialogManager dialogManager = new DialogManager();
        dialogManager.setContext(activity);
        String notify = activity.getString(R.string.composite_sdk_login_request);
        // On confirm the login screen is launched for a result with requestCode; the cancel
        // listener does nothing, so the caller gets no result in that case.
        dialogManager.showLogicDialog(0, notify, new DialogManager.OnLogicListener() {
            @Override
            public void onConfirm(Activity activity) {
                PGNewLoginActivity.launchLogin(activity, requestCode);
            }
        }, new DialogManager.OnLogicListener() {
            @Override
            public void onConfirm(Activity activity) {
            }
        });
    }

    /**
     * @return 返回用户是否处于登录状态
     */
    public boolean isLogin() {
        // Built anew on every call rather than cached.
        User user = User.create(MainApplication.getAppContext());
        return user.isLogin();
    }

    /**
     * @return 返回userId的值,没有时返回""
     */
    public String getUserId() {
        String userId = null;
        User user = LoginManager.instance().getUser();
        // Either a missing user or missing info yields an empty id, never null.
        if (user != null && user.getInfo() != null) {
            userId = user.getInfo().userId;
        }
        userId = userId == null ? "" : userId;
        return userId;
    }

    /**
     * @return 返回User对象
     */
    public User getUser() {
        return User.create(MainApplication.getAppContext());
    }
}
