/*
 * Sends pictures and filter links from the app to WeChat, Facebook, Instagram, Twitter, Weibo and
 * QQ/Qzone, and to any app that accepts an ACTION_SEND image intent. One lazily created instance
 * holds the per-platform SDK handles: the WeChat API, the Weibo share API and the Weibo SSO
 * handler. Each share call recreates the handle it needs before using it. Most entry points first
 * check whether the target app is installed; if it is not, they open its store page when the Play
 * Store app is present, or else show an install-prompt toast. Weibo shares that go through
 * authorization need the host activity to forward its activity result to SsoHandlerCallback and
 * its new intent to handleWeiboResponse, and both of those act on handles set by an earlier share
 * call.
 */
package us.renbenix.mix.modules.saveshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.SystemUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import us.renbenix.mix.R;
import us.renbenix.mix.toolkit.utils.BitmapUtils;
import us.renbenix.mix.toolkit.utils.ToastUtils;
import us.renbenix.mix.widget.MixToast;
import us.renbenix.mix.widget.dialog.DialogManager;

public class ShareManager {
    private static final String TAG = ShareManager.class.getSimpleName();
    private static ShareManager mInstance = null;

    /**
     * Creates the single instance on the first call and returns that same object afterwards, so
     * the SDK handles stored in its fields outlive individual share calls and can be reached by
     * the later callback methods.
     */
    public static ShareManager instance() {
        if (mInstance == null) {
            mInstance = new ShareManager();
        }
        return mInstance;
    }

    /**
     * Used to check whether the Facebook app is installed and to build its store-page link when it
     * is missing.
     */
    public static final String FACEBOOK_APP_PK_NAME = "com.facebook.katana";
    /**
     * Passed both to WeiboShareSDK.createWeiboAPI and to AuthInfo in the picture path; the filter
     * path uses its own key literal instead.
     */
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * App id given to Tencent.createInstance for the two picture shares; the filter shares pass a
     * separate id literal.
     */
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_ID";

    /**
     * Redirect URL and scope for Weibo AuthInfo in the all-in-one mode of the picture share; the
     * filter share repeats the same values inline.
     */
    public static final String WEIBO_REDIRECT_URL = "http://www.share.example";
    public static final String WEIBO_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    /**
     * Checked with SystemUtils.checkApkExist before every WeChat share, so nothing is sent when
     * WeChat is absent.
     */
    public static final String WECHAT_APP_PK_NAME = "com.tencent.mm";

    /**
     * Used twice per WeChat call: once to create the IWXAPI and once to register the app on it.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Overwritten by each WeChat share call, so it always refers to the API built by the most
     * recent one.
     */
    private IWXAPI mWechatAPI;
    private static IWXAPIEventHandler newWechatIWAPI;

    //WECHAT LOCK use.
    public static String currentShareKey = "";
    /**
     * Prefix of the transaction id in shareUrlToWechatFriends, joined to the caller's key with a
     * comma.
     */
    public static final String WECHAT_SHARE_PIC_LOCK = "wx_share_pic_lock";
    public static final String FACEBOOK_SHARE_PIC_LOCK = "facebook_share_pic_lock";
    public static final int LOCK_FILTER_MAX = 2;

    private DialogManager mDialogManager;
    public static final String KEY_SHARE_TYPE = "key_share_type";

