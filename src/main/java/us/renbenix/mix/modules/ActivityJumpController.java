/*
 * Gathers static helpers that build explicit Intents for the gallery slider
 * (PhotoPreviewActivity), the editor (BeautyActivity), FilterDetails, avatar cropping and personal
 * information, then start them from the caller. Each helper fixes the string extra keys the target
 * reads, such as "photo_path", "jump_type" and "show_composite_key". Most helpers tag the Intent
 * with an ActivityFrom value under "from_where" so that the target can tell which flow opened it.
 * Several filter-edit helpers share one private method, so they send identical extras.
 */
package us.renbenix.mix.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.gallery.slide.PhotoPreviewActivity;
import us.renbenix.mix.modules.saveshare.FilterDetails;
import us.renbenix.mix.modules.settings.avataredit.AvatarCropActivity;
import us.renbenix.mix.modules.settings.login.activity.PersonalInformation;
import us.renbenix.mix.toolkit.utils.ActivityUtil;

public class ActivityJumpController {

    public static final String TAGS = "tags";
    public static final int BEAUTY_PHOTO_TYPE = 1;
    public static final int CREATE_COMPOSITE_TYPE = 2;
    public static final int START_SQUARE_FROM_BEAUTY_TYPE = 3;

    /**
     * Values are put into Intents as Serializable extras under "from_where" and, in places,
     * "direct_from", so the receiving side must read them back as this enum type.
     */
    public enum ActivityFrom {
        Home, GridView, SlideView, BasicEdit, AdvanceEdit, FilterEdit, FilterPlaza, FilterDetail, AvatarEdit,
        AvatarCrop, PersonalInfo, OutsideToGetContent, OutsideToChooser, OutsideToEdit, OutsideToSend, OutsideToImageCapture
    }

