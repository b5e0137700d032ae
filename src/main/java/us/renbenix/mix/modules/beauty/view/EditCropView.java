/*
 * Builds a bottom panel for photo cropping and perspective distortion. A mode menu switches
 * between a level seek bar, a ratio frame menu, one-tap rotate and mirror actions, and four
 * distortion modes, and the level and distortion modes all share one SeekBar and title row. User
 * gestures flow from the menus and the bar into the enter*Mode methods and the listener callbacks,
 * and from there out to the registered crop, seek bar, item and distortion listeners, which apply
 * the edit. Rotations, mirrors, mode switches and finished distortion drags are pushed onto a
 * shared UndoManager, and its operations call back into this view to reverse or replay them.
 * Callers must run init() first, then setUndoManager, setDistortionValues and setResetView before
 * the matching features are used. mSelectDistortIndex and mBitmapOrientation are the state that
 * nearly every path reads and writes.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.ui.widget.SeekBar;

import java.util.ArrayList;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.type.Distortion;
import us.renbenix.mix.modules.beauty.PgCropState;
import us.renbenix.mix.modules.beauty.undo.CropSeekbarUndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoManager;
import us.renbenix.mix.modules.beauty.undo.UndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoOwner;
import us.renbenix.mix.modules.settings.login.view.AnimationAdapter;
import us.renbenix.mix.toolkit.utils.MathUtils;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;

/**
 * Acts as its own OnClickListener only for the title icon. The menus and the seek bar report
 * through inner listener objects instead.
 */
public class EditCropView extends RelativeLayout implements View.OnClickListener {
    /**
     * Orientation values are also the remainder of a stored frame index divided by 2 in updateUI,
     * so they must stay 0 and 1.
     */
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    /**
     * The level bar runs from -45 to 45 in steps of 0.1, with 0 as the default. init and
     * enterLevelAdjustMode both apply this range, and the distortion modes replace it with -100 to
     * 100 in steps of 1.
     */
    private static final int SEEK_BAR_START = -45;
    private static final int SEEK_BAR_END = 45;
    private static final int SEEK_BAR_DEFAULT = 0;
    private static final float SEEK_BAR_STEP = 0.1f;

    /**
     * Labels, icons and pressed icons are read together by index in initModeMenu. That index is
     * the MENU_POS_* position, so all three arrays need the same length and order.
     */
    private static int[] mModeLabels = {
            R.string.edit_crop_level,
            R.string.edit_crop_ratio,
            R.string.edit_crop_rotate90,
            R.string.edit_crop_flip,
            R.string.edit_distortion_vertical,
            R.string.edit_distortion_horizontal,
            R.string.edit_distortion_traction,
            R.string.edit_distortion,
    };
    private static int[] sModeIcons = {
            R.drawable.edit_crop_level,
            R.drawable.edit_crop_ratio,
            R.drawable.composite_sdk_crop_overturn,
            R.drawable.composite_sdk_crop_mirror,
            R.drawable.edit_distortion_up,
            R.drawable.edit_distortion_left,
            R.drawable.edit_distortion_mirror_up,
            R.drawable.edit_distortion_90,
    };
    /**
     * The rotate and flip entries hold -1 in place of a pressed drawable. Those two items never
     * change mSelectDistortIndex, because onModeMenuClicked handles them as one-shot actions.
     */
    private static int[] sModeSelectedIcons = {
            R.drawable.edit_crop_level_press,
            R.drawable.edit_crop_ratio_press,
            -1,
            -1,
            R.drawable.edit_distortion_up_press,
            R.drawable.edit_distortion_left_press,
            R.drawable.edit_distortion_mirror_up_press,
            R.drawable.edit_distortion_90_press,
    };

    /**
     * Frame icons for a landscape image. Entry i pairs with entry i of the vertical arrays,
     * because initFrame and updateFrameMenu swap whole arrays while keeping the selected index.
     * The first two entries are the same drawables in both orientations.
     */
    private static int[] sFrameIconH = {
            R.drawable.composite_sdk_crop_frame_free,
            R.drawable.composite_sdk_crop_frame_11,
            R.drawable.composite_sdk_crop_frame_43,
            R.drawable.composite_sdk_crop_frame_32,
            R.drawable.composite_sdk_crop_frame_169,
            R.drawable.composite_sdk_crop_frame_75,
            R.drawable.composite_sdk_crop_frame_54};
    private static int[] sFrameIconV = {
            R.drawable.composite_sdk_crop_frame_free,
            R.drawable.composite_sdk_crop_frame_11,
            R.drawable.composite_sdk_crop_frame_34,
            R.drawable.composite_sdk_crop_frame_23,
            R.drawable.composite_sdk_crop_frame_916,
            R.drawable.composite_sdk_crop_frame_57,
            R.drawable.composite_sdk_crop_frame_45};

    /**
     * Pressed versions of the frame icons, indexed the same way. All four frame arrays need the
     * same seven entries, since every loop over them is bounded by sFrameIconV.length.
     */
    private static int[] sFrameSelectIconH = {
            R.drawable.crop_frame_free_press,
            R.drawable.crop_frame_11_press,
            R.drawable.crop_frame_43_press,
            R.drawable.crop_frame_32_press,
            R.drawable.crop_frame_169_press,
            R.drawable.crop_frame_75_press,
            R.drawable.crop_frame_54_press};
    private static int[] sFrameSelectIconV = {
            R.drawable.crop_frame_free_press,
            R.drawable.crop_frame_11_press,
            R.drawable.crop_frame_34_press,
            R.drawable.crop_frame_23_press,
            R.drawable.crop_frame_916_press,
            R.drawable.crop_frame_57_press,
            R.drawable.crop_frame_45_press};