    {
        // This initializer runs on every construction, but the private constructor means only
        // instance() constructs, so in practice it runs once. It replaces the static handler each
        // time it runs.
        newWechatIWAPI = new IWXAPIEventHandler() {
            @Override
            public void onResp(final BaseResp resp) {
                // Each result code, including ERR_OK and ERR_USER_CANCEL, reaches only a break, so
                // a response is received but produces no action.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        break;
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onReq(BaseReq req) {
            }
        };

    }

    /**
     * Set only by startSharePictureWeibo in the all-in-one mode and read by SsoHandlerCallback; it
     * stays null until such a share has run.
     */
    private SsoHandler mSsoHandler;
    /**
     * Replaced by each Weibo share call; handleWeiboResponse forwards to whichever API the latest
     * share created.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Private so that instance() is the only way to obtain the manager.
     */
    private ShareManager() {
    }

    /**
     * Posts a web link with a title and thumbnail bytes to WeChat, or toasts an install prompt
     * when WeChat is absent. The icon bytes are used as-is as thumbData, so the caller must supply
     * them already encoded.
     */
    private void shareUrlToWechatFriends(final String url, final Activity activity,final String key,final String title,byte[] icon) {
        // The API is created and registered before the install check, so this happens even when
        // the toast branch is taken.
        mWechatAPI = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID, true);
        mWechatAPI.registerApp(WECHAT_APP_ID);
        boolean installed = SystemUtils.checkApkExist(activity, WECHAT_APP_PK_NAME);
        if (!installed) {
            String toastContent =
                    activity.getResources().getString(R.string.share_to_prompt_install_prefix) + activity
                            .getResources().getString(R.string.composite_sdk_share_site_wechat_toast);
            ToastUtils.makeText(activity.getApplicationContext(),
                toastContent, Toast.LENGTH_SHORT).show();
        } else {
            WXMediaMessage msg = new WXMediaMessage();
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = url;
            msg.mediaObject = webpageObject;
            msg.title = title;
            msg.thumbData = icon;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // The scene is fixed to WXSceneTimeline here, unlike the picture and filter shares,
            // which take the scene from their caller.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // Tags the request with the lock prefix and the key, e.g. key "f12" gives the
            // transaction "wx_share_pic_lock,f12".
            req.transaction = WECHAT_SHARE_PIC_LOCK + "," + key;
            mWechatAPI.sendReq(req);
        }
    }

