package us.renbenix.mix.modules.settings.push.utils;

/**
 * <p/>
 * 常量.
 */
public class PushConstants {
    public static final String KEY_LINK = "link";

    /**
     * push展示类型
     */
    public static final int PUSH_TYPE_SIMPLE = 1;
    /**
     * Display type codes are not contiguous: 4 to 6 are unassigned here, so branching on them
     * means comparing exact values.
     */
    public static final int PUSH_TYPE_WEB = 2;
    public static final int PUSH_TYPE_DIALOG = 3;
    public static final int PUSH_TYPE_UPDATE = 7;
    public static final int PUSH_TYPE_WAKEUP = 8;

    /**
     * url scheme
     */
    public static final String SCHEME_MSG_CENTER  = "app://com.renbenix.camera360.mycenter.MsgCenterActivity";

    /**
     * 打开水印贴纸主题页面 scheme
     */
    public static final String ACTION_STICKER = "app://renbenix/camera360/sticker";

    /**
     * camera URI scheme
     */
    public static final String SCHEME_CAMERA = "app://renbenix.android.team.cameraView";

    /**
     * gallery URI scheme
     */
    public static final String SCHEME_GALLERY = "app://renbenix.android.team.albumView";

    /**
     * 新闪屏广告页面的 scheme
     */
    public static final String SCHEME_NEW_WELCOME_AD ="app://renbenix.android.team.new_welcome_ad";

    /**
     * 启动激励中心当时的URI
     */
    public static final String ACTION_INSPIRE_ACHIVEMENT = "app://inspire/pcmessagelist";
    /**
     * ACTION_INSPIRE_TASK 激励中心-任务
     */
    public static final String ACTION_INSPIRE_TASK = "app://inspire/pctaskinfo";
    /**
     * SCHEME_BANNER_UPDATE 商店Banner更新
     */
    public static final String SCHEME_BANNER_UPDATE = "app://com.renbenix.camera360.shop.model.ShopBannerUpdateTask";
    public static final String SCHEME_FEEDBACK = "app://renbenix.android.team.feedback";
    /**
     * Key names for a sticker and its category, separate from the URI strings above.
     */
    public static final String STICKER_ID = "stickerId";
    public static final String STICKER_CATEGORY_ID = "stickerCategoryId";
}
