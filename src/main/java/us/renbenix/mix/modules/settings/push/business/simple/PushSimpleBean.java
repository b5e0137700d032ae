/*
 * Parses a push payload's "link" and turns a push into either a system notification or an in-app
 * dialog. notity picks a target Activity from the link and from whether the app is in front, and
 * it shows nothing when the store screens are on top. notity1 picks the intent from the link alone
 * and always calls PushNotify. Both return 2 when PushNotify.showNotify reports failure and 1
 * otherwise, including when nothing is shown. On API 21 and above, the foreground check reads
 * running app processes; below that it reads the top running task.
 */
package us.renbenix.mix.modules.settings.push.business.simple;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.filterstore.SingleItemActivity;
import us.renbenix.mix.modules.filterstore.StoreActivity;
import us.renbenix.mix.modules.landingpage.MixMainActivity;
import us.renbenix.mix.modules.settings.push.PushBean;
import us.renbenix.mix.modules.settings.push.PushDataBean;
import us.renbenix.mix.modules.settings.push.PushNotifyBean;
import us.renbenix.mix.modules.settings.push.utils.PushNotify;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.widget.GlobalDialogActivity;

/**
 * Push 业务操作Bean
 * link 跳转url
 * guid  渠道号
 */
public class PushSimpleBean implements PushDataBean {

	private static final String TAG                          = "PushSimpleBean";

	//Intent 规则
	public static final String KEY_INTENT_HEADER 			= "app://";
	//外链  http://查看详情
	public static final String KEY_INTENT_HEADER_HTTP 			= "http";

	//push协议
	public static final String ACTION_CAMERA				= "app://renbenix.android.team.cameraView";
	
	public static final String ACTION_EFFECT_STORE			= "app://renbenix.android.team.effectStore";
	
	public static final String ACTION_BANNER_UPDATE			= "app://com.renbenix.camera360.shop.model.ShopBannerUpdateTask";
	
	
    public static final String ACTION_INTENT_C             = "app://camera360/";
    public static final String ACTION_INTENT_C_OTHER       = "component://";

	public static final String ACTION_GALLERy               = "app://renbenix.android.team.albumView";
	public static final String ACTION_MSG_CENTER            = "app://com.renbenix.camera360.mycenter.MsgCenterActivity";
	public static final String ACTION_FEEDBACK              = "app://renbenix.android.team.feedback";
	public static final String ACTION_STORE              = "app://renbenix.android.team.store";
	public static final String ACTION_CLOUD              = "app://renbenix.android.team.cloud";
	public static final String ACTION_NEW_WELCOME_AD         = "app://renbenix.android.team.new_welcome_ad";

	//key
	private static final String KEY_LINK                     = "link";

	//guid 推送的渠道号
	private static final String KEY_GUID                     = "guid";


	private String link                                      = null;
	private String guid                                      = null;
	
	
	
	
	