    /**
     * With the Facebook app installed, it shows the link dialog only when a current token exists
     * and lacks publish_actions. With no token, or with a token that already holds that
     * permission, it starts a login that asks for publish_actions instead. Without the app, it
     * falls back to the store page or a toast.
     */
    private void shareUrlToFacebook(final String url, final Activity activity, ShareDialog shareDialog){
        boolean faceBookInstalled = SystemUtils.checkApkExist(activity, FACEBOOK_APP_PK_NAME);
        if (faceBookInstalled) {
            String[] ar = {"publish_actions"};
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.getPermissions().contains("publish_actions")) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(activity.getResources().getString(R.string.share_unlock_to_facebook_title))
                        .setContentDescription(
                                activity.getResources().getString(R.string.share_unlock_to_facebook_des))
                        .setContentUrl(Uri.parse(url))
                        .build();
                shareDialog.show(content);
            }else{
                LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(ar));
            }
        } else {
            // Fallback when Facebook is missing: the Play Store package name is checked so that
            // its launch intent can be reused to show the Facebook details page.
            String packageGooglePlay = "com.android.vending";
            boolean installed = SystemUtils.checkApkExist(activity, packageGooglePlay);
            if (installed) {
                // The store's launch intent gets a details URL and the VIEW action, e.g.
                // ".../store/apps/details?id=com.facebook.katana", so the store opens on that
                // app's page rather than its home screen.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageGooglePlay);
                intent.setData(Uri.parse("http://play.google.com/store/apps/details" + "?id="
                        + FACEBOOK_APP_PK_NAME));
                intent.setAction("android.intent.action.VIEW");
                activity.startActivity(intent);
            } else {
                // When no store app exists either, the user sees the install prefix string
                // followed by the literal "facebook".
                String toastContent = activity.getResources().getString(R.string.share_to_prompt_install_prefix) +
                        "facebook";
                ToastUtils.makeText(activity, toastContent,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shares a local image file to WeChat in the scene the caller passes, e.g. a chat session or
     * the timeline. The message carries the file path, and a thumbnail is built from the same
     * file; when WeChat is absent, an install toast is shown instead.
     */
    public void startSharePictureWechat(Activity activity, String url, int scene) {
        mWechatAPI = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID, true);
        mWechatAPI.registerApp(WECHAT_APP_ID);
        boolean installed = SystemUtils.checkApkExist(activity, WECHAT_APP_PK_NAME);
        if (!installed) {
            String toastContent =
                    activity.getResources().getString(R.string.share_to_prompt_install_prefix) + activity
                            .getResources().getString(R.string.composite_sdk_share_site_wechat_toast);
            ToastUtils.makeText(activity,
                toastContent, Toast.LENGTH_SHORT).show();
        } else {
            // Builds the thumbnail bitmap from the same file through BitmapUtils; it is turned
            // into bytes for thumbData below.
            Bitmap bitmap = BitmapUtils.scalePicture(url, 80, true);
            WXMediaMessage msg = new WXMediaMessage();
            WXImageObject imgObj = new WXImageObject();
            imgObj.imagePath = url;
            msg.mediaObject = imgObj;
            msg.thumbData = BitmapUtils.bitmap2Bytes(bitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "img" followed by the current time in milliseconds, as built
            // by buildTransaction.
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = scene;
            mWechatAPI.sendReq(req);
        }
    }

    /**
     * Sends an image file to one specific app through ACTION_SEND, with read permission granted on
     * the URI. Instead of checking for the app up front, it relies on startActivity throwing
     * ActivityNotFoundException when no activity in that package handles the intent.
     */
    public void startSharePicture(Activity mActivity, String siteName, String destSitePackageName, String url) {
        File F = new File(url);
        // Uri.fromFile gives a file-scheme URI built directly from the path string passed in as
        // url.
        Uri u = Uri.fromFile(F);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(destSitePackageName);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, u);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String packageGooglePlay = "com.android.vending";
            boolean installed = SystemUtils.checkApkExist(mActivity, packageGooglePlay);
            if (installed) {
                // The intent variable is reused for the store launch intent; the send intent is no
                // longer needed once it has failed.
                intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageGooglePlay);
                intent.setData(Uri.parse("http://play.google.com/store/apps/details" + "?id="
                        + destSitePackageName));
                intent.setAction("android.intent.action.VIEW");
                mActivity.startActivity(intent);
            } else {
                String toastContent = mActivity.getResources().getString(R.string.share_to_prompt_install_prefix) +
                        siteName;
                ToastUtils.makeText(mActivity, toastContent, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shares a filter as a WeChat web link whose thumbnail comes from thumbPath. isOwn selects
     * which pair of title and description strings is used, and the scene decides whether a
     * description is attached at all.
     */
    public void shareFilterToWechat(Activity activity, String url, String filterName, String thumbPath,
                                    final int scene, boolean isOwn) {
        mWechatAPI = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID, true);
        mWechatAPI.registerApp(WECHAT_APP_ID);
        boolean installed = SystemUtils.checkApkExist(activity, WECHAT_APP_PK_NAME);
        if (!installed) {
            String toastContent =
                    activity.getResources().getString(R.string.share_to_prompt_install_prefix) + activity
                            .getResources().getString(R.string.composite_sdk_share_site_wechat_toast);
            ToastUtils.makeText(activity.getApplicationContext(),
                    toastContent, Toast.LENGTH_SHORT).show();
        } else {
            Bitmap bitmap = BitmapUtils.scalePicture(thumbPath, 80, true);
            WXMediaMessage msg = new WXMediaMessage();
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = url;
            msg.mediaObject = webpageObject;
            // With isOwn set, the title is formatted with filterName from the own-filter string;
            // otherwise it is formatted from the "other" string.
            if (isOwn) {
                msg.title = activity.getResources().getString(R.string.composite_sdk_share_filter_title, filterName);
                // A description is set only for WXSceneSession (chat), so timeline posts carry the
                // title alone.
                if (scene == SendMessageToWX.Req.WXSceneSession) {
                    msg.description = activity.getResources().getString(R.string.composite_sdk_share_filter_content);
                }
            } else {
                msg.title =
                        activity.getResources().getString(R.string.composite_sdk_share_filter_title_other, filterName);
                if (scene == SendMessageToWX.Req.WXSceneSession) {
                    msg.description = activity.getResources().getString(R.string.composite_sdk_share_filter_content_other);
                }
            }
            msg.thumbData = BitmapUtils.bitmap2Bytes(bitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "webpage" followed by the current milliseconds.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = scene;
            mWechatAPI.sendReq(req);
        }
    }

    /**
     * Passes the caller's dialog through, so the content is shown by that dialog instance.
     */
    public void shareFilterToFacebook(Activity activity, String url, String filterName, String pack, ShareDialog mShareDialog, boolean isOwn) {
        shareFilterToFacebook0(activity, url, filterName, pack, mShareDialog, isOwn);
    }

    /**
     * Passes a null dialog, which makes shareFilterToFacebook0 use the static ShareDialog.show on
     * the activity.
     */
    public void shareFilterToFacebook(Activity activity, String url, String filterName, String pack, boolean isOwn) {
        shareFilterToFacebook0(activity, url, filterName, pack, null, isOwn);
    }

    /**
     * Shares a filter link to Facebook through a link-content dialog. The install check uses the
     * pack argument, while the store fallback always points at FACEBOOK_APP_PK_NAME.
     */
    private void shareFilterToFacebook0(Activity activity, String url, String filterName, String pack, ShareDialog
            mShareDialog, boolean isOwn) {
        boolean faceBookInstalled = SystemUtils.checkApkExist(activity, pack);
        if (faceBookInstalled) {
            // The own-filter text is formatted with filterName and is replaced by the "other" text
            // when isOwn is false.
            String text = activity.getResources().getString(R.string.composite_sdk_share_filter_content, filterName);
            if (!isOwn) {
                text = activity.getResources()
                        .getString(R.string.composite_sdk_share_filter_content_other, filterName);
            }
            // The preview image is the same fixed URL for every filter; only the description and
            // the content URL vary.
            ShareLinkContent content = new ShareLinkContent.Builder().setContentDescription(text)
                    .setContentUrl(Uri.parse(url)).setImageUrl(Uri.parse(
                            "https://cdn.example/355ea86d36eb149b0327a14db0b95fcb?imageView/1/w/132")).build();
            // A null dialog, as sent by the five-argument overload, uses the static show on the
            // activity; otherwise the caller's dialog shows the content.
            if (mShareDialog == null) {
                ShareDialog.show(activity, content);
            } else {
                mShareDialog.show(content);
            }
        } else {
            String packageGooglePlay = "com.android.vending";
            boolean installed = SystemUtils.checkApkExist(activity, packageGooglePlay);
            if (installed) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageGooglePlay);
                intent.setData(Uri.parse("http://play.google.com/store/apps/details" + "?id="
                        + FACEBOOK_APP_PK_NAME));
                intent.setAction("android.intent.action.VIEW");
                activity.startActivity(intent);
            } else {
                String toastContent = activity.getResources().getString(R.string.share_to_prompt_install_prefix) +
                        "facebook";
                ToastUtils.makeText(activity, toastContent, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When the app at pack is installed, this shows link content through the given dialog and then
     * starts an ACTION_SEND image intent aimed at pack, one right after the other. mShareDialog
     * must be non-null here because it is used without a check. Without the app, it falls back to
     * the Instagram store page or a toast.
     */
    public void shareFilterToInstagram(Activity activity, String url, String filterName, String pack, ShareDialog
            mShareDialog, boolean isOwn) {
        boolean appInstalled = SystemUtils.checkApkExist(activity, pack);
        if (appInstalled) {
            String text = activity.getResources().getString(R.string.composite_sdk_share_filter_content, filterName);
            if (!isOwn) {
                text = activity.getResources()
                        .getString(R.string.composite_sdk_share_filter_content_other, filterName);
            }
            ShareLinkContent content = new ShareLinkContent.Builder().setContentDescription(text)
                    .setContentUrl(Uri.parse(url)).setImageUrl(Uri.parse(
                            "https://cdn.example/355ea86d36eb149b0327a14db0b95fcb?imageView/1/w/132")).build();
            mShareDialog.show(content);
            // The send intent is started right after the dialog is shown, so both may appear
            // together.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage(pack);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, url);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(shareIntent);
        } else {
            String packageGooglePlay = "com.android.vending";
            boolean installed = SystemUtils.checkApkExist(activity, packageGooglePlay);
            if (installed) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageGooglePlay);
                intent.setData(Uri.parse("http://play.google.com/store/apps/details" + "?id="
                        + "com.instagram.android"));
                intent.setAction("android.intent.action.VIEW");
                activity.startActivity(intent);
            } else {
                String toastContent = activity.getResources().getString(R.string.share_to_prompt_install_prefix) +
                        "instagram";
                ToastUtils.makeText(activity, toastContent, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the same link content as the other filter shares through the caller's dialog, which
     * must be non-null. When pack is not installed, it falls back to the Twitter store page or a
     * toast.
     */
    public void shareFilterToTwitter(Activity activity, String url, String filterName, String pack, ShareDialog
            mShareDialog, boolean isOwn) {
        boolean appInstalled = SystemUtils.checkApkExist(activity, pack);
        if (appInstalled) {
            String text = activity.getResources().getString(R.string.composite_sdk_share_filter_content, filterName);
            if (!isOwn) {
                text = activity.getResources()
                        .getString(R.string.composite_sdk_share_filter_content_other, filterName);
            }
            ShareLinkContent content = new ShareLinkContent.Builder().setContentDescription(text)
                    .setContentUrl(Uri.parse(url)).setImageUrl(Uri.parse(
                            "https://cdn.example/355ea86d36eb149b0327a14db0b95fcb?imageView/1/w/132")).build();
            mShareDialog.show(content);
        } else {
            String packageGooglePlay = "com.android.vending";
            boolean installed = SystemUtils.checkApkExist(activity, packageGooglePlay);
            if (installed) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageGooglePlay);
                intent.setData(Uri.parse("http://play.google.com/store/apps/details" + "?id="
                        + "com.twitter.android"));
                intent.setAction("android.intent.action.VIEW");
                activity.startActivity(intent);
            } else {
                String toastContent = activity.getResources().getString(R.string.share_to_prompt_install_prefix) +
                        "twitter";
                ToastUtils.makeText(activity, toastContent, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Appends the current time in milliseconds to the type, e.g. "webpage" at 1234 ms gives
     * "webpage1234", and a null type gives just "1234". Two calls with the same type in the same
     * millisecond produce the same id.
     */
    private static String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    // Code for Weibo sina from here.
    public static final int SHARE_CLIENT = 1;
    /**
     * Selects how Weibo shares are sent: SHARE_CLIENT sends straight through the Weibo app API,
     * while SHARE_ALL_IN_ONE sends with AuthInfo, a stored token and an auth listener. mShareType
     * starts as SHARE_ALL_IN_ONE.
     */
    public static final int SHARE_ALL_IN_ONE = 2;
    private int mShareType = SHARE_ALL_IN_ONE;
    public static final int SHARE_PIC_TO_FACEBOOK = 100;

    /**
     * Decodes the whole image at path and sends it to Weibo as an image message. In all-in-one
     * mode it also keeps an SsoHandler for the activity-result callback, sends the stored access
     * token (or an empty string when there is none), and saves any new token the listener
     * receives.
     */
    public void startSharePictureWeibo(Activity activity, String path, int scene) {
        final Context context = activity.getApplicationContext();
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, WEIBO_APP_KEY);
        mWeiboShareAPI.isWeiboAppInstalled();
        mWeiboShareAPI.getWeiboAppSupportAPI();
        // The app is registered on the freshly created API before any request is sent.
        mWeiboShareAPI.registerApp();
        ImageObject imageObject = new ImageObject();

        // The file is decoded at full size; no scaling is applied on this path.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        imageObject.setImageObject(bitmap);
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = imageObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Uses plain milliseconds as the transaction id, without the type prefix that
        // buildTransaction adds.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        if (mShareType == SHARE_CLIENT) {
            mWeiboShareAPI.sendRequest(activity, request);
        } else if (mShareType == SHARE_ALL_IN_ONE) {
            AuthInfo authInfo =
                    new AuthInfo(activity, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, WEIBO_SCOPE);
            // Stored in the field so SsoHandlerCallback can forward the activity result to it
            // later.
            mSsoHandler = new SsoHandler(activity, authInfo);
            Oauth2AccessToken accessToken =
                    AccessTokenKeeper.readAccessToken(activity.getApplicationContext());
            // Starts empty, so an empty token is sent when AccessTokenKeeper has nothing stored.
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            boolean isRequestSuccess = mWeiboShareAPI.sendRequest(activity, request, authInfo, token,
                    new WeiboAuthListener() {
                        @Override
                        public void onWeiboException(WeiboException arg0) {

                        }

                        @Override
                        public void onComplete(Bundle bundle) {
                            // Parses the token returned by authorization and persists it, so the
                            // next share reads it back through readAccessToken.
                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                            AccessTokenKeeper.writeAccessToken(context, newToken);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            // Logs the boolean that sendRequest returned for this request.
            GLogger.i("DEV", "isRequestSuccess=" + isRequestSuccess);
        }
    }

    /**
     * Forwards the intent to the API created by the latest Weibo share, with a null handler. A
     * Weibo share must have run on this instance first, since mWeiboShareAPI is used without a
     * null check.
     */
    public void handleWeiboResponse(Intent intent, Activity activity) {
        mWeiboShareAPI.handleWeiboResponse(intent, null);
    }

    public void initSsoHandler(Activity activity){
    }

    /**
     * Passes the activity result on to the SSO handler from the last all-in-one picture share; it
     * does nothing if no such share has happened.
     */
    public void SsoHandlerCallback(int requestCode, int resultCode, Intent data){
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    // To here for the weibo code.

    public void startSharePictureQQFriend(Activity activity, String path, int scene) {
        // Creates a Tencent instance on every call and shares the local image path to QQ, without
        // checking first that QQ is installed.
        Tencent mTencent = Tencent.createInstance(QQ_APP_KEY, activity.getApplicationContext());
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", path.toString());
        params.putInt("req_type", 5);
        mTencent.shareToQQ(activity, params, new BaseUiListener());
    }

    public void startSharePictureQQZone(Activity activity, String path, int scene) {
        Tencent mTencent = Tencent.createInstance(QQ_APP_KEY, activity.getApplicationContext());
        // Builds a Qzone share with fixed title, summary and target URL literals; only the image
        // path comes from the caller.
        Bundle params = new Bundle();
        params.putString("req_type", "1");
        params.putString("title", "标题");
        params.putString("summary", "摘要");
        params.putString("targetUrl", "http://share.example");
        // Qzone takes its images as a list, so the single path is placed at index 0.
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(0, path);
        params.putStringArrayList("imageUrl", paths);
        mTencent.shareToQzone(activity, params, new BaseUiListener());
    }

    /**
     * Checks for the QQ app and, if present, shares the filter with the local thumbnail, the
     * target URL, and a title and summary chosen by isOwn. Without QQ, it toasts an install prompt
     * built from the composite_sdk strings.
     */
    public void startShareFilterQQFriend(Activity activity, String url, String filterName, String thumbPath, int scene, boolean isOwn) {
        boolean installed = SystemUtils.checkApkExist(activity, "com.tencent.mobileqq");
        if (!installed) {
            String toastContent =
                    activity.getResources().getString(R.string.composite_sdk_install_prefix) + activity
                            .getResources().getString(R.string.composite_sdk_share_site_qq_toast);
            ToastUtils.makeText(activity.getApplicationContext(),
                    toastContent, Toast.LENGTH_SHORT).show();
        } else {
            // Uses a separate app id literal instead of QQ_APP_KEY, which is used only by the
            // picture shares.
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_FILTER_APP_ID", activity.getApplicationContext());
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", thumbPath.toString());
            params.putInt("req_type", 1);
            params.putString("targetUrl", url);
            // Only the title is formatted with filterName; the summary string takes no argument.
            if (isOwn) {
                params.putString("title", activity.getResources().getString(
                        R.string.composite_sdk_share_filter_title, filterName));
                params.putString("summary", activity.getResources().getString
                        (R.string.composite_sdk_share_filter_content));
            } else {
                params.putString("title", activity.getResources().getString(
                        R.string.composite_sdk_share_filter_title_other, filterName));
                params.putString("summary", activity.getResources().getString(
                        R.string.composite_sdk_share_filter_content_other));
            }
            mTencent.shareToQQ(activity, params, new BaseUiListener());
        }
    }

    /**
     * Builds a Weibo message whose media part is a web page object carrying the filter URL, the
     * thumbnail and texts chosen by isOwn, plus a text object. It then sends it in client or
     * all-in-one mode, as the picture share does. No SsoHandler is stored on this path, so
     * SsoHandlerCallback keeps using one left by an earlier picture share, if any.
     */
    public void startShareFilterWeibo(Activity activity, String url, String filterName, String thumbPath, int scene, boolean isOwn) {
        final Context context = activity.getApplicationContext();
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_FILTER_APP_KEY");
        mWeiboShareAPI.isWeiboAppInstalled();
        mWeiboShareAPI.getWeiboAppSupportAPI();
        mWeiboShareAPI.registerApp();
        ImageObject imageObject = new ImageObject();
        // Each object gets its own freshly generated GUID as its identify value.
        imageObject.identify = Utility.generateGUID();
        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bitmapForImage = BitmapFactory.decodeFile(thumbPath, options);

        // This thumbnail bitmap must not be null, because its byte count is read right below.
        Bitmap bitmap = BitmapUtils.scalePicture(thumbPath, 80, false);
        imageObject.setImageObject(bitmap);
        imageObject.actionUrl = url;

        Log.d("Dev", "" + bitmap.getByteCount());

        // The web page object holds the link, the scaled thumbnail and the texts set below.
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.identify = Utility.generateGUID();
        webpageObject.actionUrl = url;
        webpageObject.setThumbImage(bitmap);
        TextObject textObject = new TextObject();
        textObject.identify = Utility.generateGUID();
        // With isOwn set, every title is formatted with filterName from the own-filter string and
        // every description uses the own-filter content; otherwise the "other" strings fill the
        // same fields.
        if (isOwn) {
            webpageObject.title =
                    activity.getResources().getString(R.string.composite_sdk_share_filter_title, filterName);
            webpageObject.description = activity.getResources().getString(R.string.composite_sdk_share_filter_content);
            webpageObject.defaultText = activity.getResources().getString(R.string.composite_sdk_share_filter_content);

            imageObject.title =
                    activity.getResources().getString(R.string.composite_sdk_share_filter_title, filterName);
            imageObject.description = activity.getResources().getString(R.string.composite_sdk_share_filter_content);

            textObject.text = activity.getResources().getString(R.string.composite_sdk_share_filter_title, filterName);

            textObject.title = activity.getResources().getString(R.string.composite_sdk_share_filter_title, filterName);
            textObject.description = activity.getResources().getString(R.string.composite_sdk_share_filter_content);
        } else {
            webpageObject.title =
                    activity.getResources().getString(R.string.composite_sdk_share_filter_title_other, filterName);
            webpageObject.description = activity.getResources().getString(R.string.composite_sdk_share_filter_content_other);
            webpageObject.defaultText = activity.getResources().getString(R.string.composite_sdk_share_filter_content_other);

            imageObject.title =
                    activity.getResources().getString(R.string.composite_sdk_share_filter_title_other, filterName);
            imageObject.description = activity.getResources().getString(R.string.composite_sdk_share_filter_content_other);

            textObject.text = activity.getResources().getString(R.string.composite_sdk_share_filter_title_other, filterName);

            textObject.title = activity.getResources().getString(R.string.composite_sdk_share_filter_title_other, filterName);
            textObject.description = activity.getResources().getString(R.string.composite_sdk_share_filter_content_other);
        }

        // The message carries the web page object as its media and the text object as its text.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = webpageObject;
        weiboMessage.textObject = textObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        if (mShareType == SHARE_CLIENT) {
            mWeiboShareAPI.sendRequest(activity, request);
        } else if (mShareType == SHARE_ALL_IN_ONE) {
             // Same redirect URL and scope as WEIBO_REDIRECT_URL and WEIBO_SCOPE, but with the
             // filter app key literal.
             AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_FILTER_APP_KEY", "http://www.share.example",
                                "email,direct_messages_read,direct_messages_write,"
                                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                                + "follow_app_official_microblog," + "invitation_write");
            Oauth2AccessToken accessToken =
                    AccessTokenKeeper.readAccessToken(activity.getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            mWeiboShareAPI.sendRequest(activity, request, authInfo, token,
                    new WeiboAuthListener() {
                        @Override
                        public void onWeiboException(WeiboException arg0) {

                        }

                        @Override
                        public void onComplete(Bundle bundle) {
                            // Stores the new token, then shows the bundle's "msg" value as a long
                            // toast when the bundle is non-null and has that key.
                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                            AccessTokenKeeper.writeAccessToken(context, newToken);
                            if(bundle !=null && bundle.containsKey("msg")) {
                                MixToast.makeToast(context, bundle.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * Checks for the QQ app and, if present, shares the filter to Qzone with a title and summary
     * chosen by isOwn, the target URL and the thumbnail path as a one-element image list. Without
     * QQ, it toasts the same install prompt as the QQ filter share.
     */
    public void startShareFilterQQZone(Activity activity, String url, String filterName, String thumbPath, int scene, boolean isOwn) {
        boolean installed = SystemUtils.checkApkExist(activity, "com.tencent.mobileqq");
        if (!installed) {
            String toastContent = activity.getResources().getString(R.string.composite_sdk_install_prefix) + activity
                    .getResources().getString(R.string.composite_sdk_share_site_qq_toast);
            ToastUtils.makeText(activity.getApplicationContext(),
                    toastContent, Toast.LENGTH_SHORT).show();
        } else {
            // Uses the same filter app id literal as the QQ filter share.
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_FILTER_APP_ID", activity.getApplicationContext());
            Bundle params = new Bundle();
            params.putString("req_type", "1");
            if (isOwn) {
                params.putString("title", activity.getResources().getString(
                        R.string.composite_sdk_share_filter_title, filterName));
                params.putString("summary", activity.getResources().getString(
                        R.string.composite_sdk_share_filter_content));
            } else {
                params.putString("title", activity.getResources().getString(
                        R.string.composite_sdk_share_filter_title_other, filterName));
                params.putString("summary", activity.getResources().getString(
                        R.string.composite_sdk_share_filter_content_other));
            }
            params.putString("targetUrl", url);
            ArrayList<String> paths = new ArrayList<String>();
            // The single thumbnail path goes in at index 0 of the image list, as in the Qzone
            // picture share.
            paths.add(0, thumbPath);
            params.putStringArrayList("imageUrl", paths);
            params.putInt("cflag", 2);
            mTencent.shareToQzone(activity, params, new BaseUiListener());
        }
    }
}