    /**
     * Mode ids kept in mSelectDistortIndex. The two crop modes are negative so they cannot clash
     * with distortion ids 0 to 3, which double as indexes into mDistortionList.
     */
    public static final int CROP_RATIO = -1;
    public static final int CROP_LEVEL = -2;
    public static final int DISTORTION_TRACTION = 0;
    public static final int DISTORTION_LEFT = 1;
    public static final int DISTORTION_UP = 2;
    public static final int DISTORTION_CLAIRVOYANCE = 3;

    /**
     * Positions of the items in the mode menu, in the same order as the label and icon arrays.
     * getMenuPosByMode maps mode ids onto these.
     */
    private static final int MENU_POS_CROP_LEVEL = 0;
    private static final int MENU_POS_CROP_RATIO = 1;
    private static final int MENU_POS_CROP_ROTATE90 = 2;
    private static final int MENU_POS_CROP_MIRRORH = 3;
    private static final int MENU_POS_DIST_UP = 4;
    private static final int MENU_POS_DIST_LEFT = 5;
    private static final int MENU_POS_DIST_TRACTION = 6;
    private static final int MENU_POS_DIST_CLAIRVOYANCE = 7;

    private Context mContext;
    private CropFrameMenuView mFrameMenu;
    private FrameMenuView mModeMenu;
    private ImageView mTitleView;
    private TextView mValueView;
    private View mTitle;
    private View mRootView;

    private OnCropOkListener mOnCropListener;
    private OnCropSeekBarListener mOnSeekBarListener;
    private OnCropItemClickListener mItemListener;
    private SeekBar mSeekBar;
    /**
     * False while locked, which makes dispatchTouchEvent swallow every touch.
     */
    private boolean mIsEnable = true;
    private boolean mIsMove;
    /**
     * Current frame orientation. It flips on a rotate or on a repeated tap on a ratio frame, and
     * reset() restores mOriginBitmapOrientation, which setBitmapOri records.
     */
    private int mBitmapOrientation = ORIENTATION_HORIZONTAL;
    private int mOriginBitmapOrientation = ORIENTATION_HORIZONTAL;
    private View mResetView;
    /**
     * Raw level bar value in the -45 to 45 range. It is kept apart from the bar because the
     * distortion modes reuse the bar, and enterLevelAdjustMode reloads the bar from this field.
     */
    private float mLevelSeekbarVal = 0;
    /**
     * Active mode id: CROP_RATIO, CROP_LEVEL or one of the DISTORTION_* values. It starts on
     * level, and updateDistortMenu re-enters whichever mode it holds.
     */
    private int mSelectDistortIndex = CROP_LEVEL;

    /**
     * The undo fields stay null until setUndoManager runs. mUndoOwner comes from passing this view
     * to getOwner, and every operation here is built with it.
     */
    private UndoManager mUndoMgr;
    private IUndoStatusListener mUndoStatusListener;
    private UndoOwner mUndoOwner;
    private OnDistortionChangeListener mChangeListener;
    /**
     * Distortion models indexed by the DISTORTION_* ids. The distortion modes read getChangeValues
     * from this list to seed the bar.
     */
    private ArrayList<Distortion> mDistortionList;
    /**
     * Created in init and attached to every distortion undo record, so that restored values reach
     * the bar.
     */
    private MyUndoListener mUndoListener;

    /**
     * Undo record for a 90 degree rotation. It stores no state, because undo and redo both just
     * toggle the orientation again.
     */
    private static class Rotate90UndoOperation extends UndoOperation<EditCropView> {

        private static final Parcelable.Creator<Rotate90UndoOperation> CREATOR
                = new DummyParcelableCreator<Rotate90UndoOperation>();

        public Rotate90UndoOperation(UndoOwner owner) {
            super(owner);
        }

        /**
         * Nothing to do here, because onModeMenuClicked applies the rotation itself right after
         * adding the operation.
         */
        @Override
        public void commit() {

        }

        @Override
        public void undo() {
            // The undo flag reaches the crop listener's onRotate as isRestore. Otherwise undo and
            // redo run the same toggle.
            rotate90(true);
        }

        @Override
        public void redo() {
            rotate90(false);
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {

        }

        /**
         * Forwards the rotation with its undo flag, then toggles mBitmapOrientation and rebuilds
         * the frame icons around the current selection. For example, orientation 0 with item 3
         * selected becomes orientation 1, still on item 3, now with the vertical icons. An
         * orientation other than 0 or 1 is left untouched.
         */
        public void rotate90(boolean undo) {
            EditCropView data = getOwnerData();
            if (data.mOnCropListener != null) {
                data.mOnCropListener.onRotate(undo);
            }
            if (data.mBitmapOrientation == ORIENTATION_HORIZONTAL) {
                data.mBitmapOrientation = ORIENTATION_VERTICAL;
                data.updateFrameMenu(data.getSelectedFrameItem());
            } else if (data.mBitmapOrientation == ORIENTATION_VERTICAL) {
                data.mBitmapOrientation = ORIENTATION_HORIZONTAL;
                data.updateFrameMenu(data.getSelectedFrameItem());
            }
        }
    }

    /**
     * Undo record for a horizontal mirror. Undo and redo both call onMirrorH, so the listener's
     * mirror must reverse itself when it is applied twice.
     */
    private static class MirrorHUndoOperation extends UndoOperation<EditCropView> {

        private static final Parcelable.Creator<MirrorHUndoOperation> CREATOR
                = new DummyParcelableCreator<MirrorHUndoOperation>();

