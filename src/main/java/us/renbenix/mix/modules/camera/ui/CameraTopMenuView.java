/*
 * Binds the camera screen's top bar of close, switch-camera and flash buttons and routes their
 * clicks. Close and switch-camera clicks go straight to an ICameraTopMenuListener. A flash click
 * advances the shared flash-mode preference to its next entry, notifies the listener and swaps the
 * button icon. updateView syncs the bar with the listener's state, showing or hiding camera
 * switching and setting the flash icon, and does nothing until a listener is set.
 */
package us.renbenix.mix.modules.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import us.renbenix.mix.modules.camera.entity.Rotatable;
import us.renbenix.mix.modules.camera.setting.IconListPreference;
import us.renbenix.mix.modules.camera.setting.PreferenceGroup;
import us.renbenix.mix.toolkit.utils.ResourceHelper;

public class CameraTopMenuView extends RelativeLayout implements Rotatable, View.OnClickListener {
    private ICameraTopMenuListener mListener;
    private ImageButton            mSwitchCameraItem;
    private ImageButton            mFlashItem;
    private ImageButton            mCloseBtn;

    public CameraTopMenuView(Context context) {
        super(context);
    }

    public CameraTopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraTopMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(ICameraTopMenuListener l) {
        mListener = l;
    }

    @Override
    protected void onFinishInflate() {

        mSwitchCameraItem = (ImageButton) findViewById(ResourceHelper.getId(getContext(), "btn_switch_camera"));
        mFlashItem = (ImageButton) findViewById(ResourceHelper.getId(getContext(), "btn_flash_mode"));

        mSwitchCameraItem.setOnClickListener(this);
        mFlashItem.setOnClickListener(this);

        mCloseBtn = (ImageButton) findViewById(ResourceHelper.getId(getContext(), "close_btn"));
        mCloseBtn.setOnClickListener(this);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
    }

    @Override
    public void onClick(View view) {
        // Close is matched by reference, the other two buttons by view id.
        if (view == mCloseBtn) {
            if (mListener != null) {
                mListener.onCloseBtnClick();
            }
        } else if (view.getId() == mSwitchCameraItem.getId()) {
            if (mListener != null) {
                mListener.onSwitchCameraClick();
            }
        } else if (view.getId() == mFlashItem.getId()) {
            IconListPreference prefFlash = PreferenceGroup.get().findPreference("key_camera_flashmode");
            if (prefFlash != null && prefFlash.getEntries().length > 0) {
                // Cycles and wraps: with three entries, index 2 becomes (2 + 1) % 3 = 0.
                int newPos = (prefFlash.getCurrValueIndex() + 1) % prefFlash.getEntries().length;
                prefFlash.setValueIndex(newPos);
                // The new index is stored first, so the listener reads the updated flash mode.
                if (mListener != null) {
                    mListener.onFlashModeClick();
                }
                ImageButton flashMode = mFlashItem;
                int[] iconIds = prefFlash.getIconIds();
                // The icon is only changed when the preference has icons; both branches take the
                // entry at the new index.
                if (iconIds != null) {
                    if(newPos == -1){
                        return;
                    }
                    if(prefFlash.getIconIds() == null || flashMode.isPressed()){
                        flashMode.setImageResource(iconIds[newPos]);
                    }else{
                        flashMode.setImageResource(prefFlash.getIconIds()[newPos]);
                    }
                }
            }
        }
    }

    public void updateView() {
        if (mListener != null) {
            // Hidden with GONE, so the button gives up its layout space instead of leaving a gap.
            if (mListener.couldSwitchCamera()) {
                mSwitchCameraItem.setVisibility(View.VISIBLE);
            } else {
                mSwitchCameraItem.setVisibility(View.GONE);
            }
            // init flash mode
            initFlashMode();
        }
    }

    public void initFlashMode() {
        IconListPreference prefFlash = PreferenceGroup.get().findPreference("key_camera_flashmode");
        // With no preference or no entries the button is disabled and keeps whatever icon it had.
        if (prefFlash != null && prefFlash.getEntries().length > 0) {
            // 让闪光灯按钮显示
            mFlashItem.setEnabled(true);
            // 显示闪光灯默认模式的图标
            int[] iconIds = prefFlash.getIconIds();
            // Expects one icon per entry, indexed by the current value.
            mFlashItem.setImageResource(iconIds[prefFlash.getCurrValueIndex()]);
        } else {
            mFlashItem.setEnabled(false);
        }
    }

    /**
     * couldSwitchCamera is polled by updateView; the other methods are click callbacks.
     */
    public interface ICameraTopMenuListener {
        public void onCloseBtnClick();

        public void onSwitchCameraClick();

        public void onFlashModeClick();

        public boolean couldSwitchCamera();
    }
}
