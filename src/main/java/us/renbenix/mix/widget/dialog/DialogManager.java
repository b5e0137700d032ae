/*
 * Creates, configures and shows the package's dialogs for one Context, keeping the latest dialog
 * of each tracked kind in a field so a new show first dismisses the one still showing. Each show
 * method passes the message resource and extra text before show(), because DialogBase subclasses
 * read them only in onCreate. Callbacks are wrapped so a null listener is ignored, and
 * OnLogicListener receives the stored Context cast to Activity. The Context must be set, through
 * the constructor or setContext, before any show call.
 */
package us.renbenix.mix.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.widget.CompositeSDKDialog;

public class DialogManager {

	/**
	 * Only mWaitDialog is reset to null on dismissal; the other fields keep pointing at a
	 * dismissed dialog until the next show replaces it.
	 */
	private AlertDialog mAlertDialog;
	private ProgressDialog mWaitDialog;
	private SelectDialog mSelectDialog;
	private LogicDialog mLogicDialog;
	private SupportDilaog mSupportDilaog;
	/**
	 * Used to build every dialog and, cast to Activity, as the argument handed to
	 * OnLogicListener.onConfirm.
	 */
	private Context mContext;

	public DialogManager() {

	}

	public DialogManager(Context context) {
		this.mContext = context;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 *
	 * @Title: showAlertDialog
	 * @Description: 显示提示框 如果Dialog正在显示，则会先隐藏旧的Dialog
	 * @param messageID
	 * @param mes
	 */
	public void showAlertDialog(int messageID, String mes) {
		// Closes any alert still showing before the field is overwritten, so the old one is not
		// left on screen with no reference to it.
		dismissAlertDialog();
		mAlertDialog = new AlertDialog(mContext);
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.setMessage(messageID);
		mAlertDialog.setExtraMessage(mes);
		mAlertDialog.show();
	}

	/**
	 *
	 * @Title: dismissAlertDialog
	 * @Description: 隐藏提示框
	 */
	public void dismissAlertDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}

	/**
	 *
	 * @Title: showProcessDialog
	 * @Description: 显示等待框 如果Dialog正在显示，则会先隐藏旧的Dialog
	 */
	public void showProcessDialog() {
		// The spinner ignores back press and outside touches, so it stays up until
		// dismissProcessDialog is called.
		dismissProcessDialog();
		mWaitDialog = new ProgressDialog(mContext);
		mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mWaitDialog.setCancelable(false);
		mWaitDialog.setCanceledOnTouchOutside(false);
		mWaitDialog.show();
	}

