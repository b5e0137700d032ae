/*
 * Dialog for entering a new name for a composite effect, with the current name filled in. OK
 * rejects, with a toast, a name that is empty or exactly matches any effect from
 * BeautyPresenter.getCompositeEffectList. Otherwise it calls the listener given to
 * setOnClickListener. The dialog does not close itself on OK; closing is left to that listener or
 * to the cancel button.
 */
package us.renbenix.mix.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.toolkit.utils.ResourceHelper;

public class CompositeRenameDialog extends Dialog {

    private Activity mActivity;
    private String mName;
    private EditText mNickname;
    private View.OnClickListener mListener;

    public CompositeRenameDialog(Activity activity, String name) {
        super(activity, R.style.CompositeSDKFullScreenResizeDialog);
        mActivity = activity;
        mName = name;
    }

    /**
     * Must be set before OK is tapped with a valid name, because mListener is called without a
     * null check.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.composite_rename_layout);
        setCanceledOnTouchOutside(false);
        // The effect list is loaded only once, here, so names added after the dialog is created
        // are not checked. The typed name is trimmed, then matched exactly and case-sensitively.
        final List<CompositeEffect> list = BeautyPresenter.getCompositeEffectList(mActivity);

        // Views are looked up by resource name through ResourceHelper, not by R.id constants.
        View positiveBtn = findViewById(ResourceHelper.getId(getContext(), "positive_btn"));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mNickname.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    for (CompositeEffect effect : list) {
                        if (name.equals(effect.name)) {
                            MixToast.makeToast(mActivity, getContext().getResources().getString(R.string.edit_rename_repeat, name), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    mListener.onClick(v);
                } else {
                    MixToast.makeToast(mActivity, R.string.edit_rename_null, Toast.LENGTH_SHORT).show();
                }
            }
        });
        View cancelBtn = findViewById(ResourceHelper.getId(getContext(), "negative_btn"));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dismiss();
            }
        });

        mNickname = (EditText) findViewById(ResourceHelper.getId(getContext(), "personal_nick_name"));
        // The field starts with mName. Pressing OK without editing is therefore rejected as a
        // repeat whenever that name is already in the list.
        mNickname.setText(mName);
        mNickname.selectAll();
        mNickname.requestFocus();


    }

    /**
     * 隐藏键盘
     */
    public void hideSoftwareKeyboard(EditText et) {
        try {
            InputMethodManager imm = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        hideSoftwareKeyboard(mNickname);
        super.dismiss();
    }

    /**
     * Returns the trimmed text, which is the same value the OK check used.
     */
    public String getName() {
        return mNickname.getText().toString().trim();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down that reaches the dialog itself, not consumed by a child, closes the dialog
        // when a focused view has a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                dismiss();
            }
        }
        return super.onTouchEvent(event);
    }


}
