/*
 * Drives the email sign-in screen from home's account button against the local BackendServer,
 * through the Account helpers. One test registers and then signs in again with the same email,
 * counting login-success broadcasts and following the results back to home. Another shows the
 * server's refusal texts for a wrong password, an unknown email and a taken email. A third swaps
 * the server's login and register routes for counters to prove malformed emails are refused before
 * any request, and restores them afterwards because the server outlives the test. The last cancels
 * the Facebook sign-in and checks the screen is left as it was.
 */
package us.renbenix.mix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.mix.account.Account.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.R;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.activity.PGNewLoginActivity;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.modules.settings.option.OptionActivity;

/**
 * Registering and signing in with an email, from the home screen's account button.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Counts the application's login-success broadcasts so far; it rises by one per sign-in: 1
     * after registering, 2 after signing in again.
     */
    private static long loginBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.renbenix.intent.login.success".equals(i.getAction())).count();
    }

    @Test
    public void registerThenLogInWithTheSameEmail() throws Exception {
        Activity home = AppLauncher.launch().get();
        PGNewLoginActivity login = openLogin(home);
        Activity register = register(login, "ann.signin@example.com", "secret1");
        String userId = LoginManager.instance().getUserId();
        assertEquals(1, loginBroadcasts());
        // The activity started by the register screen carries an "open_setting" extra whose value
        // is "open_setting" too.
        assertEquals("open_setting", shadowOf(register).getNextStartedActivity().getStringExtra("open_setting"));

        LoginManager.instance().getUser().logout();
        login = openLogin(home);
        // After logout the sign-in screen comes back with the last email already filled in, so
        // only the password is typed.
        assertEquals("ann.signin@example.com", text(login, R.id.id_email_edittext));
        type(login, R.id.id_password_edittext, "secret1");
        click(login, R.id.id_pg_login_button);
        // The sign-in screen finishes on success; its result code and intent are read from its
        // shadow afterwards.
        idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User.Info info = LoginManager.instance().getUser().getInfo();
        // Signing in again yields the same userId the registration produced, so it is the same
        // account.
        assertEquals(userId, info.userId);
        assertEquals("ann.signin@example.com", info.email);
        assertEquals(2, loginBroadcasts());
        // Hands the sign-in result to home as the system would on return; home then answers by
        // starting OptionActivity.
        shadowOf(home).receiveResult(new Intent(home, PGNewLoginActivity.class), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals(OptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverRefusalsShowTheirText() throws Exception {
        Activity home = AppLauncher.launch().get();
        // bob is registered with "secret1", so "secret2" below is a wrong password for a known
        // email.
        register(openLogin(home), "bob.signin@example.com", "secret1");
        LoginManager.instance().getUser().logout();
        PGNewLoginActivity login = openLogin(home);
        View error = login.findViewById(R.id.server_error_prompt_text);
        type(login, R.id.id_password_edittext, "secret2");
        click(login, R.id.id_pg_login_button);
        // The server's answer arrives later, so the wait is on the error line's visibility before
        // its text is read.
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        // A wrong password shows the status_errorcode10511 text from the app's resources.
        assertEquals(login.getString(R.string.status_errorcode10511), text(login, R.id.server_error_prompt_text));

        type(login, R.id.id_email_edittext, "nobody@example.com");
        click(login, R.id.id_pg_login_button);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        // An unknown email shows status_errorcode10510 instead, and the screen stays open after
        // both refusals.
        assertEquals(login.getString(R.string.status_errorcode10510), text(login, R.id.server_error_prompt_text));
        assertFalse(login.isFinishing());

        // Registering bob's email again uses sendRegister, which does not wait for a sign-in; the
        // refusal appears under the email row of the register screen.
        TextView taken = prompt(sendRegister(login, "bob.signin@example.com", "secret1"), R.id.id_login_check_email_parent);
        idleUntil(() -> taken.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.status_errorcode10004), taken.getText().toString());
        // None of the refused attempts signed anybody in.
        assertFalse(LoginManager.instance().isLogin());
    }

    @Test
    public void emptyOrMalformedEmailIsRefusedBeforeAnyRequest() throws Exception {
        // The server is started once and kept, and routes is its shared map, so the original
        // handlers are saved here and put back in finally.
        Map<String, BackendServer.Handler> routes = AppLauncher.server().routes;
        BackendServer.Handler login = routes.get("/api/v2/mailLogin"), register = routes.get("/api/v2/mailRegister");
        AtomicInteger requests = new AtomicInteger();
        // Each swapped handler only counts, so any request that reaches the server raises the
        // count.
        routes.put("/api/v2/mailLogin", r -> requests.incrementAndGet());
        routes.put("/api/v2/mailRegister", r -> requests.incrementAndGet());
        try {
            PGNewLoginActivity screen = openLogin(AppLauncher.launch().get());
            TextView error = prompt(screen, R.id.id_login_check_email_parent);
            type(screen, R.id.id_password_edittext, "secret1");
            click(screen, R.id.id_pg_login_button);
            // An empty email is refused at once: the click's idle is enough and no wait is needed.
            assertEquals(screen.getString(R.string.pg_login_email_empty), error.getText().toString());
            // An email without an @ and, below, one without a dot after it both get the format
            // error.
            type(screen, R.id.id_email_edittext, "ann.example.com");
            click(screen, R.id.id_pg_login_button);
            assertEquals(screen.getString(R.string.pg_login_email_format_error), error.getText().toString());

            error = prompt(sendRegister(screen, "ann@example", "secret1"), R.id.id_login_check_email_parent);
            assertEquals(screen.getString(R.string.pg_login_email_format_error), error.getText().toString());
            // Gives any request sent from a background thread time to reach the server before the
            // count is read.
            Thread.sleep(300);
            // Zero means neither the log-in nor the register screen sent a request for these
            // emails.
            assertEquals(0, requests.get());
        } finally {
            routes.put("/api/v2/mailLogin", login);
            routes.put("/api/v2/mailRegister", register);
        }
    }

    @Test
    public void facebookStartsItsLoginAndABackLeavesTheLogInScreen() throws Exception {
        // An email is typed first so the test can show the cancelled Facebook sign-in leaves it in
        // place.
        PGNewLoginActivity login = openLogin(AppLauncher.launch().get());
        type(login, R.id.id_email_edittext, "gus@example.com");
        click(login, R.id.third_login_facebook);
        // The Facebook button starts FacebookActivity for a result rather than signing in itself.
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // Delivers a cancel as a back press in the Facebook screen would.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        assertEquals("gus@example.com", text(login, R.id.id_email_edittext));
        // The progress layout is hidden again, so the screen is usable after the cancel.
        assertEquals(View.GONE, login.findViewById(R.id.progress_layout).getVisibility());
    }
}