        public MirrorHUndoOperation(UndoOwner owner) {
            super(owner);
        }

        @Override
        public void commit() {

        }

        @Override
        public void undo() {
            mirrorH();
        }

        @Override
        public void redo() {
            mirrorH();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {

        }

        public void mirrorH() {
            EditCropView data = getOwnerData();
            if (data.mOnCropListener != null) {
                data.mOnCropListener.onMirrorH();
            }
        }
    }

    /**
     * Undo record for a mode switch, holding the mode ids from before and after the switch.
     */
    private static class AdjustModeUndoOperation extends UndoOperation<EditCropView> {

        private static final Parcelable.Creator<AdjustModeUndoOperation> CREATOR
                = new DummyParcelableCreator<AdjustModeUndoOperation>();

        int mOldMode;
        int mNewMode;

        public AdjustModeUndoOperation(UndoOwner owner) {
            super(owner);
        }

        @Override
        public void commit() {

        }

        @Override
        public void undo() {
            // Selects the earlier mode's menu item. If the menu reports this selection with
            // fromModel set, onModeMenuClicked re-enters the mode without pushing another record.
            EditCropView data = getOwnerData();
            data.selectModeWithoutUndo(mOldMode);
        }

        @Override
        public void redo() {
            EditCropView data = getOwnerData();
            data.selectModeWithoutUndo(mNewMode);
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {

        }

        /**
         * Called right after construction in onModeMenuClicked, with the mode ids from before and
         * after the click.
         */
        public void setParam(int oldMode, int newMode) {
            mOldMode = oldMode;
            mNewMode = newMode;
        }
    }

    /**
     * Level bar listener. While a drag runs it disables both menus and the title icon so the mode
     * cannot change mid-drag, and it enables them again when the drag stops.
     */
    private SeekBar.OnSeekChangeListener mLevelChangeListener = new SeekBar.OnSeekChangeListener() {
        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {
            if (mOnSeekBarListener != null) {
                mOnSeekBarListener.onChangeStart();
            }
        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            if (mOnSeekBarListener != null) {
                // The seek bar listener gets degrees from MathUtils, while mLevelSeekbarVal and
                // the label keep the raw bar value. For example, a raw 12.6 shows as 13.
                mOnSeekBarListener.onChange(MathUtils.convertCropSeekbarVal2Degree(currentValue));
            }
            mLevelSeekbarVal = currentValue;
            mValueView.setText(String.valueOf(Math.round(currentValue)));
            mFrameMenu.setEnabled(false);
            mModeMenu.setEnabled(false);
            mTitleView.setEnabled(false);
            // The title icon is drawn selected whenever the level is away from zero.
            mTitleView.setSelected(!MathUtils.isZero(mLevelSeekbarVal));
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            if (mOnSeekBarListener != null) {
                mOnSeekBarListener.onChangeStop();
            }
            mFrameMenu.setEnabled(true);
            mModeMenu.setEnabled(true);
            mTitleView.setEnabled(true);
        }
    };
    /**
     * Runs when the bar reports a return to its default. It updates only the seek bar listener and
     * the title state, not mLevelSeekbarVal.
     */
    private SeekBar.OnSeekDefaultListener mSeekBarDefaultListener = new SeekBar.OnSeekDefaultListener() {

        @Override
        public void onSeekDefaulted(float currentValue) {
            if (mOnSeekBarListener != null) {
                mOnSeekBarListener.onDefaultChange(MathUtils.convertCropSeekbarVal2Degree(currentValue));
            }
            mTitleView.setSelected(!MathUtils.isZero(currentValue));
        }
    };

    /**
     * Applies a value restored by a CropSeekbarUndoOperation. It moves the bar, forwards the value
     * under the given distortion index, and then refreshes the title, the label and the undo
     * status.
     */
    class MyUndoListener implements CropSeekbarUndoOperation.IListener {

        @Override
        public void onItemChanged(int adjustIndex, float newValue, float newDisplayValue) {
            mSeekBar.setValueFromModel(newValue);
            if (mChangeListener != null) {
                mChangeListener.onSeekChanged(adjustIndex, newValue, newDisplayValue);
            }
            mTitleView.setSelected(!MathUtils.isZero(newValue));
            mValueView.setText(String.valueOf(Math.round(newValue)));
            // Relies on setUndoManager having supplied the status listener.
            mUndoStatusListener.onUndoStatusChanged();
        }
    }

    /**
     * A fresh instance is made each time a distortion mode is entered. It remembers the value at
     * the start of a drag, so that a finished drag can be undone.
     */
    private class MyDistortChangeListener implements SeekBar.OnSeekChangeListener {
        private float mPrevValue;
        private float mPrevDisplayValue;
        private int mDistortIndex;

        public MyDistortChangeListener(int distortIndex) {
            mDistortIndex = distortIndex;
        }

        /**
         * Saves the starting pair and blocks the mode menu until the drag stops.
         */
        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {
            mPrevValue = currentValue;
            mPrevDisplayValue = currDisplayValue;
            mModeMenu.setEnabled(false);
        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            if (mChangeListener != null) {
                mChangeListener.onSeekChanged(mDistortIndex, currentValue, currDisplayValue);
            }
            mValueView.setText(String.valueOf(Math.round(currDisplayValue)));
            mTitleView.setSelected(!MathUtils.isZero(currentValue));
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            // A drag that ends where it began pushes no undo record. Otherwise the record holds
            // both the old and the new value pairs, for example 0 and 40 under index
            // DISTORTION_LEFT.
            if (!MathUtils.equals(currentValue, mPrevValue)) {
                CropSeekbarUndoOperation<EditBlurView> op = new CropSeekbarUndoOperation<EditBlurView>(mUndoOwner);
                op.setParam(mDistortIndex, mPrevValue, mPrevDisplayValue, currentValue, currDisplayValue);
                op.setListener(mUndoListener);
                mUndoMgr.addUndoable(null, op);
                mUndoStatusListener.onUndoStatusChanged();
            }
            // The stop callback fires whether or not an undo record was added.
            if (mChangeListener != null) {
                mChangeListener.onSeekStopped(mDistortIndex, currentValue, currDisplayValue);
            }
            mValueView.setText(String.valueOf(Math.round(currDisplayValue)));
            mModeMenu.setEnabled(true);
        }
    }

