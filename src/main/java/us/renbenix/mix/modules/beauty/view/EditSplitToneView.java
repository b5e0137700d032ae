/*
 * Drives the split-tone editing panel, whose three tabs (shadow, balance, highlight) show sliders
 * bound to five presenter adjust items: index 0–1 are shadow hue and saturation, 2–3 highlight hue
 * and saturation, and 4 balance. init inflates the layout into the container, registers the
 * SplitTone effect, loads slider ranges and values, and wires the tab clicks. setUndoManager must
 * run before the user touches anything, because tab switches, slider releases, double-click clears
 * and resets all push operations onto that manager. Slider drags forward live values to
 * OnEffectAdjustListener and refresh the change markers, the reset-availability callback and both
 * color swatches. Undo and redo come back through UndoListener, which re-reads the presenter and
 * redraws everything, or through the mode operations, which switch tabs or restore cleared values.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.ui.widget.SeekBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.modules.beauty.BeautyController;
import us.renbenix.mix.modules.beauty.presenter.AdjustHelper;
import us.renbenix.mix.modules.beauty.presenter.AdjustItem;
import us.renbenix.mix.modules.beauty.presenter.AdjustItemKey;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.presenter.OnEffectAdjustListener;
import us.renbenix.mix.modules.beauty.undo.FloatAdjustUndoOperation;
import us.renbenix.mix.modules.beauty.undo.IUndoController;
import us.renbenix.mix.modules.beauty.undo.MultipleAdjustOperation;
import us.renbenix.mix.modules.beauty.undo.UndoManager;
import us.renbenix.mix.modules.beauty.undo.UndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoOwner;

/**
 * Handles taps on slider labels and value texts, each of which resets one slider, and serves
 * undo/redo by forwarding to the shared UndoManager with a null context.
 */
public class EditSplitToneView implements View.OnClickListener, IUndoController {

    private SeekBar mHighHueValueBar;
    private SeekBar mHighSatValueBar;
    private TextView mHighHueValueView;
    private TextView mHighSatValueView;
    /**
     * Current tab, one of the MODE_* constants; it starts at 0, so the first init shows the shadow
     * panel. enterMode sets it to -1 for a moment.
     */
    private int mSelectedIndex = 0;
    /**
     * Indexed by mode: entry 0 is the shadow icon, 1 balance, 2 highlight, matching MODE_SHADOW,
     * MODE_BALANCE and MODE_HIGHLIGHT.
     */
    private static final int[] NORMAL = {R.drawable.edit_btn_shadow, R.drawable.edit_btn_balance,
            R.drawable.edit_btn_high};
    private static final int[] SELECTED = {R.drawable.edit_btn_shadow_s, R.drawable.edit_btn_balance_s,
            R.drawable.edit_btn_high_s};

    private TextView mBalanceView;
    private SeekBar mBalanceBar;
    private SeekBar mShadowHueValueBar;
    private SeekBar mShadowSatValueBar;
    private View mShadowHueLabelView;
    private View mShadowSatLabelView;
    private TextView mShadowHueValueView;
    private TextView mShadowSatValueView;

    /**
     * Tab layouts; the code expects child 0 to be the icon ImageView and child 1 to be the marker
     * shown when that tab's values differ from their defaults.
     */
    private DoubleClickLayout mBalView;
    private DoubleClickLayout mShaView;
    private DoubleClickLayout mHighView;
    /**
     * Swatches recolored from hue/saturation through getBitmapColor.
     */
    private ColorImageView mShadowView, mHighlightView;

    private View mHighHueLabelView;
    private View mHighSatLabelView;
    private View mBalanceLabelView;

    private View mShadowLayout, mHighLayout, mBalanceLayout;
    private View mRootView;
    private RelativeLayout mSplitToneContainer;
    /**
     * Told through onResetCheck whether any of the five values differs from its default, so the
     * caller can enable or disable reset.
     */
    private BeautyController.OnResetCheckListener mOnOkListener;
    /**
     * Hue/saturation lookup bitmap, built on first use by getGradual and then reused.
     */
    private Bitmap mColorBitmap;

    /**
     * Mode values double as indexes into NORMAL and SELECTED.
     */
    private static final int MODE_SHADOW = 0;
    private static final int MODE_BALANCE = 1;
    private static final int MODE_HIGHLIGHT = 2;
    /**
     * 持有BeautyPresenter的实例，用于执行逻辑。
     */
    private BeautyPresenter mPresenter;

    /**
     * The three undo fields stay null until setUndoManager runs.
     */
    private UndoManager mUndoMgr;
    private UndoListener mUndoListener;
    private UndoOwner mUndoOwner;
    private OnEffectAdjustListener mEffectAdjustListener;
    /**
     * Keys in the fixed order used everywhere below: shadow hue, shadow saturation, highlight hue,
     * highlight saturation, balance.
     */
    private AdjustItemKey[] mItemKeys;
    /**
     * Snapshot of the item data taken the first time init runs; later init calls keep it because
     * it is only filled while null.
     */
    private AdjustItem[] mSavedItems;

