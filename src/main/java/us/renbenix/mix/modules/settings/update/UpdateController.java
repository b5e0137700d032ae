/*
 * Keeps the app's update state in the "UpdateInfo" preferences and drives the update prompt from
 * it. checkUpdate asks the server for the newest version and, when it is above both the installed
 * and the ignored version code, stores its name, title, notes and package URL; needCheckUpdate
 * limits those requests to one per 24 hours while no reminder time is set. needShowUpdateDialog
 * decides from the stored flag, the network type and the reminder schedule whether to prompt, and
 * showUpdateDialog loads the stored text into a MixVersionUpdateDialog whose buttons call back
 * here to open the URL, postpone, or ignore the version.
 */
package us.renbenix.mix.modules.settings.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.renbenix.Camera360Lib.utils.NetworkUtils;
import com.renbenix.Camera360Lib.utils.SystemUtils;

import us.renbenix.mix.R;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.Constants;
import us.renbenix.mix.toolkit.api.common.CommonApi;

public class UpdateController implements MixVersionUpdateDialog.IUpdateDialog {

	/**
	 * Optional receiver of checkUpdate results; it is read when the server response arrives, so it
	 * should be set before checkUpdate is called.
	 */
	private IUpdateCallback mUpdateCallback;

	public void showUpdateDialog(Context context) {
		final MixVersionUpdateDialog updateDialog = new MixVersionUpdateDialog(context);
		updateDialog.setUpdateListener(this);
		SharedPreferences sp = context.getSharedPreferences("UpdateInfo", Context.MODE_PRIVATE);
		// Missing keys become empty strings, which the dialog shows as blank text.
		String title = sp.getString("title", "");
		String version = sp.getString("versionName", "");
		String content = sp.getString("description", "");
		updateDialog.setCancelable(false);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.setUpdateInfo(version, title, content);
		updateDialog.show();
	}
	
	public boolean needShowUpdateDialog(Context context) {
		boolean needShown = false;
		boolean hasNewVersion = hasNewVersion(context);
		if (hasNewVersion) {
			SharedPreferences sp = context.getSharedPreferences("UpdateInfo", Context.MODE_PRIVATE);
			final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			String netType = NetworkUtils.getNetworkType(connectivityManager);
			// Off Wi-Fi the stored interval works as a cycle advanced once per call, each step
			// also resetting the reminder time from now: 2 moves to 1, 1 moves to 4, and 4 shows
			// the dialog if internet is reachable or falls back to 2. With no interval stored (0)
			// nothing happens; after "later" stores 2, the third non-Wi-Fi call can show the
			// prompt.
			boolean isWifi = "wifi".equals(netType);
			if (!isWifi) {
				// 是其他网络形式，根据情况分析
				int nextDayInterval = sp.getInt("nextNotifyDayInterval", 0);
				switch (nextDayInterval) {
				case 1:
					
					setNextNotifyTime(context, 4);
					break;
				case 4:
					boolean hasNetWork = NetworkUtils.hasInternet(context);
					if (hasNetWork) {
						needShown = true;
					} else {
						setNextNotifyTime(context, 2);
					}
					break;
				case 2: 
					setNextNotifyTime(context, 1);
					break;
				}
			} else {
				// 是 WIFI 情况，直接展示
				long nextNotifyTime = sp.getLong("nextNotifyTime", 0);
				// On Wi-Fi the prompt shows when no reminder time is stored or the stored time has
				// passed.
				if (0 == nextNotifyTime) {
					needShown = true;
				} else if (nextNotifyTime < System.currentTimeMillis()) {
					needShown = true;
				}
			}
		}
		return needShown;
	}
	
	public boolean needCheckUpdate(Context context) {
		boolean needShown = false;
		SharedPreferences sp = context.getSharedPreferences("UpdateInfo", Context.MODE_PRIVATE);
		long nextNotifyTime = sp.getLong("nextNotifyTime", 0);
		// 当缓存显示时间存在时，不进行后台更新检查
		if (0 == nextNotifyTime) {
			// 查看上次成功时间
			long lastSuccessTime = sp.getLong("successTime", 0);
			// 如果当前时间比上次请求成功时间大于24小时，则重新请求检查更新
			if ((System.currentTimeMillis() - lastSuccessTime) > 86400000L) {
				needShown = true;
			}
		}
		return needShown;
	}
	
