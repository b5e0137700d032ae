/*
 * Hosts a bottom panel for four photo distortion types: it highlights the chosen option, points
 * one shared SeekBar at that type's listener and forwards slider moves to an
 * OnDistortionChangeListener. Set the ok listener first, then call setDistortionValues with a list
 * ordered by the DISTORTION_ constants. That call snapshots every current value into
 * mDistortionLastValues, and OK and cancel work against that snapshot. Reset clears the selection
 * and raises mIsReset, which makes every seek listener ignore callbacks until a later click, ok()
 * or cancel() lowers it again.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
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
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.type.Distortion;
import us.renbenix.mix.modules.settings.login.view.AnimationAdapter;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class EditDistortionView extends RelativeLayout implements View.OnClickListener {

    /**
     * These constants are used both as indexes into mDistortionList and mDistortionLastValues and
     * as the type code passed to OnDistortionChangeListener, so their values must match the list
     * order.
     */
    public static final int DISTORTION_TRACTION = 0;
    public static final int DISTORTION_LEFT = 1;
    public static final int DISTORTION_UP = 2;
    public static final int DISTORTION_CLAIRVOYANCE = 3;
    private View mRootView;
    private RelativeLayout mDistortionTractionLeftUpView;
    private RelativeLayout mDistortionLeftView;
    private RelativeLayout mDistortionUpView;
    private RelativeLayout mDistortion360View;
    private View mCancelView;
    private View mOkView;
    private View mResetView;
    private SeekBar mSeekBar;
    private View mTitle;
    private TextView mTitleView;
    private TextView mValueView;
    private OnDistortionChangeListener mChangeListener;
    /**
     * -1 means no option is selected; otherwise it is one of the DISTORTION_ constants.
     */
    private int mSelectIndex;
    /**
     * Supplied by setDistortionValues and read by index up to DISTORTION_CLAIRVOYANCE, so it needs
     * at least four entries.
     */
    private ArrayList<Distortion> mDistortionList;
    /**
     * Values captured by updateMenu when the data was set; OK compares against them to detect a
     * change, and cancel hands them back.
     */
    private List<Float> mDistortionLastValues;
    /**
     * While true, all four seek listeners drop their callbacks without forwarding or updating
     * text.
     */
    private boolean mIsReset;
    private OnOkAndCancelListener mOnListener;

    public EditDistortionView(Context context) {
        this(context, null);
    }

    public EditDistortionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditDistortionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        init();
    }

    /**
     * removeAllViews makes a repeated call replace the inflated layout instead of stacking a
     * second copy; it also starts a fresh, empty snapshot list.
     */
    public void init() {
        removeAllViews();
        mRootView = null;
        mRootView = View.inflate(getContext(), R.layout.composite_sdk_photo_distortion_activity, null);
        addView(mRootView);
        mCancelView = mRootView.findViewById(R.id.edit_cancel);
        mCancelView.setOnClickListener(this);
        mOkView = mRootView.findViewById(R.id.edit_ok);
        mOkView.setOnClickListener(this);
        mResetView = mRootView.findViewById(R.id.edit_reset);
        mResetView.setOnClickListener(this);
        mTitle = mRootView.findViewById(R.id.edit_distortion_title);
        mSeekBar = (SeekBar) mRootView.findViewById(R.id.edit_distortion_seek_bar);
        mTitleView = (TextView) mRootView.findViewById(R.id.edit_distortion_title_text);
        mValueView = (TextView) mRootView.findViewById(R.id.edit_distortion_value);
        mDistortionTractionLeftUpView = (RelativeLayout) mRootView.findViewById(R.id.edit_distortion_traction_left_up);
        mDistortionTractionLeftUpView.setOnClickListener(this);
        mDistortionLeftView = (RelativeLayout) mRootView.findViewById(R.id.edit_distortion_left);
        mDistortionLeftView.setOnClickListener(this);
        mDistortionUpView = (RelativeLayout) mRootView.findViewById(R.id.edit_distortion_up);
        mDistortionUpView.setOnClickListener(this);
        mDistortion360View = (RelativeLayout) mRootView.findViewById(R.id.edit_distortion_360);
        mDistortion360View.setOnClickListener(this);
        mDistortionLastValues = new ArrayList<>();
    }

    /**
     * Consumes every touch so that taps on empty panel areas do not fall through to views
     * underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Returns the snapshot list object itself, so the caller can restore the values that were in
     * place when data was set.
     */
    public List<Float> cancel() {
        mIsReset = false;
        return mDistortionLastValues;
    }

    /**
     * Reports whether any current value differs from its snapshot, using the same loop as the OK
     * button branch in onClick.
     */
    public boolean ok() {
        mIsReset = false;
        boolean isChange = false;
        int size = mDistortionList.size();
        for (int i = 0; i < size; i++) {
            if (mDistortionList.get(i).getChangeValues() != mDistortionLastValues.get(i)) {
                isChange = true;
            }
        }
        return isChange;
    }

    /**
     * Same UI clearing as the reset button branch in onClick, but it does not notify onResetClick.
     */
    public void reset() {
        mIsReset = true;
        unSelectView(mDistortionTractionLeftUpView, R.drawable.edit_distortion_mirror_up_selector);
        unSelectView(mDistortionLeftView, R.drawable.edit_distortion_left_selector);
        unSelectView(mDistortionUpView, R.drawable.edit_distortion_up_selector);
        unSelectView(mDistortion360View, R.drawable.edit_distortion_90_selector);
        enableSeekBar(false);

        enableResetView(false);
        mSelectIndex = -1;
        updateBottomLine(mDistortion360View, false);
        updateBottomLine(mDistortionUpView, false);
        updateBottomLine(mDistortionLeftView, false);
        updateBottomLine(mDistortionTractionLeftUpView, false);
    }

    /**
     * Every click first lowers mIsReset, so seek callbacks resume after any button press,
     * including picking a new option after a reset.
     */
    @Override
    public void onClick(View v) {
        mIsReset = false;
        if (v == mCancelView) {
            // The fast double-click guard stops a quick second tap from sending a second cancel or
            // OK notification.
            if (!ToolUtils.isFastDoubleClick()) {
                if (mOnListener != null) {
                    mOnListener.onCancelClick(mDistortionLastValues);
                }
            }
        } else if (v == mOkView) {
            if (!ToolUtils.isFastDoubleClick()) {
                if (mOnListener != null) {
                    // If any list value differs from its snapshot, onOkClick gets (selected index,
                    // true); otherwise (selected index, false).
                    boolean isChange = false;
                    int size = mDistortionList.size();
                    for (int i = 0; i < size; i++) {
                        if (mDistortionList.get(i).getChangeValues() != mDistortionLastValues.get(i)) {
                            isChange = true;
                        }
                    }
                    if (isChange) {
                        mOnListener.onOkClick(mSelectIndex, true);
                    } else {
                        mOnListener.onOkClick(mSelectIndex, false);
                    }

                }
            }
        } else if (v == mResetView) {
            // mIsReset stays true after this branch, so seek callbacks are ignored until the next
            // click clears it.
            mIsReset = true;
            unSelectView(mDistortionTractionLeftUpView, R.drawable.edit_distortion_mirror_up_selector);
            unSelectView(mDistortionLeftView, R.drawable.edit_distortion_left_selector);
            unSelectView(mDistortionUpView, R.drawable.edit_distortion_up_selector);
            unSelectView(mDistortion360View, R.drawable.edit_distortion_90_selector);
            enableSeekBar(false);

            enableResetView(false);
            mSelectIndex = -1;
            if (mOnListener != null) {
                mOnListener.onResetClick();
            }

            updateBottomLine(mDistortion360View, false);
            updateBottomLine(mDistortionUpView, false);
            updateBottomLine(mDistortionLeftView, false);
            updateBottomLine(mDistortionTractionLeftUpView, false);
        } else if (v == mDistortionTractionLeftUpView) {
            mSelectIndex = DISTORTION_TRACTION;
            unSelectView(mDistortionLeftView, R.drawable.edit_distortion_left_selector);
            unSelectView(mDistortionUpView, R.drawable.edit_distortion_up_selector);
            unSelectView(mDistortion360View, R.drawable.edit_distortion_90_selector);
            selectView(mDistortionTractionLeftUpView, R.drawable.edit_distortion_mirror_up_press);
            enableSeekBar(true);
            Distortion d = mDistortionList.get(DISTORTION_TRACTION);
            float value = d.getChangeValues();
            mSeekBar.reset();
            mSeekBar.setSeekLength(-100, 100, 0, 1f);
            mSeekBar.setOnSeekChangeListener(mLeftUpTractionChangeListener);
            // The stored value is scaled for the slider and the label, e.g. 0.35 × 142.85715 ≈
            // 50.000, rounded to 50.
            mSeekBar.setValue(value * 142.85715f);
            mTitleView.setText(R.string.edit_distortion_traction);
            mValueView.setText(String.valueOf(Math.round((value * 142.85715f))));
        } else if (v == mDistortionLeftView) {
            mSelectIndex = DISTORTION_LEFT;
            selectView(mDistortionLeftView, R.drawable.edit_distortion_left_press);
            unSelectView(mDistortionUpView, R.drawable.edit_distortion_up_selector);
            unSelectView(mDistortion360View, R.drawable.edit_distortion_90_selector);
            unSelectView(mDistortionTractionLeftUpView, R.drawable.edit_distortion_mirror_up_selector);
            enableSeekBar(true);
            Distortion d = mDistortionList.get(DISTORTION_LEFT);
            float value = d.getChangeValues();
            mSeekBar.reset();
            mSeekBar.setSeekLength(-100, 100, 0, 1f);
            mSeekBar.setOnSeekChangeListener(mLeftDistortionChangeListener);
            // Horizontal and vertical share the factor 286.53296, e.g. 0.1745 × 286.53296 ≈
            // 50.000, shown as 50.
            mSeekBar.setValue(value * 286.53296f);
            mTitleView.setText(R.string.edit_distortion_horizontal);
            mValueView.setText(String.valueOf(Math.round((value * 286.53296f))));
        } else if (v == mDistortionUpView) {
            mSelectIndex = DISTORTION_UP;
            unSelectView(mDistortionLeftView, R.drawable.edit_distortion_left_selector);
            selectView(mDistortionUpView, R.drawable.edit_distortion_up_press);
            unSelectView(mDistortion360View, R.drawable.edit_distortion_90_selector);
            unSelectView(mDistortionTractionLeftUpView, R.drawable.edit_distortion_mirror_up_selector);
            enableSeekBar(true);
            Distortion d = mDistortionList.get(DISTORTION_UP);
            float value = d.getChangeValues();
            mSeekBar.reset();
            mSeekBar.setSeekLength(-100, 100, 0, 1f);
            mSeekBar.setOnSeekChangeListener(mUpDistortionChangeListener);
            mSeekBar.setValue(value * 286.53296f);
            mTitleView.setText(R.string.edit_distortion_vertical);
            mValueView.setText(String.valueOf(Math.round((value * 286.53296f))));
        } else if (v == mDistortion360View) {
            mSelectIndex = DISTORTION_CLAIRVOYANCE;
            unSelectView(mDistortionLeftView, R.drawable.edit_distortion_left_selector);
            unSelectView(mDistortionUpView, R.drawable.edit_distortion_up_selector);
            selectView(mDistortion360View, R.drawable.edit_distortion_90_press);
            unSelectView(mDistortionTractionLeftUpView, R.drawable.edit_distortion_mirror_up_selector);
            enableSeekBar(true);
            Distortion d = mDistortionList.get(DISTORTION_CLAIRVOYANCE);
            float value = d.getChangeValues();
            mSeekBar.reset();
            mSeekBar.setSeekLength(-100, 100, 0, 1f);
            mSeekBar.setOnSeekChangeListener(m360TractionChangeListener);
            // For this type, 0.15 × 333.3333 ≈ 49.99999, which Math.round shows as 50.
            mSeekBar.setValue(value * 333.3333f);
            mTitleView.setText(R.string.edit_distortion);
            mValueView.setText(String.valueOf(Math.round((value * 333.3333f))));
        }
    }

    /**
     * Each option layout is expected to hold an ImageView at child 0 and a TextView at child 1;
     * updateBottomLine also uses child 2 as the indicator line.
     */
    private void selectView(ViewGroup view, int id) {
        ImageView imageView = (ImageView) view.getChildAt(0);
        imageView.setImageResource(id);
        TextView textView = (TextView) view.getChildAt(1);
        textView.setTextColor(Color.parseColor("#ffd600"));
    }

    private void unSelectView(ViewGroup view, int id) {
        ImageView imageView = (ImageView) view.getChildAt(0);
        imageView.setImageResource(id);
        TextView textView = (TextView) view.getChildAt(1);
        textView.setTextColor(Color.parseColor("#ffffff"));
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Slides in from one full height below its final place up to it, over 300 ms.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(300);
        ta.setAnimationListener(new AnimationAdapter() {});
        startAnimation(ta);
    }

    /**
     * Visibility becomes GONE before the slide-down animation starts; mRootView is cleared only
     * when that animation ends.
     */
    public void hide() {
        setVisibility(View.GONE);
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        ta.setDuration(300);
        ta.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mRootView = null;
            }
        });
        startAnimation(ta);
    }

    public void setOnOkListener(OnOkAndCancelListener listener) {
        mOnListener = listener;
    }

    public void setOnSeekBarChangeListener(OnDistortionChangeListener listener) {
        mChangeListener = listener;
    }

    /**
     * mSelectIndex is assigned before updateMenu runs because updateMenu uses it to restore the
     * highlighted option.
     */
    public void setDistortionValues(ArrayList<Distortion> distortionItems, int selectIndex) {
        mSelectIndex = selectIndex;
        mDistortionList = distortionItems;
        updateResetView();
        updateMenu();
    }

    /**
     * Enables reset if any list value is nonzero. It reads the Distortion entries, not the slider,
     * so after a drag it reflects the slider only if those entries were already updated.
     */
    private void updateResetView() {
        boolean isChange = false;
        int size = mDistortionList.size();
        for (int i = 0; i < size; i++) {
            Distortion d = mDistortionList.get(i);
            if (d.getChangeValues() != 0) {
                isChange = true;
                break;
            }
        }
        if (isChange) {
            enableResetView(true);
        } else {
            enableResetView(false);
        }
    }

    /**
     * Appends each current value to the snapshot list, turns on the indicator line of each type
     * with a nonzero value, and then restores the preselected option.
     */
    private void updateMenu() {
        int size = mDistortionList.size();
        for (int i = 0; i < size; i++) {
            Distortion d = mDistortionList.get(i);
            float value = d.getChangeValues();
            mDistortionLastValues.add(value);
        }

        Distortion traction = mDistortionList.get(DISTORTION_TRACTION);
        if (traction.getChangeValues() != 0) {
            updateBottomLine(mDistortionTractionLeftUpView, true);
        } else {
            updateBottomLine(mDistortionTractionLeftUpView, false);
        }

        Distortion left = mDistortionList.get(DISTORTION_LEFT);
        if (left.getChangeValues() != 0) {
            updateBottomLine(mDistortionLeftView, true);
        } else {
            updateBottomLine(mDistortionLeftView, false);
        }

        Distortion up = mDistortionList.get(DISTORTION_UP);
        if (up.getChangeValues() != 0) {
            updateBottomLine(mDistortionUpView, true);
        } else {
            updateBottomLine(mDistortionUpView, false);
        }

        Distortion rotate = mDistortionList.get(DISTORTION_CLAIRVOYANCE);
        if (rotate.getChangeValues() != 0) {
            updateBottomLine(mDistortion360View, true);
        } else {
            updateBottomLine(mDistortion360View, false);
        }

        // With no selection, the traction listener is attached anyway, so slider events are
        // reported as DISTORTION_TRACTION until an option is clicked.
        if (mSelectIndex == -1) {
            mSeekBar.setOnSeekChangeListener(mLeftUpTractionChangeListener);
        } else {
            float value = mDistortionLastValues.get(mSelectIndex);
            // A preselected type whose value is 0 is not highlighted, and the title row keeps its
            // previous visibility.
            if (mSelectIndex == DISTORTION_TRACTION && value != 0) {
                selectView(mDistortionTractionLeftUpView, R.drawable.edit_distortion_mirror_up_press);
                mTitle.setVisibility(View.VISIBLE);
                mSeekBar.reset();
                mSeekBar.setSeekLength(-100, 100, 0, 1f);
                mSeekBar.setOnSeekChangeListener(mLeftUpTractionChangeListener);
                mSeekBar.setValue(value * 142.85715f);
                mTitleView.setText(R.string.edit_distortion_traction);
                mValueView.setText(String.valueOf(Math.round((value * 142.85715f))));
            } else if (mSelectIndex == DISTORTION_LEFT && value != 0) {
                selectView(mDistortionLeftView, R.drawable.edit_distortion_left_press);
                mTitle.setVisibility(View.VISIBLE);
                mSeekBar.reset();
                mSeekBar.setSeekLength(-100, 100, 0, 1f);
                mSeekBar.setOnSeekChangeListener(mLeftDistortionChangeListener);
                mSeekBar.setValue(value * 286.53296f);
                mTitleView.setText(R.string.edit_distortion_horizontal);
                mValueView.setText(String.valueOf(Math.round((value * 286.53296f))));
            } else if (mSelectIndex == DISTORTION_UP && value != 0) {
                selectView(mDistortionUpView, R.drawable.edit_distortion_up_press);
                mTitle.setVisibility(View.VISIBLE);
                mSeekBar.reset();
                mSeekBar.setSeekLength(-100, 100, 0, 1f);
                mSeekBar.setOnSeekChangeListener(mUpDistortionChangeListener);
                mSeekBar.setValue(value * 286.53296f);
                mTitleView.setText(R.string.edit_distortion_vertical);
                mValueView.setText(String.valueOf(Math.round((value * 286.53296f))));
            } else if (mSelectIndex == DISTORTION_CLAIRVOYANCE && value != 0) {
                selectView(mDistortion360View, R.drawable.edit_distortion_90_press);
                mTitle.setVisibility(View.VISIBLE);
                mSeekBar.reset();
                mSeekBar.setSeekLength(-100, 100, 0, 1f);
                mSeekBar.setOnSeekChangeListener(m360TractionChangeListener);
                mSeekBar.setValue(value * 333.3333f);
                mTitleView.setText(R.string.edit_distortion);
                mValueView.setText(String.valueOf(Math.round((value * 333.3333f))));
            }
        }
    }

    /**
     * Child 2 of an option layout is the indicator that marks a type with a nonzero value; GONE
     * frees its layout space.
     */
    private void updateBottomLine(ViewGroup view, boolean show) {
        View bottomView = view.getChildAt(2);
        if (!show) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The four listeners differ only in the type code they forward and the tile whose indicator
     * they toggle.
     */
    private SeekBar.OnSeekChangeListener mLeftUpTractionChangeListener = new SeekBar.OnSeekChangeListener() {

        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {

        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            // Forwards the raw currentValue, shows the display value rounded, and shows the
            // indicator while currentValue is nonzero.
            if (!mIsReset) {
                if (mChangeListener != null) {
                    mChangeListener.onSeekChanged(DISTORTION_TRACTION, currentValue, currDisplayValue);
                }
                mValueView.setText(String.valueOf(Math.round(currDisplayValue)));
                if (currentValue != 0) {
                    updateBottomLine(mDistortionTractionLeftUpView, true);
                } else {
                    updateBottomLine(mDistortionTractionLeftUpView, false);
                }
            }
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            // On release, the reset button's enabled state is recomputed through updateResetView.
            if (!mIsReset) {
                if (mChangeListener != null) {
                    mChangeListener.onSeekStopped(DISTORTION_TRACTION, currentValue, currDisplayValue);
                }
                mValueView.setText(String.valueOf(Math.round(currDisplayValue)));
                updateResetView();
            }
        }
    };

    private SeekBar.OnSeekChangeListener mLeftDistortionChangeListener = new SeekBar.OnSeekChangeListener() {

        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {

        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            if (!mIsReset) {
                if (mChangeListener != null) {
                    mChangeListener.onSeekChanged(DISTORTION_LEFT, currentValue, currDisplayValue);
                }
                mValueView.setText(String.valueOf(Math.round(currDisplayValue)));
                if (currentValue != 0) {
                    updateBottomLine(mDistortionLeftView, true);
                } else {
                    updateBottomLine(mDistortionLeftView, false);
                }
            }
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            if (!mIsReset) {
                if (mChangeListener != null) {
                    mChangeListener.onSeekStopped(DISTORTION_LEFT, currentValue, currDisplayValue);
                }
                mValueView.setText(String.valueOf(Math.round(currDisplayValue)));
                updateResetView();
            }
        }
    };

    private SeekBar.OnSeekChangeListener mUpDistortionChangeListener = new SeekBar.OnSeekChangeListener() {
        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {

        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            if (!mIsReset) {
                if (mChangeListener != null) {
                    mChangeListener.onSeekChanged(DISTORTION_UP, currentValue, currDisplayValue);
                }
                mValueView.setText(String.valueOf(Math.round(currDisplayValue)));
                if (currentValue != 0) {
                    updateBottomLine(mDistortionUpView, true);
                } else {
                    updateBottomLine(mDistortionUpView, false);
                }
            }
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            if (!mIsReset) {
                if (mChangeListener != null) {
                    mChangeListener.onSeekStopped(DISTORTION_UP, currentValue, currDisplayValue);
                }
                mValueView.setText(String.valueOf(Math.round(currDisplayValue)));
                updateResetView();
            }
        }
    };

    private SeekBar.OnSeekChangeListener m360TractionChangeListener = new SeekBar.OnSeekChangeListener() {
        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {

        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            if (!mIsReset) {
                if (mChangeListener != null) {
                    mChangeListener.onSeekChanged(DISTORTION_CLAIRVOYANCE, currentValue, currDisplayValue);
                }
                mValueView.setText(String.valueOf(Math.round(currDisplayValue)));
                if (currentValue != 0) {
                    updateBottomLine(mDistortion360View, true);
                } else {
                    updateBottomLine(mDistortion360View, false);
                }
            }
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            if (!mIsReset) {
                if (mChangeListener != null) {
                    mChangeListener.onSeekStopped(DISTORTION_CLAIRVOYANCE, currentValue, currDisplayValue);
                }
                mValueView.setText(String.valueOf(Math.round(currDisplayValue)));
                updateResetView();
            }
        }
    };

    /**
     * calType is one of the DISTORTION_ constants identifying which distortion the slider is
     * driving.
     */
    public interface OnDistortionChangeListener {
        void onSeekChanged(int calType, float currentValue, float currDisplayValue);

        void onSeekStopped(int calType, float currentValue, float currDisplayValue);
    }

    /**
     * onOkClick receives (selected index, changed flag), onCancelClick receives the snapshot list,
     * and onResetStateChanged fires whenever the reset button is enabled or disabled.
     */
    public interface OnOkAndCancelListener {
        void onOkClick(Object... args);

        void onCancelClick(Object... args);

        void onResetClick(Object... args);

        void onResetStateChanged(boolean isEnable);
    }

    /**
     * Runs the cancel button path, so the double-click guard and listener null check still apply.
     */
    public void quit() {
        mCancelView.callOnClick();
    }

    /**
     * Checks only this view's own visibility, not whether its ancestors are visible.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }

    public int getSelectedIndex() {
        return mSelectIndex;
    }

    /**
     * Calls mOnListener without a null check, so setOnOkListener must come before
     * setDistortionValues, reset or the reset button.
     */
    private void enableResetView(boolean enable) {
        mResetView.setEnabled(enable);
        mOnListener.onResetStateChanged(enable);
    }

    /**
     * Only the title row's visibility changes; INVISIBLE keeps its layout space so the panel does
     * not shift.
     */
    private void enableSeekBar(boolean enable) {
        mTitle.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public boolean isShowReset() {
        return mResetView.isEnabled();
    }
}