	/**
	 *
	 * @Title: dismissProcessDialog
	 * @Description: 隐藏等待框
	 */
	public void dismissProcessDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the field is null between a dismiss and
		// the next show.
		mWaitDialog = null;
	}

	/**
	 * 
	 * @Title: showSelectDialog
	 * @Description: 选择框 如果Dialog正在显示，则会先隐藏旧的Dialog
	 * @param messageID
	 * @param mes
	 * @param data
	 * @param select
	 * @param listener
	 */
	public void showSelectDialog(int messageID, String mes, List<String> data,
			int select, final onItemClickListen listener) {
		dismissSelectDialog();
		mSelectDialog = new SelectDialog(mContext);
		mSelectDialog.setMessage(messageID);
		mSelectDialog.setExtraMessage(mes);
		mSelectDialog.setCancelable(false);
		mSelectDialog.setCanceledOnTouchOutside(false);
		mSelectDialog.setList(data);
		// A negative index keeps SelectDialog's default of -1, and no row is marked. For example,
		// select = 2 marks the third row.
		if (select >= 0) {
			mSelectDialog.setSelection(select);
		}
		// The wrapper turns a null listener into a no-op and forwards the tapped row's string.
		mSelectDialog.setListItemClick(new SelectDialog.OnListItemClick() {
			@Override
			public void onClick(String data) {
				if (null != listener) {
					listener.onItemClick(data);
				}
			}
		});
		mSelectDialog.show();
	}

	/**
	 *
	 * @Title: dismissSelectDialog
	 * @Description: 隐藏选择框
	 */
	public void dismissSelectDialog(){
		if(mSelectDialog!=null && mSelectDialog.isShowing()){
			mSelectDialog.dismiss();
		}
	}
	/**
	 *
	 * @Title: showLogicDialog
	 * @Description: 显示带逻辑的dialog
	 * @param messageID
	 * @param mes
	 * @param mPositive
	 *            confirm
	 * @param mNegative
	 *            cancel
	 */
	public void showLogicDialog(final int messageID, String mes, final OnLogicListener mPositive,
			final OnLogicListener mNegative) {
		dismissLogicDialog();
		mLogicDialog = new LogicDialog(mContext);
		mLogicDialog.setMessage(messageID);
		mLogicDialog.setExtraMessage(mes);
		// Each button dismisses first and then runs its callback with the Context cast to
		// Activity.
		mLogicDialog.setNegativeBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLogicDialog.dismiss();
				if(null != mNegative){
					mNegative.onConfirm((Activity)mContext);
				}
			}
		});
		mLogicDialog.setCanceledOnTouchOutside(false);
		mLogicDialog.setPositiveBtn(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mLogicDialog.dismiss();
				if (mPositive != null) {
					mPositive.onConfirm((Activity) mContext);
				}
			}
		});
		mLogicDialog.show();
	}

	/**
	 * This overload builds a CompositeSDKDialog that is not stored in mLogicDialog, so
	 * dismissLogicDialog cannot close it. Its text comes from mes alone.
	 */
	public void showLogicDialog(final int messageID, String mes, final OnLogicListener mPositive) {
		final CompositeSDKDialog dialog = new CompositeSDKDialog(mContext);
		dialog.setTitle(mes);
		dialog.setNegativeBtn(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveBtn(R.string.composite_sdk_ok, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Here the callback runs before the dialog is dismissed, the reverse of the order
				// in the other overloads.
				if (mPositive != null) {
					mPositive.onConfirm((Activity) mContext);
				}
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Single-callback variant. No negative listener is set, so LogicDialog's fallback makes the
	 * cancel button just dismiss.
	 */
	public void showLogicDialog(final int messageID, String mes, String confirmBtn,
			final OnLogicListener mPositive) {
		dismissLogicDialog();
		mLogicDialog = new LogicDialog(mContext);
		// The label replaces the confirm button's text only when non-empty; null or "" keeps the
		// layout's text.
		mLogicDialog.setPositiveBtnMessage(confirmBtn);
		mLogicDialog.setMessage(messageID);
		mLogicDialog.setExtraMessage(mes);
		mLogicDialog.setCanceledOnTouchOutside(false);
		mLogicDialog.setPositiveBtn(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mLogicDialog.dismiss();
				if (mPositive != null) {
					mPositive.onConfirm((Activity) mContext);
				}
			}
		});
		mLogicDialog.show();
	}

	/**
	 * Two-button variant with a custom confirm label. Both callbacks run after dismissal and may
	 * be null.
	 */
	public void showLogicDialog(final int messageID, String mes, String confirm,
			final OnLogicListener mPositive, final OnLogicListener mNegative) {
		dismissLogicDialog();
		mLogicDialog = new LogicDialog(mContext);
		mLogicDialog.setPositiveBtnMessage(confirm);
		mLogicDialog.setMessage(messageID);
		mLogicDialog.setExtraMessage(mes);
		mLogicDialog.setCanceledOnTouchOutside(false);
		mLogicDialog.setPositiveBtn(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mLogicDialog.dismiss();
				if (mPositive != null) {
					mPositive.onConfirm((Activity) mContext);
				}
			}
		});
		mLogicDialog.setNegativeBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLogicDialog.dismiss();
				if (mNegative != null) {
					mNegative.onConfirm((Activity) mContext);
				}
			}
		});
		mLogicDialog.show();
	}

	/**
	 *
	 * @Title: dismissLogicDialog
	 * @Description: 隐藏带逻辑的Dialog
	 */
	public void dismissLogicDialog() {
		if (mLogicDialog != null && mLogicDialog.isShowing()) {
			mLogicDialog.dismiss();
		}
	}
	/**
	 * @param infoId 
	 * 
	 * @Title: showSupportDilaog
	 * @Description: 显示设备差检查对话框
	 */
	public void showSupportDilaog (int messageID, int infoId, OnSupportListener onSupportListener){
		// setInfo needs a valid string resource ID, because SupportDilaog passes it to
		// setText(int).
		dismissSupportDilaog();
		mSupportDilaog = new SupportDilaog(mContext);
		mSupportDilaog.setCancelable(false);
		mSupportDilaog.setCanceledOnTouchOutside(false);
		mSupportDilaog.setMessage(messageID);
		mSupportDilaog.setInfo(infoId);
		mSupportDilaog.setOnSupportListener(onSupportListener);
		mSupportDilaog.show();
	}
	
	public void dismissSupportDilaog (){
		if (mSupportDilaog != null && mSupportDilaog.isShowing()) {
			mSupportDilaog.dismiss();
		}
	}

	/**
	 *
	 * @Title: showUpdateDataFailDialog
	 * @Description: 数据更新失败的Dialog
	 */
	public void showUpdateDataFailDialog(int messageID, String mes,
			final OnLogicListener mPositive) {

		// Not kept in a field, so no dismiss method here reaches it. It closes only through its OK
		// button, which dismisses before calling mPositive.
		final CompositeSDKDialog dialog = new CompositeSDKDialog(mContext);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(mes);
		dialog.setPositiveBtn(0, R.string.composite_sdk_ok,
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						if (mPositive != null) {
							mPositive.onConfirm((Activity) mContext);
						}
					}
				});
		dialog.show();

	}

	/**
	 *
	 * @ClassName: OnLogicListener
	 * @Description: Dialog中按钮的点击事件Listener
	 */
	public interface OnLogicListener {
		public void onConfirm(Activity activity);
	}

	public interface onItemClickListen {
		public void onItemClick(String dataStr);
	}

	public interface OnSupportListener {
		/**
		 * Called when the support dialog's cancel button is clicked.
		 */
		void onDismis ();
	}
}