    /**
     * Opens the photo slider to pick the picture for a filter edit; its edit button goes on with
     * startSeniorEditForGotSamplePhoto.
     */
    public static void startGalleryForFilterEdit(Activity activity) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra("from_where", ActivityFrom.FilterEdit);
        activity.startActivity(intent);
    }

    /**
     * Stamps the current time as the taken time, because the picture comes from the gallery rather
     * than a fresh capture.
     */
    public static void startSeniorEditForGotSamplePhoto(Activity activity, String photoPath) {
        startFilterEdit(activity, photoPath, System.currentTimeMillis());
    }

    /**
     * The editor on a picture picked or taken for a filter edit.
     */
    private static void startFilterEdit(Activity activity, String photoPath, long takenTime) {
        Intent intent = new Intent(activity, BeautyActivity.class);
        intent.putExtra("photo_path", photoPath);
        intent.putExtra("photo_taken_time", takenTime);
        intent.putExtra("from_where", ActivityFrom.FilterEdit);
        activity.startActivity(intent);
    }

    public static void startGalleryForBeauty(Activity activity, String compositeKey) {
        // Empties Universal Image Loader's in-memory bitmap cache before the slider opens.
        ImageLoader.getInstance().getMemoryCache().clear();
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra("show_composite_key", compositeKey);
        intent.putExtra("from_where", ActivityFrom.FilterDetail);
        activity.startActivity(intent);
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if a BeautyActivity is already in the task, the activities
     * above it are finished and it receives this Intent. Null paths are left out entirely, so the
     * editor sees them as absent, not as null. The literal jump_type 1 has the same value as
     * BEAUTY_PHOTO_TYPE.
     */
    public static void startBeautyFromSquareDetails(Activity activity, String origPath, String uncroppedPath, String path, String compositeKey) {
        Intent intent = new Intent(activity, BeautyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("jump_type", 1);
        intent.putExtra("show_composite_key", compositeKey);
        intent.putExtra("beauty_matrix_keep_key", true);
        if (origPath != null) {
            intent.putExtra("orig_photo_path", origPath);
        }
        if (uncroppedPath != null) {
            intent.putExtra("uncropped_photo_path", uncroppedPath);
        }
        if (path != null) {
            intent.putExtra("photo_path", path);
        }
        intent.putExtra("from_where", ActivityFrom.FilterDetail);
        intent.putExtra("direct_from", ActivityFrom.FilterDetail);

        activity.startActivity(intent);
    }

    /**
     * effectPhotoPath is not used: the one caller passes an empty one.
     */
    public static void startGroupForFilterEditHasPic(Activity activity, String photoPath, String effectPhotoPath) {
        startFilterEdit(activity, photoPath, System.currentTimeMillis());
    }

    /**
     * Passes the camera's capture time through unchanged, unlike the gallery entry points, which
     * use the current time.
     */
    public static void startGroupForFilterEditHasPicFromCamera(Activity activity, String photoPath, long takenTime) {
        startFilterEdit(activity, photoPath, takenTime);
    }

    public static void startCompositeInfo(Activity activity, String jsonStr, int type, String path, int filterType) {
        Intent intent = new Intent(activity, FilterDetails.class);
        intent.putExtra("filter_data_json", jsonStr);
        intent.putExtra("jump_type", type);
        intent.putExtra("filter_from_type", filterType);
        if (path != null) {
            intent.putExtra("photo_path", path);
        }
        activity.startActivity(intent);
    }

    /**
     * Same extras as the overload above, plus the caller's activity name. setFlags replaces any
     * existing flags with CLEAR_TOP only when ActivityUtil says the caller is itself a
     * FilterDetails screen, so an existing FilterDetails is reused rather than stacked.
     */
    public static void startCompositeInfo(Activity activity, String jsonStr, int type, String path, int filterType, String currentActivity) {
        Intent intent = new Intent(activity, FilterDetails.class);
        intent.putExtra("filter_data_json", jsonStr);
        intent.putExtra("jump_type", type);
        intent.putExtra("filter_from_type", filterType);
        if (path != null) {
            intent.putExtra("photo_path", path);
        }
        intent.putExtra("FILTER_CURRENT_ACTIVITY_NAME", currentActivity);
        if (ActivityUtil.isFilterDetailsActivity(currentActivity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    public static void startBasicEditFromFilterDetail(Activity activity, String imagePath, String compositeKey) {
        Intent intent = new Intent(activity, BeautyActivity.class);
        intent.putExtra("photo_path", imagePath);
        intent.putExtra("photo_taken_time", System.currentTimeMillis());
        intent.putExtra("show_composite_key", compositeKey);
        intent.putExtra("from_where", ActivityFrom.FilterDetail);
        // from_where and direct_from differ here: the flow is FilterDetail, while the direct
        // source is reported as SlideView.
        intent.putExtra("direct_from", ActivityFrom.SlideView);
        activity.startActivity(intent);
    }

    public static void startPhotoSlideListFromHome(Activity activity, String titleText, String albumName, int posInAlbum, int type) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra("pos_in_album", posInAlbum);
        intent.putExtra("album_id", albumName);
        intent.putExtra("jump_type", type);
        intent.putExtra("from_where", ActivityFrom.Home);
        // Started for a result with request code 1000, which the calling activity gets back in
        // onActivityResult.
        activity.startActivityForResult(intent, 1000);
    }

    public static void startBasicEditFromSlide(Activity activity, String imagePath, int imgPosInAlbum) {
        Intent intent = new Intent(activity, BeautyActivity.class);
        intent.putExtra("big_photo_position", imgPosInAlbum);
        intent.putExtra("photo_path", imagePath);

        intent.putExtra("photo_path", imagePath);
        intent.putExtra("photo_taken_time", System.currentTimeMillis());
        intent.putExtra("from_where", ActivityFrom.SlideView);
        activity.startActivity(intent);
    }

    public static void startGalleryForAvatar(Activity activity) {
        Intent intent;
        intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra("from_where", ActivityFrom.AvatarEdit);
        // Request code 1 identifies this avatar pick when the result returns to the caller.
        activity.startActivityForResult(intent, 1);
    }

    public static void startPhotoCropForAvatarEdit(Context activity, String photoPath) {
        Intent intent = new Intent(activity, AvatarCropActivity.class);
        intent.putExtra("photo_path", photoPath);
        activity.startActivity(intent);
    }

    public static void startPersonalInfoFromCrop(Context activity, String photoPath) {
        Intent intent = new Intent(activity, PersonalInformation.class);
        // CLEAR_TOP finishes the crop screen and anything else above an existing
        // PersonalInformation, which then receives the new photo path.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("photo_path", photoPath);
        intent.putExtra("from_where", ActivityFrom.AvatarCrop);
        activity.startActivity(intent);
    }
}
