package us.renbenix.mix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.function.BooleanSupplier;

import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.R;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.activity.PGNewLoginActivity;
import us.renbenix.mix.modules.settings.login.activity.PGRegisterActivity;
import us.renbenix.mix.modules.settings.login.model.User;

/**
 * Steps of the account tests: home to the sign-in screen, typing, clicking, waiting for the
 * backend replacement, and asking it for the signed-in user.
 */
final class Account {
    private Account() {
    }

    /** Idles the main looper until done holds (10 s at most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts what from started last, which must be a cls. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("next: " + next, next != null && cls.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Taps home's account button, confirming the sign-in request when nobody is signed in. */
    static void tapAccount(Activity home) {
        click(home, R.id.home_login);
        if (!LoginManager.instance().isLogin()) {
            // The app's one sign-in prompt, worded for each of its callers.
            TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv);
            assertEquals("Please log in first. Log in now?", prompt.getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        }
    }

    static PGNewLoginActivity openLogin(Activity home) {
        tapAccount(home);
        return follow(home, PGNewLoginActivity.class);
    }

    /** From the sign-in screen, fills in and sends the registration form. */
    static PGRegisterActivity sendRegister(Activity login, String email, String password) {
        click(login, R.id.id_pg_login_register_button);
        PGRegisterActivity register = follow(login, PGRegisterActivity.class);
        type(register, R.id.id_email_edittext, email);
        type(register, R.id.id_password_edittext, password);
        type(register, R.id.confirm_password_edittext, password);
        click(register, R.id.id_pg_register_button);
        return register;
    }

    /** Registers and waits until the new user is signed in. */
    static PGRegisterActivity register(Activity login, String email, String password) throws Exception {
        PGRegisterActivity register = sendRegister(login, email, password);
        idleUntil(() -> LoginManager.instance().isLogin());
        return register;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The prompt line of an input row. */
    static TextView prompt(Activity a, int rowId) {
        return (TextView) a.findViewById(rowId).findViewById(R.id.id_pg_login_error_prompt_text);
    }

    /** The signed-in user as the backend replacement tells it (/api/user/info). */
    static JsonObject serverUser() throws Exception {
        User.Info info = LoginManager.instance().getUser().getInfo();
        URL url = new URL(AppLauncher.server().getHost() + "/api/user/info?userId=" + info.userId + "&token=" + info.token);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