    /**
     * The constructors only set up the base layout. init() must run before any other method,
     * because it inflates the children that every view field points at.
     */
    public EditCropView(Context context) {
        this(context, null);
    }

    public EditCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void init() {
        // Removing the existing children first lets init run again without stacking a second copy
        // of the layout.
        this.removeAllViews();
        mRootView = null;
        mRootView = View.inflate(getContext(), R.layout.composite_sdk_photo_crop, null);
        this.addView(mRootView);
        mContext = getContext();
        mFrameMenu = (CropFrameMenuView) mRootView.findViewById(R.id.crop_frame_layout);
        mModeMenu = (FrameMenuView) mRootView.findViewById(R.id.crop_mode_menu_layout);
        mTitle = mRootView.findViewById(R.id.adjust_layout);
        mTitleView = (ImageView) mRootView.findViewById(R.id.edit_adjust_title_icon);
        mTitleView.setOnClickListener(this);

        mSeekBar = (SeekBar) mRootView.findViewById(R.id.adjust_seek_bar);
        // The bar starts in the level range at zero, matching the CROP_LEVEL default of
        // mSelectDistortIndex.
        mSeekBar.setSeekLength(SEEK_BAR_START, SEEK_BAR_END, SEEK_BAR_DEFAULT, SEEK_BAR_STEP);
        mSeekBar.setValue(0);
        mSeekBar.setOnSeekChangeListener(mLevelChangeListener);
        mSeekBar.setOnDefaultListener(mSeekBarDefaultListener);
        mSeekBar.setSingleTapSupport(false);

        mValueView = (TextView) mRootView.findViewById(R.id.edit_adjust_value);

        // initModeMenu reads resources through mContext, which is set just above.
        initModeMenu();
        initFrame();

        mUndoListener = new MyUndoListener();
    }

    /**
     * Must be called before any mode menu click or distortion drag, because those paths reach
     * mUndoMgr, mUndoOwner and the status listener without null checks.
     */
    public void setUndoManager(UndoManager undoMgr, IUndoStatusListener listener) {
        mUndoMgr = undoMgr;
        mUndoOwner = mUndoMgr.getOwner("EditCropView", this);
        mUndoStatusListener = listener;
    }

    /**
     * Fills the mode menu with one CropModeFrameItem for each entry of sModeIcons, using a screen
     * count of 5, and routes clicks to onModeMenuClicked.
     */
    private void initModeMenu() {
        mModeMenu.setScreenCount(5);
        mModeMenu.removeAllViews();
        ViewGroup rootView = (ViewGroup) findViewById(R.id.crop_mode_menu_root);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ColorStateList normalTextColor = mContext.getResources().getColorStateList(R.color.edit_text_selector);
        int selectedTextColor = mContext.getResources().getColor(R.color.app_theme_color_press);

        for (int i = 0; i < sModeIcons.length; i++) {
            CropModeFrameItem item = (CropModeFrameItem) inflater.inflate(R.layout.crop_mode_item_layout, rootView, false);
            item.setImageResources(sModeIcons[i], sModeSelectedIcons[i]);
            item.setLabelResources(mModeLabels[i], normalTextColor, selectedTextColor);
            mModeMenu.addView(item);
        }
        mModeMenu.setOnItemClickListener(new FrameMenuView.OnItemClickListener() {
            @Override
            public void onItemClickBegin(boolean fromModel) {

            }

            @Override
            public void onItemClick(View view, int lastPosition, final int position, boolean fromModel) {
                onModeMenuClicked(lastPosition, position, fromModel);
            }

            @Override
            public void onItemClickEnd(boolean fromModel) {

            }
        });
        // Highlights the level entry through setSelectItemNoClick, in line with the initial
        // CROP_LEVEL mode.
        mModeMenu.setSelectItemNoClick(0);
    }

    /**
     * Turns a mode menu tap into its action. Rotate and mirror push their own undo record and
     * leave the mode id alone. Every other position enters a mode, and if the mode id changed, a
     * mode switch record is pushed unless fromModel is set. Returns true on every path.
     */
    private boolean onModeMenuClicked(int lastPos, int pos, boolean fromModel) {
        boolean registerUndo = !fromModel;
        int oldMode = mSelectDistortIndex;
        if (pos == MENU_POS_CROP_RATIO) {
            enterRatioAdjustMode(false);
        } else if (pos == MENU_POS_CROP_LEVEL) {
            enterLevelAdjustMode(false);
        } else if (pos == MENU_POS_CROP_ROTATE90) {
            // The record is added and the status listener told before the rotation actually runs.
            Rotate90UndoOperation op = new Rotate90UndoOperation(mUndoOwner);
            mUndoMgr.addUndoable(null, op);
            mUndoStatusListener.onUndoStatusChanged();
            op.rotate90(false);
        } else if (pos == MENU_POS_CROP_MIRRORH) {
            MirrorHUndoOperation op = new MirrorHUndoOperation(mUndoOwner);
            mUndoMgr.addUndoable(null, op);
            mUndoStatusListener.onUndoStatusChanged();
            op.mirrorH();
        } else if (pos == MENU_POS_DIST_TRACTION) {
            enterDistortTractionMode(false);
        } else if (pos == MENU_POS_DIST_LEFT) {
            enterDistortLeftMode(false);
        } else if (pos == MENU_POS_DIST_UP) {
            enterDistortUpMode(false);
        } else if (pos == MENU_POS_DIST_CLAIRVOYANCE) {
            enterDistortBarrelMode(false);
        }
        if (mSelectDistortIndex != oldMode) {
            if (registerUndo) {
                AdjustModeUndoOperation op = new AdjustModeUndoOperation(mUndoOwner);
                op.setParam(oldMode, mSelectDistortIndex);
                mUndoMgr.addUndoable(null, op);
            }
            // The status listener hears of every mode change, including model-driven ones that add
            // no record.
            mUndoStatusListener.onUndoStatusChanged();
        }
        return true;
    }

