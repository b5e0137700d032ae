/*
 * Dialog that names and saves the current filter through SaveShareLogic, which the constructor
 * builds from the photo models, bitmap and path. The layout holds two panels: the naming panel,
 * and a confirmation panel shown when the name already exists, whose confirm button saves with
 * replace set to true. Every save closes the dialog first and then reports progress through
 * OnSaveListener: onStart before the save, onFinish and onEnd on success, and onEnd alone on
 * failure. Closing also deletes share files from SaveShareLogic unless one is the file that was
 * last saved.
 */
package us.renbenix.mix.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.Camera360Lib.utils.FileUtils;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.saveshare.SaveShareLogic;
import us.renbenix.mix.renderer.model.MakePhotoModel;
import us.renbenix.mix.toolkit.utils.ToastUtils;

public class CompositeSaveDialog extends Dialog {

    private Activity mActivity;
    private View mSaveLayout;
    private EditText mNickname;
    private View mInfoLayout;
    private TextView mRepeatMessage;
    private SaveShareLogic mSaveShareLogic;
    private OnSaveListener mFinishListener;

    /**
     * Callbacks for the caller. onEnd fires after both success and failure, so it runs whatever
     * the outcome.
     */
    public interface OnSaveListener {
        public void onStart();

        public void onFinish();

        public void onEnd();
    }

    public CompositeSaveDialog(Activity activity, MakePhotoModel[] makePhotoModels, Bitmap bitmap, String path) {
        super(activity, R.style.CompositeSDKFullScreenResizeDialog);
        mActivity = activity;

        mSaveShareLogic = new SaveShareLogic(mActivity);
        mSaveShareLogic.setSaveFilterData(makePhotoModels, bitmap, path);
        mSaveShareLogic.setOnSaveListener(new SaveShareLogic.OnSaveListener() {
            @Override
            public void onSuccess() {
                // The toast is skipped when no activity was passed, but the listener calls still
                // run.
                if (mActivity != null) {
                    ToastUtils.makeText(mActivity, R.string.save_filter_succeed, Toast.LENGTH_LONG).show();
                }
                if (mFinishListener != null) {
                    mFinishListener.onFinish();
                    mFinishListener.onEnd();
                }
            }

            @Override
            public void onFail() {
                if (mActivity != null) {
                    MixToast.makeToast(mActivity, R.string.save_filter_failed, Toast.LENGTH_LONG).show();
                }
                if (mFinishListener != null) {
                    mFinishListener.onEnd();
                }
            }
        });
    }

    /**
     * Optional, because every callback site checks for null, so saving works without a listener.
     */
    public void setOnSaveListener(OnSaveListener listener) {
        mFinishListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.composite_save_layout);

        // Makes the window content background transparent, so only the layout's own drawing shows.
        View view = getWindow().findViewById(android.R.id.content);
        view.setBackgroundColor(Color.TRANSPARENT);
        setCanceledOnTouchOutside(false);

        mSaveLayout = findViewById(R.id.dialog_inner);
        mInfoLayout = findViewById(R.id.save_replace_info);
        mRepeatMessage = (TextView) findViewById(R.id.repeat_message);

        View saveBtn = findViewById(R.id.positive_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFilter();
            }
        });
        View cancelBtn = findViewById(R.id.negative_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View replaceCancelBtn = findViewById(R.id.info_negative_btn);
        replaceCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the replace prompt returns to the naming panel and keeps the typed
                // name.
                mSaveLayout.setVisibility(View.VISIBLE);
                mInfoLayout.setVisibility(View.GONE);
            }
        });

        View replaceSaveBtn = findViewById(R.id.info_positive_btn);
        replaceSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mNickname.getText().toString().trim();
                saveFilter(name, true);
                // The panels are reset after saving, so a dialog shown again opens on the naming
                // panel.
                mSaveLayout.setVisibility(View.VISIBLE);
                mInfoLayout.setVisibility(View.GONE);
            }
        });

        mNickname = (EditText) findViewById(R.id.personal_nick_name);
        mNickname.requestFocus();
    }



    @Override
    public void dismiss() {
        // This cleanup runs on every dismiss, including cancel and the dismiss at the start of
        // each save.
        hideSoftwareKeyboard(mNickname);
        // 删除分享的效果图并非保存的那一份
        if (!TextUtils.isEmpty(mSaveShareLogic.getEffectSharePath()) &&
                !mSaveShareLogic.getEffectSharePath().equals(mSaveShareLogic.getLastSavePath())) {
            FileUtils.deleteFile(mSaveShareLogic.getEffectSharePath());
        }
        // 删除分享的原图并非保存的那一份
        if (!TextUtils.isEmpty(mSaveShareLogic.getOrgSharePath()) &&
                !mSaveShareLogic.getOrgSharePath().equals(mSaveShareLogic.getLastSavePath())) {
            FileUtils.deleteFile(mSaveShareLogic.getOrgSharePath());
        }
        super.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down that reaches the dialog outside its children closes it whenever a focused
        // view has a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                dismiss();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * An empty name only shows a toast. An existing name switches to the confirmation panel with a
     * message naming it, and leaves the save to the replace button. A new name is saved straight
     * away without replacing.
     */
    private void saveFilter() {
        String name = mNickname.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            MixToast.makeToast(mActivity, R.string.save_filter_needs_name, Toast.LENGTH_SHORT).show();
        } else if (mSaveShareLogic.isFilterNameExist(name)) {
            mSaveLayout.setVisibility(View.GONE);
            mRepeatMessage.setText(getContext().getResources().getString(R.string.save_filter_message, name));
            mInfoLayout.setVisibility(View.VISIBLE);
        } else {
            saveFilter(name, false);
        }
    }

    private void saveFilter(String name, boolean replace) {
        // Dismiss runs before onStart and the save. The keyboard is hidden and leftover share
        // files are removed before SaveShareLogic starts writing.
        this.dismiss();
        if (mFinishListener != null) {
            mFinishListener.onStart();
        }
        mSaveShareLogic.saveFilter(name, replace);
    }


    /**
     * 隐藏键盘
     */
    public void hideSoftwareKeyboard(EditText et) {
        // Any exception while hiding the keyboard is printed and ignored, so dismiss can continue.
        try {
            InputMethodManager imm = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