    /**
     * Builds the panel and syncs it with the presenter. The order matters: the effect is
     * registered before items are read, items are read before sliders are configured, and the tab
     * double-click listeners are attached only after the markers and reset state are set.
     */
    public void init(Context context, BeautyPresenter presenter,
                     OnEffectAdjustListener effectAdjustListener, RelativeLayout container) {
        mPresenter = presenter;
        mSplitToneContainer = container;
        mEffectAdjustListener = effectAdjustListener;

        // Inflated without attaching, then the container is emptied before adding, so the
        // container holds only this panel even when init runs again.
        mRootView = LayoutInflater.from(context).inflate(R.layout.edit_bottom_menu_split_tone_layout, mSplitToneContainer, false);
        mSplitToneContainer.removeAllViews();
        mSplitToneContainer.addView(mRootView);

        mHighView = (DoubleClickLayout) mRootView.findViewById(R.id.edit_split_high);
        mBalView = (DoubleClickLayout) mRootView.findViewById(R.id.edit_split_balance);
        mShaView = (DoubleClickLayout) mRootView.findViewById(R.id.edit_split_shadow);

        mShadowView = (ColorImageView) mRootView.findViewById(R.id.shadow_color);
        mHighlightView = (ColorImageView) mRootView.findViewById(R.id.highlight_color);

        mHighLayout = mRootView.findViewById(R.id.edit_split_high_context);
        mHighHueLabelView = mRootView.findViewById(R.id.edit_split_high_hue_title);
        mHighHueValueView = (TextView) mRootView.findViewById(R.id.edit_split_high_hue_value);
        mHighHueValueBar = (SeekBar) mRootView.findViewById(R.id.edit_split_high_hue_bar);

        mHighSatLabelView = mRootView.findViewById(R.id.edit_split_high_sat_title);
        mHighSatValueView = (TextView) mRootView.findViewById(R.id.edit_split_high_sat_value);
        mHighSatValueBar = (SeekBar) mRootView.findViewById(R.id.edit_split_high_sat_bar);

        // Each slider is drawn from a bitmap track; hue sliders share one track drawable and
        // saturation sliders another.
        mHighHueValueBar.setDrawMode(SeekBar.DrawMode.BITMAP);
        mHighHueValueBar.setLineDrable(R.drawable.edit_split_slider_line_hue);

        mHighSatValueBar.setDrawMode(SeekBar.DrawMode.BITMAP);
        mHighSatValueBar.setLineDrable(R.drawable.edit_split_slider_line_sat);

        // Label and value taps route to onClick, which resets the matching slider.
        mHighHueLabelView.setOnClickListener(EditSplitToneView.this);
        mHighHueValueView.setOnClickListener(EditSplitToneView.this);
        mHighSatLabelView.setOnClickListener(EditSplitToneView.this);
        mHighSatValueView.setOnClickListener(EditSplitToneView.this);

        mBalanceLayout = mRootView.findViewById(R.id.edit_split_balance_context);
        mBalanceLabelView = mRootView.findViewById(R.id.balance_title);
        mBalanceView = (TextView) mRootView.findViewById(R.id.balance_value);
        mBalanceBar = (SeekBar) mRootView.findViewById(R.id.balance_seek_bar);

        mBalanceBar.setDrawMode(SeekBar.DrawMode.BITMAP);
        mBalanceBar.setLineDrable(R.drawable.edit_saturation_slider_line_lignt);

        mBalanceLabelView.setOnClickListener(EditSplitToneView.this);
        mBalanceView.setOnClickListener(EditSplitToneView.this);

        mShadowLayout = mRootView.findViewById(R.id.edit_split_shadow_context);
        mShadowHueLabelView = mRootView.findViewById(R.id.edit_split_shadow_hue_title);
        mShadowHueValueView = (TextView) mRootView.findViewById(R.id.edit_split_shadow_hue_value);
        mShadowHueValueBar = (SeekBar) mRootView.findViewById(R.id.edit_split_high_shadow_bar);

        mShadowSatLabelView = mRootView.findViewById(R.id.edit_split_shadow_sat_title);
        mShadowSatValueView = (TextView) mRootView.findViewById(R.id.edit_split_shadow_sat_value);
        mShadowSatValueBar = (SeekBar) mRootView.findViewById(R.id.edit_split_shadow_sat_bar);

        mShadowHueValueBar.setDrawMode(SeekBar.DrawMode.BITMAP);
        mShadowHueValueBar.setLineDrable(R.drawable.edit_split_slider_line_hue);

        mShadowSatValueBar.setDrawMode(SeekBar.DrawMode.BITMAP);
        mShadowSatValueBar.setLineDrable(R.drawable.edit_split_slider_line_sat);

        mShadowHueLabelView.setOnClickListener(EditSplitToneView.this);
        mShadowHueValueView.setOnClickListener(EditSplitToneView.this);
        mShadowSatLabelView.setOnClickListener(EditSplitToneView.this);
        mShadowSatValueView.setOnClickListener(EditSplitToneView.this);

        // 告诉presenter要调整分离色调效果
        mPresenter.initEffectModelEntry(Effect.Type.SplitTone);
        // Lets the listener prepare for split-tone adjustments before any slider can report
        // values.
        mEffectAdjustListener.onPrepareAdjust(Effect.Type.SplitTone);

        // 同步数据
        mItemKeys = AdjustHelper.getSplitToneAdjustItemKeyList();

        // Fresh reads from the presenter, indexed by mItemKeys.
        AdjustItem[] items = getAllAdjustItems();
        // Each snapshot entry's ParamItem is cloned so it is its own object and not the one the
        // presenter keeps changing; on a clone failure the entry keeps the presenter's object.
        // Entries whose paramItem is null are left as fetched.
        if (mSavedItems == null) {
            mSavedItems = new AdjustItem[mItemKeys.length];
            for (int i = 0; i < mItemKeys.length; i++) {
                mSavedItems[i] = mPresenter.getAdjustItemData(mItemKeys[i]);
                if (mSavedItems[i].paramItem != null) {
                    try {
                        mSavedItems[i].paramItem = (ParamItem) mSavedItems[i].paramItem.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // All five items are cast to ParamFloatItem; a different param type here would throw
        // ClassCastException.
        ParamFloatItem shadowHue = (ParamFloatItem) items[0].paramItem;
        ParamFloatItem shadowSat = (ParamFloatItem) items[1].paramItem;
        // Despite the names, these hold the current values, used only to color the swatches below.
        float mDefaultShadowHue = shadowHue.value;
        float mDefaultShadowSat = shadowSat.value;

        // Range and no-effect value come from the item, with a step of 1.
        mShadowHueValueBar.setSeekLength(shadowHue.min, shadowHue.max, shadowHue.noEffectValue, 1);
        // The listener is detached while the value is set in code, so the assignment cannot reach
        // a listener that would forward it to the effect or record an undo entry.
        mShadowHueValueBar.setOnSeekChangeListener(null);
        mShadowHueValueBar.setValue(shadowHue.value);
        mShadowHueValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[0], mShadowHueValueView));
        // Hue is shown as a rounded whole number with a degree sign, e.g. 47.6 shows as "48°";
        // saturation and balance show the plain number.
        mShadowHueValueView.setText(String.valueOf(Math.round(shadowHue.value)) + "°");

        mShadowSatValueBar.setSeekLength(shadowSat.min, shadowSat.max, shadowSat.noEffectValue, 1);
        mShadowSatValueBar.setOnSeekChangeListener(null);
        mShadowSatValueBar.setValue(shadowSat.value);
        mShadowSatValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[1], mShadowSatValueView));
        mShadowSatValueView.setText(String.valueOf(Math.round(shadowSat.value)));

        // Balance lives at index 4, after the four hue/saturation items.
        ParamFloatItem balanceItem = (ParamFloatItem) items[4].paramItem;
        mBalanceBar.setSeekLength(balanceItem.min, balanceItem.max, balanceItem.noEffectValue, 1);
        mBalanceBar.setOnSeekChangeListener(null);
        mBalanceBar.setValue(balanceItem.value);
        mBalanceBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[4], mBalanceView));
        mBalanceView.setText(String.valueOf(Math.round(balanceItem.value)));

        ParamFloatItem highlightHue = (ParamFloatItem) items[2].paramItem;
        ParamFloatItem highlightSat = (ParamFloatItem) items[3].paramItem;
        float mDefaultLightHue = highlightHue.value;
        float mDefaultLightSat = highlightSat.value;

        mHighHueValueBar.setSeekLength(highlightHue.min, highlightHue.max, highlightHue.noEffectValue, 1);
        mHighHueValueBar.setOnSeekChangeListener(null);
        mHighHueValueBar.setValue(highlightHue.value);
        mHighHueValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[2], mHighHueValueView));
        mHighHueValueView.setText(String.valueOf(Math.round(highlightHue.value)) + "°");

        mHighSatValueBar.setSeekLength(highlightSat.min, highlightSat.max, highlightSat.noEffectValue, 1);
        mHighSatValueBar.setOnSeekChangeListener(null);
        mHighSatValueBar.setValue(highlightSat.value);
        mHighSatValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[3], mHighSatValueView));
        mHighSatValueView.setText(String.valueOf(Math.round(highlightSat.value)));

        // Swatches take the current hue and saturation, e.g. hue 180 and saturation 50 sample
        // pixel (160, 50) of the lookup bitmap.
        mShadowView.setColor(getBitmapColor(mDefaultShadowHue, mDefaultShadowSat));
        mHighlightView.setColor(getBitmapColor(mDefaultLightHue, mDefaultLightSat));

        // Shows the panel for mSelectedIndex: shadow on first init, the previous tab on a later
        // init of the same instance.
        changeButton();
        checkLineView(items);
        changeResetView(items);

        // 等调用checkLineView和changeResetView后设置
        mHighView.setOnDoubleClickListner(new DoubleClickLayout.OnDoubleClickListner() {
            @Override
            public void onSingleClick(View view) {
                // A single tap on the already selected tab does nothing, so no empty mode change
                // is pushed.
                if (mSelectedIndex != MODE_HIGHLIGHT) {
                    int oldMode = mSelectedIndex;
                    onHighClick();

                    // The operation records the old and new tab so undo can return to the previous
                    // one; it is pushed after the switch has happened.
                    ModeUndoOperation op = new ModeUndoOperation(mUndoOwner);
                    op.setParam(oldMode, MODE_HIGHLIGHT);
                    mUndoMgr.addUndoable(null, op);
                    mEffectAdjustListener.onUndoStatusChanged();
                }
            }

            @Override
            public void onDoubleClick(View view) {
                // Items are re-read because slider edits may have changed them since init.
                AdjustItem[] items = getAllAdjustItems();
                ParamFloatItem highlightHue = (ParamFloatItem) items[2].paramItem;
                ParamFloatItem highlightSat = (ParamFloatItem) items[3].paramItem;

                // Clearing only happens on the tab already selected and only when hue or
                // saturation is away from its default; a double-click on the selected tab at
                // defaults does nothing.
                if (mSelectedIndex == MODE_HIGHLIGHT
                        && (highlightHue.defaultValue != highlightHue.value ||
                        highlightSat.defaultValue != highlightSat.value)) {

                    // The pre-clear hue and saturation go into the operation first, so undo can
                    // restore them through undoClearMode.
                    ModeClearUndoOperation op = new ModeClearUndoOperation(mUndoOwner);
                    op.setParam(mSelectedIndex, highlightHue.value, highlightSat.value);
                    mUndoMgr.addUndoable(null, op);
                    mEffectAdjustListener.onUndoStatusChanged();

                    // Both zeros are sent between group begin and end so the effect treats them as
                    // one change.
                    mEffectAdjustListener.onGroupChangeBegin();
                    mEffectAdjustListener.onSeekStopped(mItemKeys[2], 0, 1);
                    mEffectAdjustListener.onSeekStopped(mItemKeys[3], 0, 1);
                    mEffectAdjustListener.onGroupChangeEnd();

                    // Hue 0 and saturation 0 sample row 99, column 0 of the lookup bitmap.
                    mHighlightView.setColor(getBitmapColor(0, 0));
                    mHighHueValueBar.setOnSeekChangeListener(null);
                    mHighHueValueBar.setValue(0);
                    mHighHueValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[2], mHighHueValueView));
                    mHighHueValueView.setText(0 + "°");
                    mHighSatValueBar.setOnSeekChangeListener(null);
                    mHighSatValueBar.setValue(0);
                    mHighSatValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[3], mHighSatValueView));
                    mHighSatValueView.setText(String.valueOf(0));

                    // Markers and reset state are refreshed with the items read before clearing.
                    checkLineView(items);
                    changeResetView(items);

                } else if (mSelectedIndex != MODE_HIGHLIGHT) {
                    // A double-click on an unselected tab acts like a single tap: switch tab and
                    // record the mode change.
                    int oldMode = mSelectedIndex;
                    onHighClick();

                    ModeUndoOperation op = new ModeUndoOperation(mUndoOwner);
                    op.setParam(oldMode, MODE_HIGHLIGHT);
                    mUndoMgr.addUndoable(null, op);
                    mEffectAdjustListener.onUndoStatusChanged();
                }
            }
        });
        mBalView.setOnDoubleClickListner(new DoubleClickLayout.OnDoubleClickListner() {
            @Override
            public void onSingleClick(View view) {
                if (mSelectedIndex != MODE_BALANCE) {
                    int oldMode = mSelectedIndex;
                    onBalClick();

                    ModeUndoOperation op = new ModeUndoOperation(mUndoOwner);
                    op.setParam(oldMode, MODE_BALANCE);
                    mUndoMgr.addUndoable(null, op);
                    mEffectAdjustListener.onUndoStatusChanged();
                }
            }

            @Override
            public void onDoubleClick(View view) {
                AdjustItem[] items = getAllAdjustItems();
                ParamFloatItem balanceItem = (ParamFloatItem) items[4].paramItem;
                // On the selected balance tab, a non-default value is reset through the slider's
                // setUndoValue rather than a ModeClearUndoOperation; otherwise the double-click
                // acts like a single tap.
                if (mSelectedIndex == MODE_BALANCE && balanceItem.defaultValue != balanceItem.value) {
                    // 重置
                    mBalanceBar.setUndoValue(0);
                } else if (mSelectedIndex != MODE_BALANCE) {
                    int oldMode = mSelectedIndex;
                    onBalClick();

                    ModeUndoOperation op = new ModeUndoOperation(mUndoOwner);
                    op.setParam(oldMode, MODE_BALANCE);
                    mUndoMgr.addUndoable(null, op);
                    mEffectAdjustListener.onUndoStatusChanged();
                }
            }
        });
        mShaView.setOnDoubleClickListner(new DoubleClickLayout.OnDoubleClickListner() {
            @Override
            public void onSingleClick(View view) {
                // Same pattern as the highlight tab: switch only when another tab is selected,
                // then record the move.
                if (mSelectedIndex != MODE_SHADOW) {
                    int oldMode = mSelectedIndex;
                    onShadowClick();

                    ModeUndoOperation op = new ModeUndoOperation(mUndoOwner);
                    op.setParam(oldMode, MODE_SHADOW);
                    mUndoMgr.addUndoable(null, op);
                    mEffectAdjustListener.onUndoStatusChanged();
                }
            }

            @Override
            public void onDoubleClick(View view) {
                AdjustItem[] items = getAllAdjustItems();
                ParamFloatItem shadowHue = (ParamFloatItem) items[0].paramItem;
                ParamFloatItem shadowSat = (ParamFloatItem) items[1].paramItem;

                // Clears shadow hue and saturation to 0 under the same rules as the highlight
                // double-click, using indexes 0 and 1.
                if (mSelectedIndex == MODE_SHADOW
                        && (shadowHue.defaultValue != shadowHue.value ||
                        shadowSat.defaultValue != shadowSat.value)) {

                    ModeClearUndoOperation op = new ModeClearUndoOperation(mUndoOwner);
                    op.setParam(mSelectedIndex, shadowHue.value, shadowSat.value);
                    mUndoMgr.addUndoable(null, op);
                    mEffectAdjustListener.onUndoStatusChanged();

                    mEffectAdjustListener.onGroupChangeBegin();
                    mEffectAdjustListener.onSeekStopped(mItemKeys[0], 0, 1);
                    mEffectAdjustListener.onSeekStopped(mItemKeys[1], 0, 1);
                    mEffectAdjustListener.onGroupChangeEnd();

                    mShadowView.setColor(getBitmapColor(0, 0));
                    mShadowHueValueBar.setOnSeekChangeListener(null);
                    mShadowHueValueBar.setValue(0);
                    mShadowHueValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[0], mShadowHueValueView));
                    mShadowHueValueView.setText(0 + "°");
                    mShadowSatValueBar.setOnSeekChangeListener(null);
                    mShadowSatValueBar.setValue(0);
                    mShadowSatValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[1], mShadowSatValueView));
                    mShadowSatValueView.setText(String.valueOf(0));

                    checkLineView(items);
                    changeResetView(items);

                } else if (mSelectedIndex != MODE_SHADOW) {
                    int oldMode = mSelectedIndex;
                    onShadowClick();

                    ModeUndoOperation op = new ModeUndoOperation(mUndoOwner);
                    op.setParam(oldMode, MODE_SHADOW);
                    mUndoMgr.addUndoable(null, op);
                    mEffectAdjustListener.onUndoStatusChanged();
                }
            }
        });
    }

    /**
     * Must be called before any user interaction: the tab handlers, the slider listeners and
     * onReset all use mUndoMgr, mUndoOwner and mUndoListener.
     */
    public void setUndoManager(UndoManager undoMgr) {
        mUndoMgr = undoMgr;
        mUndoListener = new UndoListener(this);
        // The owner is keyed "splitTone" with this view as its data, which is what getOwnerData
        // returns inside the mode operations.
        mUndoOwner = mUndoMgr.getOwner("splitTone", this);
    }



    /**
     * A null listener is allowed; changeResetView checks for it.
     */
    public void setOnResetCheckListener(BeautyController.OnResetCheckListener listener) {
        mOnOkListener = listener;
    }

    /**
     * Each label or value text resets only its own slider through setUndoValue(0); views not
     * listed here fall through with no effect.
     */
    @Override
    public void onClick(View v) {
        if (v == mHighHueLabelView || v == mHighHueValueView) {
            mHighHueValueBar.setUndoValue(0);
        } else if (v == mHighSatLabelView || v == mHighSatValueView) {
            mHighSatValueBar.setUndoValue(0);
        } else if (v == mBalanceLabelView || v == mBalanceView) {
            mBalanceBar.setUndoValue(0);
        } else if (v == mShadowHueLabelView || v == mShadowHueValueView) {
            mShadowHueValueBar.setUndoValue(0);
        } else if (v == mShadowSatLabelView || v == mShadowSatValueView) {
            mShadowSatValueBar.setUndoValue(0);
        }
    }

    /**
     * Used by ModeUndoOperation to restore a tab without pushing a new undo entry. The index is
     * cleared first, so a mode outside the three constants leaves it at -1 with no panel change.
     */
    private void enterMode(int mode) {
        mSelectedIndex = -1;
        if (mode == MODE_HIGHLIGHT) {
            onHighClick();
        } else if (mode == MODE_BALANCE) {
            onBalClick();
        } else if (mode == MODE_SHADOW) {
            onShadowClick();
        }
    }

    /**
     * Writes hue h and saturation s into the tab at index as one grouped change, then updates its
     * swatch, sliders and texts. Undo passes the saved values, redo passes 0 and 0; index
     * MODE_BALANCE changes no values and only refreshes markers and reset state.
     */
    private void undoClearMode(int index, float h, float s) {
        if (index == MODE_HIGHLIGHT) {
            mEffectAdjustListener.onGroupChangeBegin();
            // Index 2 and 3 are the highlight hue and saturation keys.
            mEffectAdjustListener.onSeekStopped(mItemKeys[2], h, 1);
            mEffectAdjustListener.onSeekStopped(mItemKeys[3], s, 1);
            mEffectAdjustListener.onGroupChangeEnd();

            mHighlightView.setColor(getBitmapColor(h, s));

            mHighHueValueBar.setOnSeekChangeListener(null);
            mHighHueValueBar.setValue(h);
            mHighHueValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[2], mHighHueValueView));
            mHighHueValueView.setText(String.valueOf(Math.round(h)) + "°");

            mHighSatValueBar.setOnSeekChangeListener(null);
            mHighSatValueBar.setValue(s);
            mHighSatValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[3], mHighSatValueView));
            mHighSatValueView.setText(String.valueOf(Math.round(s)));

        } else if (index == MODE_SHADOW) {
            mEffectAdjustListener.onGroupChangeBegin();
            mEffectAdjustListener.onSeekStopped(mItemKeys[0], h, 1);
            mEffectAdjustListener.onSeekStopped(mItemKeys[1], s, 1);
            mEffectAdjustListener.onGroupChangeEnd();

            mShadowView.setColor(getBitmapColor(h, s));

            mShadowHueValueBar.setOnSeekChangeListener(null);
            mShadowHueValueBar.setValue(h);
            mShadowHueValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[0], mShadowHueValueView));
            mShadowHueValueView.setText(String.valueOf(Math.round(h)) + "°");

            mShadowSatValueBar.setOnSeekChangeListener(null);
            mShadowSatValueBar.setValue(s);
            mShadowSatValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[1], mShadowSatValueView));
            mShadowSatValueView.setText(String.valueOf(Math.round(s)));
        }

        // The no-argument versions re-read the presenter, so markers and reset state reflect the
        // values just written.
        checkLineView();
        changeResetView();
    }

    /**
     * Only switches tab and refreshes markers; recording the undo entry is left to the caller,
     * which lets enterMode reuse it during undo and redo.
     */
    private void onHighClick() {
        mSelectedIndex = MODE_HIGHLIGHT;
        changeButton();
        checkLineView();
    }

    private void onBalClick() {
        mSelectedIndex = MODE_BALANCE;
        changeButton();
        checkLineView();
    }

    private void onShadowClick() {
        mSelectedIndex = MODE_SHADOW;
        changeButton();
        checkLineView();
    }

    /**
     * Sets the selected icon on the current tab and normal icons on the others, and shows only the
     * matching panel. Any other index, such as -1, changes nothing.
     */
    private void changeButton() {
        switch (mSelectedIndex) {
            case MODE_SHADOW:
                changeButton(mShaView, SELECTED[0]);
                changeButton(mBalView, NORMAL[1]);
                changeButton(mHighView, NORMAL[2]);
                mShadowLayout.setVisibility(View.VISIBLE);
                mBalanceLayout.setVisibility(View.GONE);
                mHighLayout.setVisibility(View.GONE);
                break;
            case MODE_BALANCE:
                changeButton(mShaView, NORMAL[0]);
                changeButton(mBalView, SELECTED[1]);
                changeButton(mHighView, NORMAL[2]);
                mShadowLayout.setVisibility(View.GONE);
                mBalanceLayout.setVisibility(View.VISIBLE);
                mHighLayout.setVisibility(View.GONE);
                break;
            case MODE_HIGHLIGHT:
                changeButton(mShaView, NORMAL[0]);
                changeButton(mBalView, NORMAL[1]);
                changeButton(mHighView, SELECTED[2]);
                mShadowLayout.setVisibility(View.GONE);
                mBalanceLayout.setVisibility(View.GONE);
                mHighLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * restore return true or false
     */
    public boolean onReset() {
        // Returns false with no side effects when all five values already equal their defaults.
        if (hasChanged()) {
            // The reset operation is built from the current values before anything changes, so
            // undo can put them back.
            UndoOperation<?> op = getResetUndoOperation();
            mUndoMgr.addUndoable(null, op);
            mEffectAdjustListener.onUndoStatusChanged();

            // All five items are set to 0 as one grouped change.
            mEffectAdjustListener.onGroupChangeBegin();
            mEffectAdjustListener.onSeekStopped(mItemKeys[0], 0, 1);
            mEffectAdjustListener.onSeekStopped(mItemKeys[1], 0, 1);
            mEffectAdjustListener.onSeekStopped(mItemKeys[2], 0, 1);
            mEffectAdjustListener.onSeekStopped(mItemKeys[3], 0, 1);
            mEffectAdjustListener.onSeekStopped(mItemKeys[4], 0, 1);
            mEffectAdjustListener.onGroupChangeEnd();

            mHighlightView.setColor(getBitmapColor(0, 0));
            mShadowView.setColor(getBitmapColor(0, 0));

            mHighHueValueBar.setOnSeekChangeListener(null);
            mHighHueValueBar.setValue(0);
            mHighHueValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[2], mHighHueValueView));
            mHighHueValueView.setText(String.valueOf(0) + "°");
            mHighSatValueBar.setOnSeekChangeListener(null);
            mHighSatValueBar.setValue(0);
            mHighSatValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[3], mHighSatValueView));
            mHighSatValueView.setText(String.valueOf(0));

            mBalanceBar.setOnSeekChangeListener(null);
            mBalanceBar.setValue(0);
            mBalanceBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[4], mBalanceView));
            mBalanceView.setText(String.valueOf(0));

            mShadowHueValueBar.setOnSeekChangeListener(null);
            mShadowHueValueBar.setValue(0);
            mShadowHueValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[0], mShadowHueValueView));
            mShadowHueValueView.setText(String.valueOf(0) + "°");
            mShadowSatValueBar.setOnSeekChangeListener(null);
            mShadowSatValueBar.setValue(0);
            mShadowSatValueBar.setOnSeekChangeListener(new MySeekBarListener(mItemKeys[1], mShadowSatValueView));
            mShadowSatValueView.setText(String.valueOf(0));

            // Items are re-read after the reset, so the markers hide and the reset callback
            // reports false if the presenter now holds default values.
            AdjustItem[] items = getAllAdjustItems();
            checkLineView(items);
            changeResetView(items);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true as soon as any of the five values differs from its default, checking highlight,
     * then balance, then shadow.
     */
    private boolean hasChanged() {
        AdjustItem[] items = getAllAdjustItems();
        ParamFloatItem highlightHue = (ParamFloatItem) items[2].paramItem;
        ParamFloatItem highlightSat = (ParamFloatItem) items[3].paramItem;
        if (highlightHue.value != highlightHue.defaultValue || highlightSat.value != highlightSat.defaultValue) {
            return true;
        }
        ParamFloatItem balanceItem = (ParamFloatItem) items[4].paramItem;
        if (balanceItem.value != balanceItem.defaultValue) {
            return true;
        }
        ParamFloatItem shadowHue = (ParamFloatItem) items[0].paramItem;
        ParamFloatItem shadowSat = (ParamFloatItem) items[1].paramItem;
        if (shadowHue.value != shadowHue.defaultValue || shadowSat.value != shadowSat.defaultValue) {
            return true;
        }
        return false;
    }

    /**
     * Maps hue x (0–360) to a column of the 320-wide bitmap and saturation y (0–100) to a row
     * counted from the bottom, then reads that pixel.
     */
    private int getBitmapColor(float x, float y) {
        Bitmap bitmap = getGradual();
        // Hue 180 gives column 160; saturation 100 gives row 0 (top) and saturation 0 gives row
        // 100, which the clamp below turns into 99.
        int bX = (int) (x / 360.0f * 320.0f);
        int bY = (int) ((1.0f - y / 100.0f) * 100);

        if (bX < 0) {
            bX = 0;
        }
        // Clamping keeps getPixel inside the bitmap: hue 360 gives column 320, clamped to 319, and
        // negative values go to 0.
        if (bX >= 320) {
            bX = 319;
        }
        if (bY < 0) {
            bY = 0;
        }
        if (bY >= 100) {
            bY = 99;
        }

        return bitmap.getPixel(bX, bY);
    }

    /**
     * Builds the 320×100 lookup bitmap once; later calls return the cached one.
     */
    private Bitmap getGradual() {
        if (mColorBitmap == null) {
            int bitmapWidth = 320;
            int bitmapHeight = 100;

            Paint leftPaint = new Paint();
            leftPaint.setStrokeWidth(1);

            // RGB_565 stores 16-bit colors, so the sampled swatch colors carry reduced precision.
            mColorBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(mColorBitmap);

            // First and last colors are the same, so the horizontal strip ends where it began.
            int[] leftColors = new int[]{0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
            // The hue gradient runs left to right across the full width at mid-height, giving a
            // color that depends only on the column.
            Shader leftShader = new LinearGradient(0, 50, bitmapWidth, 50, leftColors, null, Shader.TileMode.REPEAT);
            // This gradient runs from the bottom edge to the top, giving a value that depends only
            // on the row.
            LinearGradient shadowShader = new LinearGradient((bitmapWidth / 2), bitmapHeight, (bitmapWidth / 2), 0, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
            // SCREEN blending combines the two shaders, so each pixel depends on both its column
            // (hue) and its row (saturation).
            ComposeShader shader = new ComposeShader(leftShader, shadowShader, PorterDuff.Mode.SCREEN);
            leftPaint.setShader(shader);

            // One rectangle covering the whole bitmap paints every pixel with the combined shader.
            canvas.drawRect(0, 0, bitmapWidth, bitmapHeight, leftPaint);
        }

        return mColorBitmap;
    }

    /**
     * Called from undo and redo callbacks; it reads the items through getSplitToneAdjustItems,
     * which must use the same index order as mItemKeys.
     */
    private void updateUI() {
        // 更新UI
        AdjustItem[] items = mPresenter.getSplitToneAdjustItems();
        // Sliders are set through setValueFromModel, unlike the listener-detach pattern used
        // elsewhere.
        updateSeekbarAndTextViewValue(items);
        checkLineView(items);
        changeResetView(items);
        changeColor(items);
    }

    /**
     * Convenience overload that re-reads the presenter first.
     */
    private void changeResetView() {
        AdjustItem[] items = getAllAdjustItems();
        changeResetView(items);
    }

    /**
     * Reports false only when all five values equal their defaults, true otherwise; nothing is
     * reported when no listener is set.
     */
    private void changeResetView(AdjustItem[] items) {
        ParamFloatItem balanceItem = (ParamFloatItem) items[4].paramItem;
        ParamFloatItem highlightHue = (ParamFloatItem) items[2].paramItem;
        ParamFloatItem highlightSat = (ParamFloatItem) items[3].paramItem;
        ParamFloatItem shadowHue = (ParamFloatItem) items[0].paramItem;
        ParamFloatItem shadowSat = (ParamFloatItem) items[1].paramItem;

        if ((shadowHue.value == shadowHue.defaultValue) &&
                (shadowSat.value == shadowSat.defaultValue) &&
                (highlightHue.value == highlightHue.defaultValue) &&
                (highlightSat.value == highlightSat.defaultValue) &&
                (balanceItem.value == balanceItem.defaultValue)) {
            if (mOnOkListener != null) {
                mOnOkListener.onResetCheck(false);
            }
        } else {
            if (mOnOkListener != null) {
                mOnOkListener.onResetCheck(true);
            }
        }
    }

    /**
     * Both swatches are recolored from the current values, whichever panel is shown.
     */
    private void changeColor(AdjustItem[] items) {
        {
            ParamFloatItem highlightHue = (ParamFloatItem) items[2].paramItem;
            ParamFloatItem highlightSat = (ParamFloatItem) items[3].paramItem;
            mHighlightView.setColor(getBitmapColor(highlightHue.value, highlightSat.value));
        }
        {
            ParamFloatItem shadowHue = (ParamFloatItem) items[0].paramItem;
            ParamFloatItem shadowSat = (ParamFloatItem) items[1].paramItem;
            mShadowView.setColor(getBitmapColor(shadowHue.value, shadowSat.value));
        }
    }

    /**
     * Updates all five texts and sliders regardless of which panel is visible, using the same
     * rounding and degree formatting as init.
     */
    private void updateSeekbarAndTextViewValue(AdjustItem[] items) {
        ParamFloatItem balanceItem = (ParamFloatItem) items[4].paramItem;
        ParamFloatItem highlightHue = (ParamFloatItem) items[2].paramItem;
        ParamFloatItem highlightSat = (ParamFloatItem) items[3].paramItem;
        ParamFloatItem shadowHue = (ParamFloatItem) items[0].paramItem;
        ParamFloatItem shadowSat = (ParamFloatItem) items[1].paramItem;

        mHighHueValueView.setText(String.valueOf(Math.round(highlightHue.value)) + "°");
        mHighHueValueBar.setValueFromModel(highlightHue.value);
        mHighSatValueView.setText(String.valueOf(Math.round(highlightSat.value)));
        mHighSatValueBar.setValueFromModel(highlightSat.value);
        mBalanceView.setText(String.valueOf(Math.round(balanceItem.value)));
        mBalanceBar.setValueFromModel(balanceItem.value);
        mShadowHueValueView.setText(String.valueOf(Math.round(shadowHue.value)) + "°");
        mShadowHueValueBar.setValueFromModel(shadowHue.value);
        mShadowSatValueView.setText(String.valueOf(Math.round(shadowSat.value)));
        mShadowSatValueBar.setValueFromModel(shadowSat.value);
    }

    /**
     * Convenience overload that re-reads the presenter first.
     */
    private void checkLineView() {
        AdjustItem[] items = getAllAdjustItems();
        checkLineView(items);
    }

    /**
     * Shows each tab's marker when any of its values differs from the default. Hue and saturation
     * are checked together for the shadow and highlight tabs.
     */
    private void checkLineView(AdjustItem[] items) {
        ParamFloatItem balanceItem = (ParamFloatItem) items[4].paramItem;
        ParamFloatItem highlightHue = (ParamFloatItem) items[2].paramItem;
        ParamFloatItem highlightSat = (ParamFloatItem) items[3].paramItem;
        ParamFloatItem shadowHue = (ParamFloatItem) items[0].paramItem;
        ParamFloatItem shadowSat = (ParamFloatItem) items[1].paramItem;
        if ((highlightHue.value != highlightHue.defaultValue) ||
                (highlightSat.value != highlightSat.defaultValue)) {
            showLineView(mHighView);
        } else {
            hideLineView(mHighView);
        }

        if (balanceItem.value != balanceItem.defaultValue) {
            showLineView(mBalView);
        } else {
            hideLineView(mBalView);
        }
        if ((shadowHue.value != shadowHue.defaultValue) ||
                (shadowSat.value != shadowSat.defaultValue)) {
            showLineView(mShaView);
        } else {
            hideLineView(mShaView);
        }
    }

    /**
     * Child 1 of each tab layout is the change marker.
     */
    private void hideLineView(RelativeLayout view) {
        view.getChildAt(1).setVisibility(View.GONE);
    }

    private void showLineView(RelativeLayout view) {
        view.getChildAt(1).setVisibility(View.VISIBLE);
    }

    /**
     * Child 0 of each tab layout must be an ImageView; the cast fails otherwise.
     */
    private void changeButton(RelativeLayout view, int resource) {
        ImageView child = (ImageView) view.getChildAt(0);
        child.setImageResource(resource);
    }

    /**
     * One instance per slider, bound to one adjust key and one value text. It forwards live values
     * during a drag and records one undo entry per completed drag.
     */
    private class MySeekBarListener implements SeekBar.OnSeekChangeListener {

        /**
         * Values at drag start, kept so the undo entry can restore them.
         */
        float mPrevActualValue;
        float mPrevDisplayValue;
        private AdjustItemKey mAdjustItemKey;
        private TextView mValueView;

        MySeekBarListener(AdjustItemKey item, TextView textView) {
            mAdjustItemKey = item;
            mValueView = textView;
        }

        /**
         * Captures the starting values that onSeekStopped compares against.
         */
        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {
            mPrevActualValue = currentValue;
            mPrevDisplayValue = currDisplayValue;
        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            // The degree sign is chosen by checking whether this listener's text is one of the two
            // hue texts.
            if (mValueView == mShadowHueValueView || mValueView == mHighHueValueView) {
                mValueView.setText(String.valueOf(Math.round(currentValue)) + "°");
            } else {
                mValueView.setText(String.valueOf(Math.round(currentValue)));
            }
            if (mEffectAdjustListener != null) {
                mEffectAdjustListener.onSeekChanged(mAdjustItemKey, currentValue, currDisplayValue);
            }
            // Items are re-read after the change is forwarded, so markers, reset state and both
            // swatches follow the drag.
            AdjustItem [] mAdjustItem = getAllAdjustItems();
            checkLineView(mAdjustItem);
            changeResetView(mAdjustItem);
            changeColor(mAdjustItem);
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            // The final value is forwarded even when it equals the start value.
            if (mEffectAdjustListener != null) {
                mEffectAdjustListener.onSeekStopped(mAdjustItemKey, currentValue, currDisplayValue);
            }

            // A drag that ends where it started, for example a tap without movement, adds no undo
            // entry.
            if (mPrevActualValue != currentValue) {
                // The operation carries the effect listener, key and before/after values, and
                // reports back through mUndoListener so the panel refreshes on undo and redo.
                FloatAdjustUndoOperation<EditBlurView> op = new FloatAdjustUndoOperation<>(mUndoOwner);
                op.setParam(mEffectAdjustListener, mAdjustItemKey, mPrevActualValue, mPrevDisplayValue, currentValue, currDisplayValue);
                op.setListener(mUndoListener);
                mUndoMgr.addUndoable(null, op);
                mEffectAdjustListener.onUndoStatusChanged();
            }
        }
    }

    /**
     * Builds a new array on each call, with one presenter item per key in mItemKeys order.
     */
    private AdjustItem[] getAllAdjustItems() {
        AdjustItemKey[] keys = mItemKeys;
        AdjustItem[] items = new AdjustItem[keys.length];
        for (int i = 0; i < keys.length; i++) {
            items[i] = mPresenter.getAdjustItemData(keys[i]);
        }
        return items;
    }

    /**
     * For each key, pairs the current param with a clone whose value is set to its default. An
     * item whose clone fails is left out of the list.
     */
    private UndoOperation<?> getResetUndoOperation() {
        AdjustItem[] currItems = getAllAdjustItems();
        List<MultipleAdjustOperation.ParamItemData> list = new ArrayList<>();
        for (int i = 0; i < mItemKeys.length; i++) {
            try {
                ParamFloatItem item = (ParamFloatItem) currItems[i].paramItem.clone();
                item.value = item.defaultValue;
                list.add(new MultipleAdjustOperation.ParamItemData(mItemKeys[i], currItems[i].paramItem, item));
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // Owner, effect listener and mUndoListener let the operation apply and undo all items
        // together and then refresh this view.
        MultipleAdjustOperation<EditSplitToneView> op = new MultipleAdjustOperation<>(mUndoOwner, mEffectAdjustListener);
        op.setParam(list);
        op.setMultipleListener(mUndoListener);
        return op;
    }

    /**
     * False when no manager has been set or the stack is empty.
     */
    @Override
    public boolean canUndo() {
        return mUndoMgr != null && mUndoMgr.countUndos(null) > 0;
    }

    @Override
    public boolean canRedo() {
        return mUndoMgr != null && mUndoMgr.countRedos(null) > 0;
    }

    /**
     * Undoes one step; a call with nothing to undo is ignored.
     */
    @Override
    public void undo() {
        if (canUndo()) {
            mUndoMgr.undo(null, 1);
        }
    }

    /**
     * Redoes one step; a call with nothing to redo is ignored.
     */
    @Override
    public void redo() {
        if (canRedo()) {
            mUndoMgr.redo(null, 1);
        }
    }

    /**
     * Receives change callbacks from the value operations and refreshes the view. It holds only a
     * weak reference, so operations kept by the undo manager do not by themselves keep this view
     * reachable; a collected view is skipped.
     */
    private static class UndoListener implements FloatAdjustUndoOperation.IListener,
            MultipleAdjustOperation.ImultipleListener {
        WeakReference<EditSplitToneView> mViewWptr;

        UndoListener(EditSplitToneView view) {
            mViewWptr = new WeakReference<>(view);
        }

        /**
         * Any single-item change triggers a full refresh rather than updating only the given key.
         */
        @Override
        public void onItemChanged(AdjustItemKey adjustItem, float newValue, float newDisplayValue) {
            EditSplitToneView view = mViewWptr.get();
            if (view != null) {
                view.updateUI();
            }
        }

        @Override
        public void onMultipleItemChanged(List<MultipleAdjustOperation.Data> datas) {
            EditSplitToneView view = mViewWptr.get();
            if (view != null) {
                view.updateUI();
            }
        }
    }

    /**
     * Undo entry for a tab switch. It changes no effect values and moves the selection through
     * enterMode.
     */
    private static class ModeUndoOperation extends UndoOperation<EditSplitToneView> {

        /**
         * The creator is a DummyParcelableCreator and writeToParcel writes nothing, so none of
         * this operation's state goes into a Parcel.
         */
        private static final Parcelable.Creator<ModeUndoOperation> CREATOR
                = new DummyParcelableCreator<>();

        int mOldMode;
        int mNewMode;

        public ModeUndoOperation(UndoOwner owner) {
            super(owner);
        }

        /**
         * Nothing to apply here: the tab has already changed when the operation is pushed.
         */
        @Override
        public void commit() {
        }

        /**
         * Returns to the tab that was selected before the switch.
         */
        @Override
        public void undo() {
            EditSplitToneView data = getOwnerData();
            data.enterMode(mOldMode);
        }

        @Override
        public void redo() {
            EditSplitToneView data = getOwnerData();
            data.enterMode(mNewMode);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Must be called before the operation is pushed; both modes default to 0 (shadow)
         * otherwise.
         */
        public void setParam(int oldMode, int newMode) {
            mOldMode = oldMode;
            mNewMode = newMode;
        }
    }

    /**
     * Undo entry for a double-click clear of the shadow or highlight tab, holding the tab index
     * and its hue and saturation before clearing.
     */
    private static class ModeClearUndoOperation extends UndoOperation<EditSplitToneView> {

        private static final Parcelable.Creator<ModeUndoOperation> CREATOR
                = new DummyParcelableCreator<>();

        /**
         * mOldH holds the hue and mNewS the saturation from before the clear; redo does not use
         * them.
         */
        int mIndex;
        float mOldH;
        float mNewS;

        public ModeClearUndoOperation(UndoOwner owner) {
            super(owner);
        }

        @Override
        public void commit() {
        }

        /**
         * Restores the saved hue and saturation to the cleared tab.
         */
        @Override
        public void undo() {
            EditSplitToneView data = getOwnerData();
            data.undoClearMode(mIndex, mOldH, mNewS);
        }

        /**
         * Clears the tab to hue 0 and saturation 0 again.
         */
        @Override
        public void redo() {
            EditSplitToneView data = getOwnerData();
            data.undoClearMode(mIndex, 0, 0);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * index chooses the tab; h and s are the values to restore on undo.
         */
        public void setParam(int index, float h, float s) {
            mIndex = index;
            mOldH = h;
            mNewS = s;
        }
    }
}