    /**
     * Loads the frame icons for the current orientation and hooks up frame clicks. The item
     * listener's begin and end callbacks are passed straight through.
     */
    private void initFrame() {
        mFrameMenu.setScreenCount(5);
        if (mBitmapOrientation == ORIENTATION_HORIZONTAL) {
            for (int i = 0; i < sFrameIconV.length; i++) {
                mFrameMenu.addViewForSource(sFrameIconH[i], sFrameSelectIconH[i]);
            }
        } else {
            for (int i = 0; i < sFrameIconV.length; i++) {
                mFrameMenu.addViewForSource(sFrameIconV[i], sFrameSelectIconV[i]);
            }
        }
        mFrameMenu.setOnItemClickListener(new CropFrameMenuView.OnItemClickListener() {
            @Override
            public void onItemClickBegin(boolean fromModel) {
                if (mItemListener != null) {
                    mItemListener.onItemClickBegin(fromModel);
                }
            }

            @Override
            public boolean onItemClick(int lastPosition, int position, boolean fromModel) {
                // Tapping the already selected free or 1:1 frame again is ignored
                if (lastPosition == position && (position == 1 || position == 0)) {
                    return false;
                }
                return onFrameMenuClicked(lastPosition, position, fromModel);
            }

            @Override
            public void onItemClickEnd(boolean fromModel) {
                if (mItemListener != null) {
                    mItemListener.onItemClickEnd(fromModel);
                }
            }
        });
    }

    /**
     * Handles a frame selection. A user tap that repeats the current ratio frame (positions 2 to
     * 6) flips mBitmapOrientation and reloads the icons, so with a horizontal image a second tap
     * on position 2 reports isH false. The item listener then gets the position and orientation,
     * and a user tap also enables the reset view. Returns true.
     */
    private boolean onFrameMenuClicked(int lastPosition, int position, boolean fromModel) {
        boolean isH = mBitmapOrientation == ORIENTATION_HORIZONTAL;

        // Tapping the selected ratio frame again swaps its orientation
        if (!fromModel && position != 1 && position != 0) {
            if (lastPosition == position) {
                if (mBitmapOrientation == ORIENTATION_HORIZONTAL) {
                    isH = false;
                    mBitmapOrientation = ORIENTATION_VERTICAL;
                    updateFrameMenu(position);
                } else if (mBitmapOrientation == ORIENTATION_VERTICAL) {
                    isH = true;
                    mBitmapOrientation = ORIENTATION_HORIZONTAL;
                    updateFrameMenu(position);
                }
            }
        }

        if (mItemListener != null) {
            mItemListener.onItemClick(position, isH);
        }
        if (!fromModel) {
            enableResetView(true);
        }
        return true;
    }

    /**
     * Clears the frame menu and refills all seven items from the arrays of the current
     * orientation, marking position as the selected one.
     */
    private void updateFrameMenu(int position) {
        mFrameMenu.clear();

        if (mBitmapOrientation == ORIENTATION_HORIZONTAL) {
            for (int i = 0; i < sFrameIconV.length; i++) {
                mFrameMenu.updateView(i, position, sFrameIconH[i], sFrameSelectIconH[i]);
            }
        } else {
            for (int i = 0; i < sFrameIconV.length; i++) {
                mFrameMenu.updateView(i, position, sFrameIconV[i], sFrameSelectIconV[i]);
            }
        }
    }

    /**
     * Restores the panel from saved preferences. The stored frame index packs the orientation into
     * index % 2 and the menu item into index / 2, so a stored 5 means vertical and item 2. The
     * icons are rebuilt only when the orientation differs. Without saved crop data, the reset view
     * is disabled and item 0 is selected.
     */
    public void updateUI() {
        if (SharedPreferencesUtils.isUpdateCrop(mContext)) {
            mLevelSeekbarVal = SharedPreferencesUtils.getCropRotationSeekBarValue(mContext);
            int frameIndex = SharedPreferencesUtils.getCropSelectFrame(mContext);
            if (mBitmapOrientation != (frameIndex % 2)) {
                mBitmapOrientation = (frameIndex % 2);
                updateFrameMenu(frameIndex / 2);
            }
            mFrameMenu.setSelectItem(frameIndex / 2);

            if (SharedPreferencesUtils.getCanResetCrop(mContext)) {
                enableResetView(true);
            } else {
                enableResetView(false);
            }
        } else {
            enableResetView(false);
            mFrameMenu.setSelectItem(0);
        }
        // Re-entering the current mode makes the bar, the title and the mode menu match the
        // restored state.
        updateDistortMenu();
    }

