/*
 * Lets a text listener implement only afterTextChanged, because the before and on-change callbacks
 * are left empty here.
 */
package us.renbenix.mix.modules.settings.login;

import android.text.TextWatcher;

/**
 * A TextWatcher that only needs afterTextChanged.
 */
public abstract class AbstractTextChanged implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
