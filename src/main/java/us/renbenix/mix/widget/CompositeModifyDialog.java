/*
 * Full-screen dialog for editing the signed-in user's nickname. show() fills the text field from
 * the stored User info. The OK button compares the edited text with that stored nickname: an
 * unchanged name just closes the dialog, while a changed one is checked by checkName and passed to
 * the host activity's changeUserinfoImpl. The host activity must be a PersonalInformation, because
 * the OK path casts to it.
 */
package us.renbenix.mix.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.settings.login.activity.PersonalInformation;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.modules.settings.login.view.CheckEmailViewGroup;
import us.renbenix.mix.modules.settings.push.utils.SystemUtil;

public class CompositeModifyDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private EditText mNickname;
    private CheckEmailViewGroup mCheckUserNameGroup;

    public CompositeModifyDialog(Activity activity) {
        super(activity, R.style.CompositeSDKFullScreenResizeDialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.composite_sdk_modify_dialog);
        mCheckUserNameGroup = (CheckEmailViewGroup) findViewById(R.id.user_name_parent);

        View btnOk = findViewById(R.id.positive_btn);
        View btnCancel = findViewById(R.id.negative_btn);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        mNickname = (EditText) findViewById(R.id.personal_nick_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.negative_btn:
            dismiss();
            break;
        case R.id.positive_btn:
            // The stored nickname is read again on every tap. When it is missing or empty, even an
            // unchanged field goes through validation and the update call.
            User userCheckName = User.create(mActivity);
            String strName = userCheckName.getInfo() == null ? ""
                    : userCheckName.getInfo().nickname;
            String modifiedName = mNickname.getText().toString().trim();
            if (!TextUtils.isEmpty(strName)) {
                if (strName.equals(modifiedName)) {
                    dismiss();// 用户名没做修改，可以直接销毁
                    break;
                }
            }
            // Only a non-empty name with network access reaches the update. Otherwise the dialog
            // stays open so the user can correct the name.
            if (checkName(modifiedName)) {
                ((PersonalInformation) mActivity).changeUserinfoImpl(modifiedName, null);
                dismiss();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void show() {
        // super.show() must run first, because the first show triggers onCreate, which is where
        // mNickname is found. Setting text before that would hit a null field.
        super.show();
        User currentUserInfo = User.create(mActivity);
        if (currentUserInfo.getInfo() != null) {
            String usrName = currentUserInfo.getInfo().nickname;
            if (null != usrName && !usrName.isEmpty()) {
                mNickname.setText(usrName);
                mNickname.selectAll();
            }
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden while the field still has its window token, before the dialog
        // window is removed.
        hideSoftwareKeyboard(mNickname);
        super.dismiss();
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

    /**
     * 检查用户名的合法性
     */
    private boolean checkName(CharSequence name) {
        // An empty name is reported inline through the CheckEmailViewGroup. A missing network is
        // reported as a long toast instead.
        boolean isValid = false;

        if (name == null || TextUtils.isEmpty(name.toString().trim())) {
            mCheckUserNameGroup.showMessage(R.string.personal_infomation_nickname_input_null);
        } else if (!SystemUtil.hasNet(getContext())) {
            showMessage(getContext().getString(R.string.pg_login_network_exception));
        } else {
            isValid = true;
        }

        return isValid;
    }

    public void showMessage(String message) {
        MixToast.makeToast(getContext(), message, Toast.LENGTH_LONG).show();
    }


}