    /**
     * Does the same restore as updateUI(), but from a PgCropState. A null state takes the
     * no-saved-data path.
     */
    public void updateUI(PgCropState state) {
        if (state != null) {
            mLevelSeekbarVal = state.levelSeekbarVal;
            if (mBitmapOrientation != (state.frameSelectedIndex % 2)) {
                mBitmapOrientation = (state.frameSelectedIndex % 2);
                updateFrameMenu(state.frameSelectedIndex / 2);
            }
            mFrameMenu.setSelectItem(state.frameSelectedIndex / 2);

            enableResetView(state.canReset);
        } else {
            enableResetView(false);
            mFrameMenu.setSelectItem(0);
        }
        updateDistortMenu();
    }

    /**
     * Moves the frame menu to the saved item, using the same index / 2 decoding as updateUI, or to
     * item 0 when nothing is saved.
     */
    public void scrollPosition() {
        if (SharedPreferencesUtils.isUpdateCrop(mContext)) {
            mFrameMenu.setSelectItemNoClick(SharedPreferencesUtils.getCropSelectFrame(mContext) / 2);
        } else {
            mFrameMenu.setSelectItemNoClick(0);
        }
    }

    /**
     * Clicks from the view system count as user taps, so they go through the double-tap check.
     */
    @Override
    public void onClick(View v) {
        onClick(v, true);
    }

    /**
     * With registerUndo set, a tap that ToolUtils flags as a fast repeat within 400 ms is dropped,
     * while calls with registerUndo false skip that check. Only the title icon has any effect: it
     * passes 0 to the bar's setUndoValue.
     */
    public void onClick(View v, boolean registerUndo) {
        if (registerUndo && ToolUtils.isFastDoubleClick(400L)) {
            return;
        }
        if (v == mTitleView) {
            mSeekBar.setUndoValue(0);
        }
    }

    /**
     * Swaps the frame menu out for the seek bar row. Every seek bar mode calls this.
     */
    private void showSeekbarLayout() {
        mTitle.setVisibility(VISIBLE);
        mFrameMenu.setVisibility(INVISIBLE);
    }

    /**
     * Only when fromModel is true is the menu item selected here, because a user tap has already
     * selected it in the menu.
     */
    private void enterRatioAdjustMode(boolean fromModel) {
        mSelectDistortIndex = CROP_RATIO;
        if (fromModel) {
            mModeMenu.setSelectItemNoClick(MENU_POS_CROP_RATIO);
        }
        mFrameMenu.setVisibility(VISIBLE);
        mTitle.setVisibility(INVISIBLE);
    }

    /**
     * Configures the shared bar for leveling from mLevelSeekbarVal and restores the level icon,
     * label and title state.
     */
    private void enterLevelAdjustMode(boolean fromModel) {
        mSelectDistortIndex = CROP_LEVEL;
        showSeekbarLayout();
        if (fromModel) {
            mModeMenu.setSelectItemNoClick(MENU_POS_CROP_LEVEL);
        }

        // The listeners are detached while the range and default change, so the reconfiguration
        // cannot reach the level listeners, and then attached again.
        mSeekBar.setOnDefaultListener(null);
        mSeekBar.setOnSeekChangeListener(null);
        mSeekBar.setSeekLength(SEEK_BAR_START, SEEK_BAR_END, SEEK_BAR_DEFAULT, SEEK_BAR_STEP);
        mSeekBar.setDefaultValue(mLevelSeekbarVal);
        mSeekBar.setOnSeekChangeListener(mLevelChangeListener);
        mSeekBar.setOnDefaultListener(mSeekBarDefaultListener);
        mSeekBar.setSingleTapSupport(false);
        mTitleView.setImageResource(R.drawable.edit_crop_level_selector);
        mValueView.setText(String.valueOf(Math.round(mLevelSeekbarVal)));
        mTitleView.setSelected(!MathUtils.isZero(mLevelSeekbarVal));
    }

    /**
     * Entering a distortion mode needs mDistortionList to have an entry at this id. The stored
     * value is scaled onto the -100 to 100 bar by the factor below, so a stored 0.35 shows as 50.
     */
    private void enterDistortTractionMode(boolean fromModel) {
        mSelectDistortIndex = DISTORTION_TRACTION;
        showSeekbarLayout();
        if (fromModel) {
            mModeMenu.setSelectItemNoClick(MENU_POS_DIST_TRACTION);
        }

        enableSeekBar(true);
        Distortion d = mDistortionList.get(DISTORTION_TRACTION);
        float value = d.getChangeValues();
        mTitleView.setImageResource(R.drawable.edit_distortion_mirror_up_selector);
        mValueView.setText(String.valueOf(Math.round(value * 142.8571428571429f)));

        // The bar is reset before the new range is applied. Its previous listener, possibly the
        // level one, is replaced by a new MyDistortChangeListener for this id.
        mSeekBar.reset();
        mSeekBar.setSeekLength(-100, 100, 0, 1);
        mSeekBar.setOnSeekChangeListener(new MyDistortChangeListener(DISTORTION_TRACTION));
        mSeekBar.setValue(value * 142.8571428571429f);
        // Single-tap support is on for the distortion modes and off for level.
        mSeekBar.setSingleTapSupport(true);
    }

