/*
 * Decides what to do before moving to the next screen. If the base data flag is missing, it runs
 * the full copy through PGCompositeSDKApi.initData; otherwise it runs updateThread, which installs
 * the curve presets only when their own flag is missing. Both paths report back through an
 * InitDataCallback whose onInitFinish posts to progressView, hides it, and then either shows the
 * update-failed dialog or calls callBack. A visible progress view doubles as a busy marker, so a
 * second call while work is running returns at once.
 */
package us.renbenix.mix.modules.install;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.widget.dialog.DialogManager;

public class PGCompositeSDKApiHelper {
	
	
	
	public static void updateData(final Context context, final View progressView, final PGCompositeSDKApi.CallBack callBack) {
		// A visible progress view means an install is already running, so this call is dropped
		// rather than starting a second thread.
		if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
			return;
		}
        SharedPreferences sp = context.getSharedPreferences(PGCompositeSDKApi.PG_EDIT_SDK_DATA_INIT, 0);
        boolean initialed = sp.getBoolean(PGCompositeSDKApi.PG_EDIT_SDK_DATA_INIT.toLowerCase(), false);
        if (!initialed) {
                // The view is shown before the thread starts, so the busy check above applies to
                // any call that follows.
                if(progressView != null){
                    progressView.setVisibility(View.VISIBLE);
                }

                GLogger.d("KAI","PGCompositeSDKApi");
                PGCompositeSDKApi.initData(context, new PGCompositeSDKApi.InitDataCallback() {
                    @Override
                    public void onInitStart() {

                    }

                    @Override
                    public void onInitFinish(final boolean isSuccess) {
                        GLogger.d("KAI", "PGCompositeSDKApi  onInitFinish");
                        if (progressView != null) {
                            // Posting moves result handling onto the UI thread; with a null
                            // progressView, neither the dialog nor callBack runs.
                            progressView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isSuccess) {
                                        // Reloads the model on success so it sees the freshly
                                        // copied effect.db before callBack continues.
                                        EffectModel.getInstance().forceInit(context);
                                    }
                                    progressView.setVisibility(View.GONE);
                                    if (!isSuccess) {
                                        DialogManager dialogManager = new DialogManager();
                                        dialogManager.setContext(context);
                                        String notify = context.getString(R.string.composite_sdk_update_data_fail_details);
                                        // The confirm action is empty; the dialog only informs the
                                        // user.
                                        dialogManager.showUpdateDataFailDialog(0, notify, new DialogManager.OnLogicListener() {
                                            @Override
                                            public void onConfirm(Activity mActivity) {

                                            }
                                        });
                                    } else if (callBack != null) {
                                        callBack.callBack();
                                    }

                                }
                            });
                        }
                    }
                });
        } else {

            PGCompositeSDKApi.InitDataCallback initAllcallBack=new PGCompositeSDKApi.InitDataCallback() {

                @Override
                public void onInitStart() {
                    GLogger.d("KAI","updateAll  onInitStart");
                }

                @Override
                public void onInitFinish(final boolean isSuccess) {
                    GLogger.d("KAI","updateAll  onInitFinish");
                    if (progressView != null) {
                        progressView.post(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.GONE);
                                if(!isSuccess){

                                    DialogManager dialogManager = new DialogManager();
                                    dialogManager.setContext(context);
                                    String notify = context.getString(R.string.composite_sdk_update_data_fail_details);
                                    dialogManager.showUpdateDataFailDialog(0,notify, new DialogManager.OnLogicListener() {
                                        @Override
                                        public void onConfirm(Activity mActivity) {

                                        }
                                    });
                                }else if (callBack != null){
                                    callBack.callBack();
                                }
                            }
                        });
                    }
                }
            };

            // The base data already exists, so only the curve-preset check runs, on a new thread.
            updateAll(context,initAllcallBack,progressView);

        }

    }

	private static void updateAll(Context context, PGCompositeSDKApi.InitDataCallback callback, View progressView) {
		updateThread updateThread = new updateThread(context, callback, progressView);
		
		updateThread.start();
	}
	
	private static void initEffectModel(Context mContext) {
		if (!EffectModel.getInstance().hasInited()) {
            EffectModel.getInstance().init(mContext);
        }
	}
	
	
	/**
	 * Runs the curve-preset check on a worker thread, reports the result, then initialises
	 * EffectModel if the check succeeded.
	 */
	public static class updateThread extends Thread{
		
		private Context mContext;
		private PGCompositeSDKApi.InitDataCallback mCallback;
		private View mProgressView;
		
		public updateThread(Context context, PGCompositeSDKApi.InitDataCallback callback, View progressView) {
			mContext = context;
			mCallback = callback;
			mProgressView = progressView;
		}
		
		@Override
		public void run() {
			boolean result = true;
			if (mCallback != null) {
				mCallback.onInitStart();
			}

			// result starts true and is ANDed with each step, so any failing step makes the whole
			// run report false.
			boolean excuteCurveResult = excuteCurvePreset(mContext, mProgressView);
			result = result && excuteCurveResult;
			
			if (mCallback != null) {
				mCallback.onInitFinish(result);
			}
			
			// EffectModel is initialised after onInitFinish has posted its UI work, and only if it
			// was not initialised before.
			if (result) {
				initEffectModel(mContext);
			}
		}
		
	}
	

	private static boolean excuteLUT(Context context, View progressView) {
		boolean result = true;
		// Installs the LUT packs only when their flag is unset, showing the progress view first;
		// an already installed set counts as success.
		if (!PGLUTInsApi.isLutInsalled(context)) {
			showProgressViewInThread(progressView);
			result = initLUT(context);
		} else {
			result = true;
		}
		
		return result;
	}
	
	private static boolean excuteCurvePreset(Context context, View progressView) {
		boolean result = true;
		// Shows the progress view and inserts the presets only when the curve flag is unset;
		// otherwise it reports success without touching the database.
		if (!PGCurveApi.isCurveInstalled(context)) {
			showProgressViewInThread(progressView);
			result = initCurvePreset(context);
		} else {
			result = true;
		}
		
		return result;
	}
	
	private static boolean initLUT(Context context) {
		Boolean result = PGLUTInsApi.initData(context);
		// The flag is written only after a successful install, so a failed attempt is retried on
		// the next call.
		if (result) {
			PGLUTInsApi.markLutInstalled(context);
		}
		return result;
	}
	
	private static boolean initCurvePreset(Context context) {
		Boolean result = PGCurveApi.initData(context);
		// As in initLUT, the curve flag is set only when initData reports a committed transaction.
		if (result) {
			PGCurveApi.markCurveInstalled(context);
		}
		return result;
	}
	
	/**
	 * Called from worker threads, so the visibility change is posted to the view's UI thread; a
	 * null view is ignored.
	 */
	private static void showProgressViewInThread(final View progressView) {
		if (progressView == null) {
			return;
		}
		progressView.post(new Runnable() {
            @Override
            public void run() {
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        });
	}
	
}