	public void checkUpdate(final Context context) {
		String imei = "";
		String imsi = "";
		String mcc = "";
		String mnc = "";
		if (imsi != null && imsi.length() >= 5) {
            String netType = imsi.substring(0, 5);
            mcc = netType.substring(0, 3);
            mnc = netType.substring(3, 5);
        }
		final String versionName = SystemUtils.getVersionName(context);
		final String versionCode = SystemUtils.getVersionCode(context);
		final String channel = context.getResources().getString(R.string.channel
        );
		CommonApi.getAppUpdate(imei, mcc, mnc, channel, versionName, versionCode, new ApiCallback() {
			@Override
			public void onResponse(Object data, Object... params) {
				// The server's version code arrives as an Integer in data; if the package lookup
				// fails the installed code stays 0, so any positive remote code then counts as
				// newer.
				int remoteVersion = (Integer) data;
				int nativeVersion = 0;

				PackageManager packageManager = context.getPackageManager();
				try {
					PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
					nativeVersion = packInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				SharedPreferences sp = context.getSharedPreferences("UpdateInfo", Context.MODE_PRIVATE);
				// 本地版本不低于服务器版本, or "ignore" was chosen for this version or a newer one
				if (remoteVersion <= nativeVersion
						|| remoteVersion <= Integer.parseInt(sp.getString("ignoreVersionCode", "0"))) {
					if (mUpdateCallback != null) {
						mUpdateCallback.onUpdateFailed();
					}
					return ;
				}
				// 获取服务器参数值
				Bundle bundle = (Bundle)params[0];
				// The server fields come in a Bundle passed as the first extra parameter.
				String versionName = bundle.getString("versionName");
				String title = bundle.getString("title");
				String description = bundle.getString("description");
        String packageUrl = bundle.getString("packageUrl");
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("hasNewVersion", true);
				// The version code is kept as a string, which hasNewVersion parses and
				// ignoreUpdate copies into the ignored code.
				editor.putString("versionCode", String.valueOf(remoteVersion));
				editor.putString("versionName", versionName);
				editor.putString("title", title);
				editor.putString("description", description);
                editor.putString("packageUrl", packageUrl);
                // successTime is written only when a newer version is found, and needCheckUpdate
                // measures its 24-hour gap from it.
                editor.putLong("successTime", System.currentTimeMillis());
                editor.apply();
                if (mUpdateCallback != null) {
                	mUpdateCallback.onUpdateSucceed(remoteVersion,
							versionName, title, description, packageUrl);
                }
			}

			@Override
			public void onError(String error) {
				if (mUpdateCallback != null) {
					mUpdateCallback.onUpdateFailed();
				}
			}
		});
	}
	
	public void setUpdateCallback(IUpdateCallback callback) {
		mUpdateCallback = callback;
	}
	
	@Override
	public void onUpdateBtnClick(Context context, DialogInterface dialog) {
		SharedPreferences sp = context.getSharedPreferences("UpdateInfo", Context.MODE_PRIVATE);
		// The URL is read first because clearUpdateInfo removes it.
		String packageUrl = sp.getString("packageUrl", "");
		// 点击之后，清理更新请求
		clearUpdateInfo(context);
		dialog.dismiss();
		if (packageUrl != null && !packageUrl.isEmpty()) {
			// An empty or missing URL only closes the dialog.
			Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageUrl));
			context.startActivity(updateIntent);
		}
	}

	@Override
	public void onLaterBtnClick(Context context, DialogInterface dialog) {
		// Postpones two days; on Wi-Fi the prompt returns once that time passes, while off Wi-Fi
		// the interval cycle in needShowUpdateDialog takes over.
		setNextNotifyTime(context, 2);
		dialog.dismiss();
	}

    @Override
    public void onIgnoreBtnClick(Context context, DialogInterface dialog) {
        ignoreUpdate(context);
        dialog.dismiss();
    }

	public boolean hasNewVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences("UpdateInfo", Context.MODE_PRIVATE);
		boolean hasNewVersion = sp.getBoolean("hasNewVersion", false);
		// A stored version not above Constants.sAppVersion, as after installing that update, is
		// reset so no prompt appears for it.
		if (hasNewVersion) {
			// 判断当前版本，与服务器版本比较
			String val = sp.getString("versionCode", "0");
			// 服务器版本不大于当前版本，则进行修正操作，修正标识为无版本更新，所有请求重置
			if (Integer.valueOf(val) <= Integer.valueOf(Constants.sAppVersion)) {
				hasNewVersion = false;
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("hasNewVersion", false);
				editor.putString("versionCode", Constants.sAppVersion);
				editor.apply();
				// 清理更新请求
				clearUpdateInfo(context);
			}
		}
		return hasNewVersion;
	}
	
	public String getVersionName(Context context) {
		SharedPreferences sp = context.getSharedPreferences("UpdateInfo", Context.MODE_PRIVATE);
		sp.getString("versionName", "");
		return sp.getString("versionName", "");
	}
	
	/**
	 * Removes the pending version and reminder keys but keeps successTime and ignoreVersionCode,
	 * so the request gap and any ignored version survive.
	 */
	public void clearUpdateInfo(Context context) {
		// 清理更新数据
		SharedPreferences sp = context.getSharedPreferences("UpdateInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("nextNotifyDayInterval");
		editor.remove("nextNotifyTime");
		editor.remove("hasNewVersion");
		editor.remove("versionCode");
		editor.remove("versionName");
		editor.remove("title");
		editor.remove("description");
		editor.remove("packageUrl");
		editor.apply();
	}

    public void ignoreUpdate(Context context) {
        // 清理更新数据
        SharedPreferences sp = context.getSharedPreferences("UpdateInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String versionCode = sp.getString("versionCode", "");
        // 存储忽略的版本
        if (!versionCode.isEmpty()) {
            // checkUpdate then rejects every server version at or below this stored code.
            editor.putString("ignoreVersionCode", String.valueOf(versionCode));
        }
        editor.remove("nextNotifyDayInterval");
        editor.remove("nextNotifyTime");
        editor.remove("hasNewVersion");
        editor.remove("versionCode");
        editor.remove("versionName");
        editor.remove("title");
        editor.remove("description");
        editor.remove("packageUrl");
        editor.apply();
    }
	
	public void setNextNotifyTime(Context context, int dayInterval) {
		SharedPreferences sp = context.getSharedPreferences("UpdateInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The product is computed in int, which stays in range for intervals up to 24 days; an
		// interval of 4 adds 345,600,000 ms.
		long nextNotifyTime = System.currentTimeMillis() + 86400000 * dayInterval;
		editor.putInt("nextNotifyDayInterval", dayInterval);
		editor.putLong("nextNotifyTime", nextNotifyTime);
		editor.apply();
	}

	public interface IUpdateCallback {
		public void onUpdateSucceed(int newVersionCode, String newVersionName, String title, String description, String packageUrl);
		
		public void onUpdateFailed();
	}
}