    /**
     * Same setup as traction, with a different factor: a stored 0.1 becomes 28.65 on the bar and
     * shows as 29.
     */
    private void enterDistortLeftMode(boolean fromModel) {
        mSelectDistortIndex = DISTORTION_LEFT;
        showSeekbarLayout();
        if (fromModel) {
            mModeMenu.setSelectItemNoClick(MENU_POS_DIST_LEFT);
        }

        enableSeekBar(true);
        Distortion d = mDistortionList.get(DISTORTION_LEFT);
        float value = d.getChangeValues();
        mTitleView.setImageResource(R.drawable.edit_distortion_left_selector);
        mValueView.setText(String.valueOf(Math.round(value * 286.53296f)));

        mSeekBar.reset();
        mSeekBar.setSeekLength(-100, 100, 0, 1);
        mSeekBar.setOnSeekChangeListener(new MyDistortChangeListener(DISTORTION_LEFT));
        mSeekBar.setValue(value * 286.53296f);
        mSeekBar.setSingleTapSupport(true);
    }

    /**
     * Same setup for the up distortion, using the same factor as the left distortion.
     */
    private void enterDistortUpMode(boolean fromModel) {
        mSelectDistortIndex = DISTORTION_UP;
        showSeekbarLayout();
        if (fromModel) {
            mModeMenu.setSelectItemNoClick(MENU_POS_DIST_UP);
        }

        enableSeekBar(true);
        Distortion d = mDistortionList.get(DISTORTION_UP);
        float value = d.getChangeValues();
        mTitleView.setImageResource(R.drawable.edit_distortion_up_selector);
        mValueView.setText(String.valueOf(Math.round(value * 286.53296f)));

        mSeekBar.reset();
        mSeekBar.setSeekLength(-100, 100, 0, 1);
        mSeekBar.setOnSeekChangeListener(new MyDistortChangeListener(DISTORTION_UP));
        mSeekBar.setValue(value * 286.53296f);
        mSeekBar.setSingleTapSupport(true);
    }

    /**
     * Unlike the other distortion modes, this one leaves the title icon image as it was. Its
     * factor maps a stored 0.15 to 50.
     */
    private void enterDistortBarrelMode(boolean fromModel) {
        mSelectDistortIndex = DISTORTION_CLAIRVOYANCE;
        showSeekbarLayout();
        if (fromModel) {
            mModeMenu.setSelectItemNoClick(MENU_POS_DIST_CLAIRVOYANCE);
        }

        enableSeekBar(true);
        Distortion d = mDistortionList.get(DISTORTION_CLAIRVOYANCE);
        float value = d.getChangeValues();
        mValueView.setText(String.valueOf(Math.round(value * 333.3333f)));

        mSeekBar.reset();
        mSeekBar.setSeekLength(-100, 100, 0, 1);
        mSeekBar.setOnSeekChangeListener(new MyDistortChangeListener(DISTORTION_CLAIRVOYANCE));
        mSeekBar.setValue(value * 333.3333f);
        mSeekBar.setSingleTapSupport(true);
    }

    /**
     * Only the visibility of the title row changes. The bar itself is not disabled.
     */
    private void enableSeekBar(boolean enable) {
        mTitle.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    /**
     * Receives geometric edits. Only onRotate and onMirrorH are called from this class.
     */
    public interface OnCropOkListener {
        /**
         * isRestore is true when the rotation is being undone.
         */
        public void onRotate(boolean isRestore);

        public void onMirrorH();

        public void onInit();

        public void onReset();

        public void onOK();

        public void onCancel();
    }

    /**
     * Receives level bar events. onChange and onDefaultChange get values converted to degrees.
     */
    public interface OnCropSeekBarListener {
        /**
         * 开始改变监听回调
         */
        void onChangeStart();

        /**
         * 停止改变监听回调
         */
        void onChangeStop();

        /**
         * 正在改变监听回调
         */
        void onChange(float value);

        /**
         * Called from the bar's default listener with the converted value.
         */
        void onDefaultChange(float value);
    }

    /**
     * Receives distortion bar values tagged with a DISTORTION_* id. onSeekChanged fires both
     * during live drags and when MyUndoListener replays an undo.
     */
    public interface OnDistortionChangeListener {
        /**
         * 滑动条改变回调
         */
        void onSeekChanged(int distortIndex, float value, float displayValue);

        /**
         * 滑动条停止改变回调
         */
        void onSeekStopped(int distortIndex, float value, float displayValue);
    }

    /**
     * Receives frame menu clicks. index is the frame item, and isH is the orientation after any
     * flip.
     */
    public interface OnCropItemClickListener {
        public void onItemClickBegin(boolean fromModel);

        public void onItemClick(int index, boolean isH);

        public void onItemClickEnd(boolean fromModel);
    }

    public void setOnCropOkListener(OnCropOkListener listener) {
        mOnCropListener = listener;
    }

    public void setOnCropSeekBarChangeListener(OnCropSeekBarListener listener) {
        mOnSeekBarListener = listener;
    }

    public void setOnCropItemClickListener(OnCropItemClickListener listener) {
        mItemListener = listener;
    }

    /**
     * Returns the level, orientation and frame menu to their starting state and disables the reset
     * view. setResetView must have been called first.
     */
    public void reset() {
        mTitleView.setSelected(false);
        mLevelSeekbarVal = 0;
        mSeekBar.setValueFromModel(0);
        // Goes back to the orientation recorded by setBitmapOri, not to whatever rotations have
        // set since.
        mBitmapOrientation = mOriginBitmapOrientation;
        mFrameMenu.resetLastPosition();
        updateFrameMenu(0);
        enableResetView(false);
    }

    public void showReturnView() {
        mIsMove = true;
    }

    /**
     * Needs setResetView to have supplied the view.
     */
    public void enableResetView(boolean enable) {
        mResetView.setEnabled(enable);
    }

    /**
     * Blocks every touch on the panel. unLock also clears mIsMove, which showReturnView sets.
     */
    public void lock() {
        mIsEnable = false;
    }

    public void unLock() {
        mIsEnable = true;
        mIsMove = false;
    }

    public boolean isLocked() {
        return !mIsEnable;
    }

    /**
     * Makes the panel visible and slides it up over 300 ms, starting one full height below its
     * resting place.
     */
    public void show() {
        this.setVisibility(View.VISIBLE);
        final Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(300);
        anim.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        startAnimation(anim);
    }

    /**
     * Hides the panel at once with GONE, then runs a 300 ms slide down whose end callback clears
     * mRootView.
     */
    public void hide() {
        this.setVisibility(View.GONE);
        final Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        anim.setDuration(300);
        anim.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mRootView = null;
            }
        });
        startAnimation(anim);
    }

