package us.renbenix.mix.modules.settings.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field of the sign-in forms; the screen tells it which kind of account it takes.
 */
public class EditTextWithPrompt extends EditText {
    private IRegisterWay mRegisterWay;

    /**
     * The account kind of a form: 1 email, 2 phone, 0 either.
     */
    public interface IRegisterWay {
        int getRegisterWay();
    }

    public EditTextWithPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRegisterWayListener(IRegisterWay registerWay) {
        mRegisterWay = registerWay;
    }
}
