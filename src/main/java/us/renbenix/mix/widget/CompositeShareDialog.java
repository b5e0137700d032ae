/*
 * Full-screen share sheet for a composite effect; its style, layout and view IDs are looked up by
 * name through ResourceHelper. The caller sets the effect, share URL and ownership flag before a
 * share option is tapped. Each option passes them to ShareManager's WeChat share and then closes
 * the dialog, while tapping the root layout just closes it.
 */
package us.renbenix.mix.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.modules.saveshare.ShareManager;
import us.renbenix.mix.toolkit.utils.ResourceHelper;

public class CompositeShareDialog extends AlertDialog {

    private Activity mActivity;
    private CompositeEffect mEffect;
    private String mShareUrl;
    private String mIcon;
    private boolean mIsOwn;

    public CompositeShareDialog(Activity activity) {
        super(activity, ResourceHelper.getStyle(activity, "CompositeSDKFullScreenDialog"));
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getLayout(getContext(), "composite_sdk_share_dialog"));

        View rootView = findViewById(ResourceHelper.getId(getContext(), "share_dialog_layout"));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View weChatLayout = findViewById(ResourceHelper.getId(getContext(), "share_dialog_wechat"));
        weChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mEffect is dereferenced here, so setCompositeEffect must have been called before
                // this tap.
                ShareManager.instance().shareFilterToWechat(mActivity, mShareUrl, mEffect.name, mIcon, 0, mIsOwn);
                dismiss();
            }
        });

        View weFriendsLayout = findViewById(ResourceHelper.getId(getContext(), "share_dialog_friends"));
        weFriendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same call as the other option, except that the fifth argument is 1 instead of 0.
                ShareManager.instance().shareFilterToWechat(mActivity, mShareUrl, mEffect.name, mIcon, 1, mIsOwn);
                dismiss();
            }
        });
    }

    public void setCompositeEffect(CompositeEffect effect) {
        mEffect = effect;
        String icon = effect.icon;
        mIcon = icon;
        if (icon.startsWith("file:///")) {
            icon = icon.substring("file://".length());
            mIcon = icon;
        }
    }

    public void setShareUrl(String url) {
        mShareUrl = url;
    }

    public void setIsOwn(boolean isOwn) {
        mIsOwn = isOwn;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // Sizing runs after super.show(), once the window exists. setAttributes then stretches it
        // to the full display width and height in pixels.
        wl.height = mActivity.getResources().getDisplayMetrics().heightPixels;
        wl.width = mActivity.getResources().getDisplayMetrics().widthPixels;
        window.setBackgroundDrawableResource(R.color.share_dialog_bg);
        window.setAttributes(wl);
    }

}