	/**
	 * obj.getString throws if "link" is missing, so such JSON yields null. guid is never filled
	 * here.
	 */
	public static PushSimpleBean getDataBean(String json) {
		PushSimpleBean bean = null;
		try {
			JSONObject obj = new JSONObject(json);
			bean = new PushSimpleBean();
			bean.link = obj.getString(KEY_LINK);
		} catch (Exception e) {
			GLogger.v(TAG, "push error:" + e);
			bean = null;
		}
		return bean;
	}
	
	
	/**
	 * Returns 1 without showing anything when show is not 1, when there is no notify bean, or when
	 * the case below suppresses it.
	 */
	public static int notity(Context context, PushBean pushBean, int notifyId) {
		int reault = 1;
		PushDataBean dataBean = pushBean.getData();
		PushNotifyBean notifiBean = pushBean.getNotifi(); 
		// The data must be a PushSimpleBean or this cast throws.
		String link = ((PushSimpleBean)dataBean).getLink();
		Intent intent = new Intent();
		
		GLogger.v(TAG,"before update link:" + link);
		// 通知栏
		if(pushBean.getShow() == 1){
			if (notifiBean != null) {
				if(ACTION_STORE.equals(link)){	// 应用消息
					if (isTopActivity(StoreActivity.class.getSimpleName()) || isTopActivity(SingleItemActivity.class.getSimpleName())) { // 在精品或者单个滤镜界面不弹窗通知新消息
						return reault;
					}
					if (isTopApp()) { // 应用在前台
						// The new-info flag is set on both the dialog path and the notification
						// path.
						SharedPreferencesUtils.setIsNewInfoByStore(context, true);
						GlobalDialogActivity.showPushDialog(notifiBean.getTitle(), notifiBean.getMsg());
						return reault;
					} else {
						SharedPreferencesUtils.setIsNewInfoByStore(context, true);
						intent = new Intent(context, StoreActivity.class);
					}
				} else { // 二级主页
					// For any link other than the store one, a notification is shown only while
					// the app is in the background.
					if (isTopApp()) { // 应用在前台
						return reault;
					}
					if (TextUtils.isEmpty(MainApplication.currentActivityReferenceName)) {
						intent = new Intent(context, MixMainActivity.class);
					} else { // 回到之前的界面
						intent = new Intent();
						// currentActivityReferenceName is used as a full class name inside this
						// app's package.
						intent.setClassName(MainApplication.getAppContext().getPackageName(), MainApplication.currentActivityReferenceName);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				// The title, message and id ride on the intent that PushNotify.showNotify
				// receives.
				intent.putExtra("notify_title", notifiBean.getTitle());
				intent.putExtra("notify_msg", notifiBean.getMsg());
				intent.putExtra("notify_id", notifyId);
				boolean bool = PushNotify.showNotify(context, intent, notifyId);
				GLogger.v(TAG, "push_simple notify: " + bool);
				if(!bool){//通知显示失败
					reault = 2;
				}else{//显示成功
					if(ACTION_CAMERA.equals(link)){
					}

				}
			}
		}
		return reault;
	}

	/**
	 * A feedback link only sets the new-message status and leaves the intent without a target. The
	 * show flag only decides whether title and message extras are added; the notification is shown
	 * either way.
	 */
	public static int notity1(Context context, PushBean pushBean, int notifyId) {
		int reault = 1;
		PushDataBean dataBean = pushBean.getData();
		PushNotifyBean notifiBean = pushBean.getNotifi(); 
		String link = ((PushSimpleBean)dataBean).getLink();
		Intent intent = new Intent();
		
		GLogger.v(TAG,"before update link:" + link);

		if(ACTION_FEEDBACK.equals(link)){
			try{
				SharedPreferencesUtils.setNewMesStatus(MainApplication.getAppContext(), true);
				final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				final List<ActivityManager.RunningTaskInfo> appsInfo = am.getRunningTasks(1);
				final ComponentName name = appsInfo.get(0).topActivity;
				name.getShortClassName();
			}catch (Exception e) {
				e.printStackTrace();
			}

		}else if(ACTION_STORE.equals(link)){
			intent = new Intent(context, StoreActivity.class);
		}
		else {
			intent = new Intent(context, MixMainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a MixMainActivity already in the task instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		if(pushBean.getShow() == 1){
			if(notifiBean != null){
				intent.putExtra("notify_title", notifiBean.getTitle());
				intent.putExtra("notify_msg", notifiBean.getMsg());
			}
		}
		intent.putExtra("notify_id", notifyId);
		boolean bool = PushNotify.showNotify(context, intent, notifyId);
		
		GLogger.v(TAG, "push_simple notify: " + bool);
		if(!bool){//通知显示失败
			reault = 2;
		}else{//显示成功
			if(ACTION_CAMERA.equals(link)){
			}

		}
		return reault;
	}
	
	public String getLink() {
		return this.link;
	}

	public String getGuid() {
		return this.guid;
	}
	
	/**
	 * 获取栈顶Activity对象
	 * @return
     */
	private static ComponentName getTopActivity() {
		// Sets the new-message status on each call as a side effect. An empty task list or any
		// other exception returns null. From API 21, getRunningTasks reports only the caller's own
		// tasks.
		try {
			SharedPreferencesUtils.setNewMesStatus(MainApplication.getAppContext(), true);
			final ActivityManager activityManager = (ActivityManager) MainApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
			final List<ActivityManager.RunningTaskInfo> appsInfo = activityManager.getRunningTasks(1);
			if (appsInfo.get(0) != null) {
				final ComponentName name = appsInfo.get(0).topActivity;
				return name;
			}
		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * 获取栈顶Activity对象的简短名称
	 * @return
	 */
	private static String getTopActivityShortClassName() {
		final ComponentName name = getTopActivity();
		// Returns "" rather than null, so callers can test with isEmpty.
		return name == null ? "" : name.getShortClassName();
	}

	/**
	 * 判断栈顶的Activity
	 * @param classSimpleName
     * @return
     */
	private static boolean isTopActivity(String classSimpleName) {
		String shortClassName = getTopActivityShortClassName();
		// Matching uses contains on the short class name, so a name such as ".store.StoreActivity"
		// matches "StoreActivity".
		return !TextUtils.isEmpty(shortClassName) && shortClassName.contains(classSimpleName);
	}

	/**
	 * 判断一个应用是否处于前台
	 * return boolean 是否在前台
     */
	public static boolean isForegroundAfterLollipop(Context context) {
		// The do-while walks the process list until a process name equals the package name,
		// ignoring case. It returns false if none is found and true only at IMPORTANCE_FOREGROUND.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
		if (appProcessInfoList != null && !appProcessInfoList.isEmpty()) {
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcessInfoList.iterator();

			ActivityManager.RunningAppProcessInfo appProcessInfo;
			do {
				if (!iterator.hasNext()) {
					return false;
				}
				appProcessInfo = iterator.next();
			} while (!context.getPackageName().equalsIgnoreCase(appProcessInfo.processName));
			return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		} else {
			return false;
		}

	}

	/**
	 * 判断应用是否在屏幕最前端
	 *
	 * @return
	 */
	private static boolean isTopApp() {
		// Below API 21 the app counts as in front when its package name contains the top
		// activity's package name.
		boolean result = false;
		if (Build.VERSION.SDK_INT >= 21) {
			result = isForegroundAfterLollipop(MainApplication.getAppContext());
		} else {
			final ComponentName topActivity = getTopActivity();
			if (topActivity != null) {
				String packageName = topActivity.getPackageName();
				if (!TextUtils.isEmpty(packageName) && MainApplication.getAppContext().getPackageName().contains(packageName)) {
					return true;
				}
			}
		}
		return result;
	}
}
