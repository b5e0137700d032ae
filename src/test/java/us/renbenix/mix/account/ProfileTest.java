/*
 * Exercises the profile of a freshly registered user. Each test launches the app, registers with
 * the Account helpers and opens PersonalInformation from home's account button. A nickname change
 * goes through the edit dialog and is checked three ways: LoginManager's user, the profile's text
 * and the server's /api/user/info answer. The avatar test writes a solid JPEG for each size, hands
 * it to PhotoActivity, confirms the crop and waits until the user's avatar field changes.
 * LoginManager's user is shared state, so a test that needs a second user logs the first out
 * before registering again.
 */
package us.renbenix.mix.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.mix.account.Account.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.R;
import us.renbenix.mix.modules.photo.AlbumData;
import us.renbenix.mix.modules.settings.avataredit.AvatarCropActivity;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.activity.PersonalInformation;
import us.renbenix.mix.modules.settings.login.activity.PhotoActivity;

/**
 * The profile of a signed-in user: its nickname and its avatar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /** A new user, registered from home, opens the profile with the account button. */
    private static PersonalInformation profile(String email) throws Exception {
        // launch() starts the local BackendServer once and points the app's hosts at it, so every
        // registration here reaches the same server.
        Activity home = AppLauncher.launch().get();
        // register returns only once LoginManager reports a signed-in user, so the next tapAccount
        // finds a user and skips the sign-in prompt.
        register(openLogin(home), email, "secret1");
        tapAccount(home);
        // With a user signed in, the account button must start PersonalInformation; follow fails
        // on any other next activity.
        return follow(home, PersonalInformation.class);
    }

    /**
     * Reads the nickname from the app's own signed-in user, not from the server or the screen.
     */
    private static String nickname() {
        return LoginManager.instance().getUser().getInfo().nickname;
    }

    private static void rename(PersonalInformation profile, String name) {
        // Clicking idles the main looper, so the nickname dialog is already shown when
        // getLatestDialog reads it.
        click(profile, R.id.btn_edit_nickname);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.personal_nick_name)).setText(name);
        dialog.findViewById(R.id.positive_btn).performClick();
    }

    @Test
    public void nicknameChangeReachesTheServerAndTheProfile() throws Exception {
        PersonalInformation profile = profile("carl.profile@example.com");
        assertEquals("carl.profile", text(profile, R.id.user_name));
        rename(profile, "Carlos");
        // The rename is answered later, so the wait is on LoginManager's user; the screen and the
        // server are checked only after it changed.
        idleUntil(() -> "Carlos".equals(nickname()));
        assertEquals("Carlos", text(profile, R.id.user_name));
        assertEquals("Carlos", serverUser().get("nickname").getAsString());
        // The expected toast comes from the app's string resources, so a rewording there does not
        // break the check.
        assertEquals(profile.getString(R.string.nickname_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNicknameAnotherUserHasIsRefused() throws Exception {
        register(openLogin(AppLauncher.launch().get()), "fay.profile@example.com", "secret1");
        // The first user's nickname, "fay.profile", is kept so the second user can ask for it
        // after fay is logged out.
        String taken = nickname();
        LoginManager.instance().getUser().logout();
        PersonalInformation profile = profile("dora.profile@example.com");
        rename(profile, taken);
        String message = profile.getString(R.string.personal_infomation_nickname_exist);
        // Waits for the refusal toast; afterwards both the app and the server still hold dora's
        // own name, so the taken name was applied nowhere.
        idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("dora.profile", nickname());
        assertEquals("dora.profile", serverUser().get("nickname").getAsString());
    }

    @Test
    public void avatarCropSavesTheSquarePicture() throws Exception {
        // The storage permissions are granted on the application before the profile opens, so
        // every activity started later sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonalInformation profile = profile("eve.profile@example.com");
        // A picture larger than the screen, one smaller than the 320-pixel crop frame, and a
        // portrait one.
        for (int[] size : new int[][]{{1200, 900}, {300, 300}, {900, 1200}}) {
            // Each round returns the profile screen the crop started, so the next size begins from
            // a live activity.
            profile = cropAvatar(profile, size[0], size[1]);
            Bitmap saved = BitmapFactory.decodeFile(new File(profile.getFilesDir(), "composite_photo").getPath());
            assertEquals(saved.getWidth(), saved.getHeight());
            // The saved picture's side is the shorter edge of the picked one: 1200x900 gives 900,
            // 300x300 gives 300, 900x1200 gives 900, with one pixel of slack.
            assertEquals(Math.min(size[0], size[1]), saved.getWidth(), 1);
            // The avatar URL the server now reports must also decode to a square.
            try (InputStream in = new URL(serverUser().get("avatar").getAsString()).openStream()) {
                Bitmap avatar = BitmapFactory.decodeStream(in);
                assertEquals(avatar.getWidth(), avatar.getHeight());
            }
        }
    }

    /** Picks a width x height picture for the avatar, crops it and waits for its upload. */
    private static PersonalInformation cropAvatar(PersonalInformation profile, int width, int height) throws Exception {
        // The old avatar value is kept so the last wait can tell when the upload has replaced it.
        String before = LoginManager.instance().getUser().getInfo().avatar;
        click(profile, R.id.id_personal_information_face_parent);
        PhotoActivity photos = follow(profile, PhotoActivity.class);
        AlbumData.Thumbnails picked = new AlbumData.Thumbnails();
        // The width in the name gives each size its own file: pick1200.jpg, pick300.jpg and
        // pick900.jpg.
        picked.editPath = new File(profile.getCacheDir(), "pick" + width + ".jpg").getPath();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffc82828);
        try (FileOutputStream out = new FileOutputStream(picked.editPath)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Calls the picker's item handler directly with a Thumbnails whose editPath is the written
        // file, skipping the album list.
        photos.onItemClick(picked);
        AvatarCropActivity crop = follow(photos, AvatarCropActivity.class);
        View progress = crop.findViewById(R.id.progress_layout);
        // The crop screen loads the picture while its progress layout shows; confirming before it
        // is gone would crop nothing loaded.
        idleUntil(() -> progress.getVisibility() == View.GONE);
        click(crop, R.id.confirm_btn);
        // The crop finishes once it has saved; only then has it started the profile screen that
        // follow reads.
        idleUntil(crop::isFinishing);
        PersonalInformation next = follow(crop, PersonalInformation.class);
        // The upload is done when the user's avatar differs from the value read before the pick.
        idleUntil(() -> !LoginManager.instance().getUser().getInfo().avatar.equals(before));
        return next;
    }
}