    /**
     * Consumes every touch that reaches the panel itself, so those touches do not fall through to
     * views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public int getSelectedFrameItem() {
        return mFrameMenu.getSelectedItem();
    }


    /**
     * Orientation of the frame icons, ORIENTATION_HORIZONTAL or ORIENTATION_VERTICAL.
     */
    public int getSelectFrameOriention() {
        return mBitmapOrientation;
    }


    /**
     * Sets the orientation without rebuilding the frame icons.
     */
    public void setSelectFrameOriention(int oriention) {
        mBitmapOrientation = oriention;
    }

    public float getCropLevelSeekBarValue() {
        return mLevelSeekbarVal;
    }

    /**
     * Checks only this view's own visibility, unlike View.isShown, which also checks the
     * ancestors.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }

    public void changeSeekBarBG() {
        mTitle.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
    }

    /**
     * Flips the sign of the stored level. When level mode is active it also flips the bar's value,
     * with the bar listener detached so nothing reaches the seek bar listener.
     */
    public void negateLevelSeekbarSilently() {
        mLevelSeekbarVal = -mLevelSeekbarVal;

        if (mSelectDistortIndex == CROP_LEVEL) {
            SeekBar.OnSeekChangeListener listener = mSeekBar.getOnSeekChangeListener();
            mSeekBar.setOnSeekChangeListener(null);
            mSeekBar.setValue(-mSeekBar.getValue());
            mSeekBar.setOnSeekChangeListener(listener);
        }
    }

    /**
     * While the panel is locked, touches are swallowed before any child sees them.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (!mIsEnable) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Square images count as horizontal, for example 1000 by 1000. The result also becomes the
     * orientation that reset() goes back to.
     */
    public void setBitmapOri(int width, int height) {
        if (width >= height) {
            mBitmapOrientation = ORIENTATION_HORIZONTAL;
        } else {
            mBitmapOrientation = ORIENTATION_VERTICAL;
        }
        mOriginBitmapOrientation = mBitmapOrientation;
    }

    public void setResetView(View view) {
        mResetView = view;
    }

    /**
     * Re-enters the current mode with fromModel true, so the mode menu selection follows it. Any
     * other id is ignored.
     */
    private void updateDistortMenu() {
        if (mSelectDistortIndex == CROP_RATIO) {
            enterRatioAdjustMode(true);
        } else if (mSelectDistortIndex == CROP_LEVEL) {
            enterLevelAdjustMode(true);
        } else if (mSelectDistortIndex == DISTORTION_TRACTION) {
            enterDistortTractionMode(true);
        } else if (mSelectDistortIndex ==DISTORTION_LEFT) {
            enterDistortLeftMode(true);
        } else if (mSelectDistortIndex == DISTORTION_UP) {
            enterDistortUpMode(true);
        } else if (mSelectDistortIndex == DISTORTION_CLAIRVOYANCE) {
            enterDistortBarrelMode(true);
        }
    }

    /**
     * Maps a mode id to its menu position, for example DISTORTION_UP (2) to 4. An unknown id falls
     * back to 0, the level item.
     */
    private static int getMenuPosByMode(int mode) {
        int pos = 0;
        switch (mode) {
            case CROP_LEVEL:
                pos = MENU_POS_CROP_LEVEL;
                break;
            case CROP_RATIO:
                pos = MENU_POS_CROP_RATIO;
                break;
            case DISTORTION_UP:
                pos = MENU_POS_DIST_UP;
                break;
            case DISTORTION_LEFT:
                pos = MENU_POS_DIST_LEFT;
                break;
            case DISTORTION_TRACTION:
                pos = MENU_POS_DIST_TRACTION;
                break;
            case DISTORTION_CLAIRVOYANCE:
                pos = MENU_POS_DIST_CLAIRVOYANCE;
                break;
        }
        return pos;
    }

    /**
     * Selects the mode's menu item, and does nothing before init has created the menu.
     */
    private void selectModeWithoutUndo(int mode) {
        int pos = getMenuPosByMode(mode);
        if (mModeMenu != null) {
            mModeMenu.setSelectItem(pos);
        }
    }

    /**
     * Stores the distortion models and the starting mode id. The mode is only applied on the next
     * updateUI.
     */
    public void setDistortionValues(ArrayList<Distortion> distortionItems, int selectIndex) {
        mSelectDistortIndex = selectIndex;
        mDistortionList = distortionItems;
    }

    public void setOnSeekBarChangeListener(OnDistortionChangeListener listener) {
        this.mChangeListener = listener;
    }

    public int getSelectedDistortIndex() {
        return mSelectDistortIndex;
    }

    /**
     * Told whenever the undo stack or the mode selection changes, so the caller can refresh its
     * undo state.
     */
    interface IUndoStatusListener {
        void onUndoStatusChanged();
    }
}
