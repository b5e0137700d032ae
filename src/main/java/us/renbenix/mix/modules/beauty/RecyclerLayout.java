/*
 * Drives a bottom editing panel with two levels: a horizontal effect list, and a second menu with
 * an intensity slider and an angle slider for the chosen effect. An adapter click calls
 * onItemClick. A click on a different effect applies that effect's parameters through the
 * OnEffectAdjustListener. A click on the effect already selected opens the second menu instead.
 * Every change is pushed onto the shared UndoManager as an operation owned by this view, and undo
 * or redo calls back into this view. setType, setBeautyPresenter, setEffectAdjustListener and
 * setUndoManager must all run before start() and before any user input, because the handlers use
 * these fields without null checks.
 */
package us.renbenix.mix.modules.beauty;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.renbenix.ui.widget.SeekBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.modules.beauty.presenter.AdjustHelper;
import us.renbenix.mix.modules.beauty.presenter.AdjustItem;
import us.renbenix.mix.modules.beauty.presenter.AdjustItemKey;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.presenter.OnEffectAdjustListener;
import us.renbenix.mix.modules.beauty.texturemanager.TextureManagerActivity;
import us.renbenix.mix.modules.beauty.undo.FloatAdjustUndoOperation;
import us.renbenix.mix.modules.beauty.undo.IUndoController;
import us.renbenix.mix.modules.beauty.undo.IntAdjustUndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoManager;
import us.renbenix.mix.modules.beauty.undo.UndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoOwner;
import us.renbenix.mix.modules.beauty.view.TouchRelativeLayout;
import us.renbenix.mix.modules.camera.util.ApiHelper;
import us.renbenix.mix.modules.settings.login.view.AnimationAdapter;
import us.renbenix.mix.toolkit.utils.ToolUtils;

/**
 * Also acts as the undo controller for this panel. canUndo, canRedo, undo and redo all go through
 * the UndoManager set by setUndoManager, and the nested operations use getOwnerData() to reach
 * this instance.
 */
public class RecyclerLayout extends RelativeLayout implements BeautyFilterAdapter.OnFMenuItemClickListener, BeautyFilterAdapter.OnSMenuItemClickListener, View.OnClickListener, TouchRelativeLayout.OnMenuChangeListener,IUndoController {
    private Context mContext;
    private OnEffectAdjustListener mEffectAdjustListener;
    private RecyclerView mRecyclerView;
    private BeautyFilterAdapter mBeautyFilterAdapter;
    private BeautyPresenter mBeautyPresenter;
    /**
     * Holds comma-separated info text that updateInfo splits and rebuilds; its text must have at
     * least four comma-separated parts once it is non-empty.
     */
    private TextView mFirstInfoView;//一级菜单的info标题
    private TextView mSecondInfoView;//二级菜单的info标题
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Starts true in init; the first notifyData that does not switch to a new effect opens the
     * first group and then clears it.
     */
    private boolean mFirstInto;
    private Effect.Type mType;
    private TextView shadowValue;
    /**
     * Label beside the angle slider, showing the integer angle followed by a degree sign.
     */
    private TextView shadowAngelValue;
    private SeekBar shadowSeekBar;
    private SeekBar shadowAngelSeekBar;
    /**
     * setShawdow fills this from the presenter, with index 0 as intensity and index 1 as angle;
     * the reset handlers read it at those positions.
     */
    private List<AdjustItem> mSaturationEffectItems;// 滤镜itemList
    /**
     * Snapshot of every parameter value at the moment setShawdow last ran, in the same order as
     * the item list.
     */
    private List<Float> mFilterValues;//滤镜相关参数
    private View mSecondMenuView;//影调，滤镜，色彩二级菜单
    private BeautyController.OnResetCheckListener mOnChangeControlListener;
    /**
     * Set by showSecondMenu and cleared by hideSecondMenu; onBack reads it to decide whether to
     * close the second menu.
     */
    private boolean isShowSecondMenu;
    private View mSecondMenuOk;
    private Activity mActivity;
    /**
     * Value in milliseconds used for the add, remove, move and change durations of the item
     * animator set in start().
     */
    public static final int DURATION_ADD = 200;
    /**
     * The effect this panel is currently editing. changeEffect and the click handler set it,
     * clearEffect and notifyData null it, and updateUI and updateToSecondUI read its key without a
     * null check.
     */
    private Effect currentEffect;
    private UndoManager mUndoMgr;
    private UndoOwner mUndoOwner;
    /**
     * Created with the undo owner in setUndoManager and attached to every float adjust operation,
     * so that undo or redo of a slider change refreshes the sliders through updateUI.
     */
    private UndoListener mUndoListener;

    public RecyclerLayout(Context context) {
        super(context);
        init(context);
    }

    public RecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setBeautyPresenter(BeautyPresenter beautyPresenter) {
        this.mBeautyPresenter = beautyPresenter;
    }

    public void setType(Effect.Type type) {
        this.mType = type;
    }

    /**
     * Inflates the panel into this layout and looks up the views that later methods use. Both
     * menu-close sources (the OK button and onBack) and both reset sources (the title and the
     * value text of each slider) are routed to onClick here.
     */
    protected void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.edit_bottom_menu_filter_layout, this, true);
        mRecyclerView = (RecyclerView) findViewById(R.id.edit_bottom_filter_recyclerview);
        mLinearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mFirstInfoView = (TextView) findViewById(R.id.shadow_first_edit_info);
        mSecondMenuView = findViewById(R.id.shadow_second);
        mSecondMenuOk = findViewById(R.id.shadow_second_edit_ok);
        mSecondMenuOk.setOnClickListener(this);
        mSecondInfoView = (TextView) findViewById(R.id.shadow_second_edit_info);
        shadowSeekBar = (SeekBar) findViewById(R.id.shadow_seek_bar);
        shadowAngelSeekBar = (SeekBar) findViewById(R.id.shadow_seek_angel_bar);
        shadowValue = (TextView) findViewById(R.id.menu_shadow_value);
        shadowAngelValue = (TextView) findViewById(R.id.menu_shadow_angel_value);
        // Height the second menu slides through when it is shown or hidden.
        mMenuHeight = mContext.getResources().getDimensionPixelSize(R.dimen.edit_menu_bottom_height);
        findViewById(R.id.shadow_second_value_title).setOnClickListener(this);
        findViewById(R.id.menu_shadow_value).setOnClickListener(this);
        findViewById(R.id.shadow_second_angle_title).setOnClickListener(this);
        findViewById(R.id.menu_shadow_angel_value).setOnClickListener(this);
        findViewById(R.id.edit_bottom_btn_ce_manager).setOnClickListener(this);
        // Makes the first notifyData call open the first effect group, unless that call switches
        // to a new effect.
        mFirstInto = true;
    }

    /**
     * Builds the adapter from mType, so setType must run first. The adapter receives the layout
     * manager and the RecyclerView so it can scroll and refresh rows itself.
     */
    public void start(ShareDialog dialog) {
        mBeautyFilterAdapter = new BeautyFilterAdapter(mContext, mType);
        mBeautyFilterAdapter.setOnFmenuItemclickListner(this);
        mBeautyFilterAdapter.setOnSmenuItemclickListner(this);
        mBeautyFilterAdapter.setLinearLayoutManager(mLinearLayoutManager);
        mBeautyFilterAdapter.setRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mBeautyFilterAdapter);
        // The custom item animator and its shared 200 ms durations are installed only when the
        // helper flag reports a platform newer than Jelly Bean MR1; older platforms keep the
        // RecyclerView's default animator.
        if (ApiHelper.AFTER_JELLY_BEAN_MR1) {
            mRecyclerView.setItemAnimator(new MyAnimator());
            mRecyclerView.getItemAnimator().setAddDuration(DURATION_ADD);
            mRecyclerView.getItemAnimator().setRemoveDuration(DURATION_ADD);
            mRecyclerView.getItemAnimator().setMoveDuration(DURATION_ADD);
            mRecyclerView.getItemAnimator().setChangeDuration(DURATION_ADD);
        }
    }

    @Override
    public void onItemClick(int index) {
    }

    @Override
    public void onItemClick(int oldFirstIndex, int oldSecondIndex, int index, Effect.Type type, BeautyFilterAdapter.EffectTypeBean effectTypeBean, BeautyFilterAdapter.EffectBean effectBean) {

        // A second tap within the debounce window is dropped before any selection or undo state
        // changes.
        if (ToolUtils.isFastDoubleClick()) {
            return;
        }
        Effect effect = mBeautyFilterAdapter.getCurrentSelectEffect();
        // With no current selection the old key stays empty and no old parameter list is looked
        // up. The undo record then gets null for both the old effect and the old parameters, so
        // undoing it clears the new effect.
        String currentSelectKey = "";
        if (effect != null) {
            currentSelectKey = effect.key;
        }
        // A click on a different effect switches to that effect and keeps the menu closed. A click
        // on the selected effect leaves the selection as it is and opens the second menu.
        boolean isOpenMenu = true;
        if (!currentSelectKey.equals(effectBean.effect.key)) {
            mBeautyFilterAdapter.setCurrentSelectEffect(effectBean.effect);
            // The old first-level row, the old second-level row and the clicked row are refreshed
            // so that their selection highlight matches the new choice.
            mBeautyFilterAdapter.notifyItemChanged(oldFirstIndex);
            mBeautyFilterAdapter.notifyItemChanged(oldSecondIndex);
            mBeautyFilterAdapter.notifyItemChanged(index);

            isOpenMenu = false;
            if (mOnChangeControlListener != null) {
                mOnChangeControlListener.onResetCheck(true);
            }
            currentEffect = effectBean.effect;
        } else {
            currentEffect = effect;
        }
        List<AdjustItem> paramOldList =null;
        if (effect !=null){
            // Old parameters are read before changeEffect applies the new ones, so the undo record
            // keeps the values the old effect had.
            paramOldList =mBeautyPresenter.getEffectParamList(type, effect.key);
        }
        List<AdjustItem> paramNewList = mBeautyPresenter.getEffectParamList(type, effectBean.effect.key);
        if (isOpenMenu) {
            showSecondMenu();
            // The sliders are rebound to the fresh parameter list each time the menu opens, so
            // each slider listener points at the current effect's items.
            setShawdow(paramNewList, effectBean.effect.key);
            // Records the menu opening as an undoable step; undoing it hides the second menu again
            // through updateToSecondUI(false).
            ToSecondgUndoOperation op = new ToSecondgUndoOperation(mUndoOwner);
            op.setParam(true);
            mUndoMgr.addUndoable(null, op);
            mEffectAdjustListener.onUndoStatusChanged();
        } else {
            LightingUndoOperation op = new LightingUndoOperation(mUndoOwner);
            LightingParamItem oldLightingParamItem =null;
            if (paramOldList != null) {
                oldLightingParamItem = adjustItemToLightingParamItem(paramOldList);
            }
            LightingParamItem newLightingParamItem = adjustItemToLightingParamItem(paramNewList);
            // Applies the new effect before the operation is recorded. Later, undo re-applies the
            // old pair, or clears the new effect when there was no old one.
            changeEffect(effectBean.effect,newLightingParamItem);
            op.setParam(effect, effectBean.effect, oldLightingParamItem, newLightingParamItem);
            mUndoMgr.addUndoable(null, op);
            mEffectAdjustListener.onUndoStatusChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_bottom_btn_ce_manager:
                // Opens the texture manager from the activity given to setActivity; this case has
                // no debounce, unlike the other cases.
                TextureManagerActivity.startActivity(mActivity);
                break;
            case R.id.shadow_second_edit_ok:
                if (ToolUtils.isFastDoubleClick()) {
                    return;
                }
                hideSecondMenu();
                // Closing through OK is recorded as a step whose undo reopens the menu for
                // currentEffect.
                ToSecondgUndoOperation op = new ToSecondgUndoOperation(mUndoOwner);
                op.setParam(false);
                mUndoMgr.addUndoable(null, op);
                mEffectAdjustListener.onUndoStatusChanged();
                break;
            case R.id.shadow_second_value_title:
            case R.id.menu_shadow_value:
                if (ToolUtils.isFastDoubleClick()) {
                    return;
                }
                resetShadowValue();
                break;
            case R.id.shadow_second_angle_title:
            case R.id.menu_shadow_angel_value:
                if (ToolUtils.isFastDoubleClick()) {
                    return;
                }
                resetShadowAngle();
                break;
        }
    }

    /**
     * Drops the current selection and clears its effect, recording an operation whose new side is
     * null: undo re-applies the old effect and its parameters, and redo clears it again. Returns
     * false and does nothing when no effect is selected.
     */
    public boolean resetShadow() {
        Effect effect = mBeautyFilterAdapter.getCurrentSelectEffect();
        if (effect != null) {
            int oldFirstIndex = mBeautyFilterAdapter.getSelectFirstIndex();
            int oldSecondIndex = mBeautyFilterAdapter.getSelectSecondIndex();
            mBeautyFilterAdapter.setCurrentSelectEffect(null);
            mBeautyFilterAdapter.notifyItemChanged(oldFirstIndex);
            mBeautyFilterAdapter.notifyItemChanged(oldSecondIndex);
            // Parameters are read under Effect.Type.Lighting before clearEffect runs, so the undo
            // record holds the values that were active.
            List<AdjustItem> paramOldList = mBeautyPresenter.getEffectParamList(Effect.Type.Lighting, effect.key);
            LightingUndoOperation op = new LightingUndoOperation(mUndoOwner);
            LightingParamItem oldLightingParamItem = adjustItemToLightingParamItem(paramOldList);
            op.setParam(effect, null, oldLightingParamItem, null);
            mUndoMgr.addUndoable(null, op);
            mEffectAdjustListener.onUndoStatusChanged();
            clearEffect(effect);
            if (mOnChangeControlListener != null) {
                mOnChangeControlListener.onResetCheck(false);
            }
            return true;
        }
        return false;

    }

    /**
     * 滤镜强度重置
     */
    private void resetShadowValue() {
        // Reads the intensity item from the list bound by setShawdow, so the second menu must have
        // been opened at least once, and currentEffect must be non-null for the key lookup.
        ParamItem paramItem = mSaturationEffectItems.get(0).paramItem;
        ParamFloatItem paramFloatItem = (ParamFloatItem) paramItem;
        float oldValue = paramFloatItem.value;
        float newValue = paramFloatItem.defaultValue;
        // Does nothing when the value already equals the default, so no empty undo step is
        // recorded. Example: value 60 and default 50 move the slider to 50 and record the step
        // 60→50.
        if (newValue != oldValue) {//当前值和默认值不相等
            shadowSeekBar.setValue(newValue);
            AdjustItemKey mItem = AdjustHelper.getLightAdjustItem(new LightingKeyItem(paramFloatItem.key, paramFloatItem.effectKey), currentEffect.key);
            FloatAdjustUndoOperation<RelativeLayout> opValue = new FloatAdjustUndoOperation<RelativeLayout>(mUndoOwner);
            // The same number is passed as the actual value and the display value for both the old
            // and the new side, because a reset has no separate display value.
            opValue.setParam(mEffectAdjustListener, mItem, oldValue, oldValue, newValue, newValue);
            opValue.setListener(mUndoListener);
            mUndoMgr.addUndoable(null, opValue);
            mEffectAdjustListener.onUndoStatusChanged();
            // Applies the reset through the listener as a finished seek, after the undo step has
            // been recorded.
            mEffectAdjustListener.onSeekStopped(mItem, newValue, newValue);
        }
    }

    /**
     * 滤镜角度重置
     */
    private void resetShadowAngle() {
        // Same flow as the intensity reset, but uses item 1, the angle, and the angle slider.
        ParamItem paramItemAngel = mSaturationEffectItems.get(1).paramItem;
        ParamFloatItem paramFloatItemAngel = (ParamFloatItem) paramItemAngel;
        float oldValue = paramFloatItemAngel.value;
        float newValue = paramFloatItemAngel.defaultValue;
        if (paramFloatItemAngel.defaultValue != paramFloatItemAngel.value) {//当前值和默认值不相等
            shadowAngelSeekBar.setValue(newValue);
            AdjustItemKey mItem = AdjustHelper.getLightAdjustItem(new LightingKeyItem(paramFloatItemAngel.key, paramFloatItemAngel.effectKey), currentEffect.key);


            FloatAdjustUndoOperation<RelativeLayout> opValue = new FloatAdjustUndoOperation<RelativeLayout>(mUndoOwner);
            opValue.setParam(mEffectAdjustListener, mItem, oldValue, oldValue, newValue, newValue);
            opValue.setListener(mUndoListener);
            mUndoMgr.addUndoable(null, opValue);
            mEffectAdjustListener.onUndoStatusChanged();
            mEffectAdjustListener.onSeekStopped(mItem, newValue, newValue);
        }
    }


    /**
     * Binds both sliders to a parameter list that has the intensity at index 0 and the angle at
     * index 1. An empty list leaves the sliders as they are; a list with a single item fails when
     * index 1 is read.
     */
    public void setShawdow(List<AdjustItem> adjustList, String effectKey) {
        if (!adjustList.isEmpty()) {//判断list是否为空
            mSaturationEffectItems = adjustList;
            //记录滤镜值value
            mFilterValues = new ArrayList<>();
            for (AdjustItem item : adjustList) {
                ParamFloatItem i = (ParamFloatItem) item.paramItem;
                mFilterValues.add(i.value);
            }
            ParamItem paramItem = adjustList.get(0).paramItem;
            ParamFloatItem paramFloatItem = (ParamFloatItem) paramItem;
            // Intensity values are truncated to int before they reach the slider and label.
            // Example: value 55.7, step 1, max 100 gives the range 10..100 with default 55 and the
            // label "55%".
            int value = (int) paramFloatItem.value;
            int step = (int) paramFloatItem.step;
            // The lower bound of the intensity slider is fixed at 10 whatever the item's own min
            // is, and is also passed as the third range argument.
            int min = 10;
            int max = (int) paramFloatItem.max;
            shadowSeekBar.setSeekLength(min, max, min, step);
            shadowSeekBar.setDefaultValue(value);
            SeekBarChangeListener seekBarChangeListener = new SeekBarChangeListener(adjustList.get(0), 0, shadowValue, effectKey);
            shadowSeekBar.setOnSeekChangeListener(seekBarChangeListener);
            shadowValue.setText((int) paramFloatItem.value + "%");
            //设置角度
            ParamItem paramAngelItem = adjustList.get(1).paramItem;
            ParamFloatItem paramAngelFloatItem = (ParamFloatItem) paramAngelItem;
            // The angle slider takes its range from the item's min and max truncated to int,
            // passes 0 as the third range argument, and keeps step and value as floats.
            shadowAngelSeekBar.setSeekLength((int) paramAngelFloatItem.min, (int) paramAngelFloatItem.max, 0, paramAngelFloatItem.step);
            shadowAngelSeekBar.setDefaultValue(paramAngelFloatItem.value);
            // Each slider gets a new listener that carries its index (0 means percent, 1 means
            // degrees) and the effect key used to build its adjust key.
            SeekBarChangeListener ang = new SeekBarChangeListener(adjustList.get(1), 1, shadowAngelValue, effectKey);
            shadowAngelSeekBar.setOnSeekChangeListener(ang);
            shadowAngelValue.setText((int) paramAngelFloatItem.value + "°");
        }
    }

    /**
     * 更新强度和角度标签
     *
     * @param stength    强度
     * @param angleLabel 角度
     */
    public void updateInfo(String stength, String angleLabel) {
        // Picks a format string by mType, then rebuilds the info text from the current text of the
        // first-level view. A null or empty argument keeps the matching old part.
        String src, dst;

        if (mType == Effect.Type.Filter) {
            src = getResources().getString(R.string.edit_filter_info);
        } else {
            src = getResources().getString(R.string.edit_shadow_info);
        }

        // Expects text of the form "a, b, strength, angle". Parts 0 and 1 are passed through to
        // the format string, and parts 2 and 3 are the fallbacks.
        String str = (String) mFirstInfoView.getText();
        if (!TextUtils.isEmpty(str)) {
            String[] strs = str.split(",");
            StringBuilder sb = new StringBuilder();

            // 强度
            if (!TextUtils.isEmpty(stength)) {
                // Example: old text "x, y, 40%, 30°" with strength "70" and a null angle builds
                // "70% , 30°", which is then formatted with "x" and "y".
                sb.append(stength + "%");
            } else {
                sb.append(strs[2].trim());
            }

            // 角度
            if (!TextUtils.isEmpty(angleLabel)) {
                sb.append(", " + angleLabel + "°");
            } else {
                sb.append(" , " + strs[3].trim());
            }

            dst = String.format(src, strs[0].trim(), strs[1].trim(), sb.toString());

            // Both info views receive the same text, so the first-level and second-level headers
            // stay in step.
            mFirstInfoView.setText(dst);
            mSecondInfoView.setText(dst);
        }
    }


    public void setOnResetCheckListener(BeautyController.OnResetCheckListener listener) {
        this.mOnChangeControlListener = listener;
    }

    /**
     * Syncs the panel with the effect the presenter reports for mType. With no effect, the
     * selection and currentEffect are cleared; otherwise the reset control is marked as active.
     */
    public void notifyData() {
        Effect effect = mBeautyPresenter.getCurrentEffect(mType);
        if (effect == null) {
            if (mBeautyFilterAdapter != null) {
                int index = mBeautyFilterAdapter.getSelectSecondIndex();
                mBeautyFilterAdapter.setCurrentSelectEffect(null);
                // An index of -1 means no second-level row was selected, so no row is refreshed.
                if (index != -1) {
                    mBeautyFilterAdapter.notifyItemChanged(index);
                }
            }
            currentEffect = null;
            if (mOnChangeControlListener != null) {
                mOnChangeControlListener.onResetCheck(false);
            }
        } else {
            if (mOnChangeControlListener != null) {
                mOnChangeControlListener.onResetCheck(true);
            }
        }
        if (mBeautyFilterAdapter != null) {
            // If the presenter's effect differs from the one this panel is editing, it is adopted
            // and scrolled into view. Otherwise the first call opens the first group and later
            // calls refresh every row.
            if (effect != null && !effect.equals(currentEffect)) {//外部的选择的效果和当前选择的效果不一致
                currentEffect = effect;
                mBeautyFilterAdapter.setCurrentSelectEffect(effect);
                mBeautyFilterAdapter.scrollToSelect();
            } else if (mFirstInto) {//第一次进入时展开第一个效果分组
                mBeautyFilterAdapter.openFistEffectTypeBean();
                mFirstInto = false;
            } else {
                mBeautyFilterAdapter.notifyDataSetChanged();
            }
        }
        // Runs on every sync, so the saved snapshot always reflects the effect the presenter
        // reported last.
        saveOldEffect(effect);
    }

    /**
     * Snapshot that saveOldEffect builds, or null when no effect is active.
     */
    LightingParamItem oldLightingParamItem = null;

    /**
     * Takes the values from the mType parameter list, then builds the snapshot from the
     * Effect.Type.Lighting list, overriding its value and angle with those values. Both lists must
     * have at least two items.
     */
    private void saveOldEffect(Effect effect) {
        Effect.Type oldType = mType;
        if (effect != null) {
            String oldTypekey = effect.key;
            List<AdjustItem> paramList = mBeautyPresenter.getEffectParamList(oldType, oldTypekey);
            AdjustItem adjustItem = paramList.get(0);
            ParamFloatItem paramFloatItem = (ParamFloatItem) adjustItem.paramItem;
            float oldShadowValue = paramFloatItem.value;
            AdjustItem angleAdjustItem = paramList.get(1);
            ParamFloatItem angleParamFloatItem = (ParamFloatItem) angleAdjustItem.paramItem;
            float oldShadowAngleValue = angleParamFloatItem.value;
            List<AdjustItem> paramOldList = mBeautyPresenter.getEffectParamList(Effect.Type.Lighting, oldTypekey);
            oldLightingParamItem = adjustItemToLightingParamItem(paramOldList, oldShadowValue, oldShadowAngleValue);
        } else {
            oldLightingParamItem = null;
        }
    }
    /**
     * 二级菜单动画的位移高度
     */
    private int mMenuHeight;

    /**
     * Makes the menu visible and slides it up from mMenuHeight to 0 over 300 ms; the state flag is
     * set at once, not when the animation ends.
     */
    public void showSecondMenu() {
        mSecondMenuView.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mSecondMenuView, "translationY", mMenuHeight * 1f, 0);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        isShowSecondMenu = true;
    }

    /**
     * Slides the menu back down by mMenuHeight over 300 ms without changing its visibility, and
     * clears the state flag at once.
     */
    public void hideSecondMenu() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mSecondMenuView, "TranslationY", 0, mMenuHeight * 1f);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        isShowSecondMenu = false;
    }

    @Override
    public int getTitle() {
        return R.string.edit_texture_title;
    }

    @Override
    public AnimationAdapter getAnimationListener() {
        return null;
    }

    /**
     * Returns false after closing an open second menu, which also records an undoable close step;
     * returns true when there is no menu to close.
     */
    @Override
    public boolean onBack() {
        if (isShowSecondMenu) {
            hideSecondMenu();
            ToSecondgUndoOperation op = new ToSecondgUndoOperation(mUndoOwner);
            op.setParam(false);
            mUndoMgr.addUndoable(null, op);
            mEffectAdjustListener.onUndoStatusChanged();
            return false;
        }
        return true;
    }

    /**
     * Undo record for switching, applying or clearing a lit effect. The old and new effects and
     * their parameters are stored, and null stands for "no effect" on that side.
     */
    private static class LightingUndoOperation extends UndoOperation<RecyclerLayout> {
        /**
         * Parcelling goes through a creator from DummyParcelableCreator, and writeToParcel writes
         * nothing.
         */
        private static final Parcelable.Creator<LightingUndoOperation> CREATOR =
                new DummyParcelableCreator<>();
        public Effect mOldEffect;
        public Effect mNewEffect;
        public LightingParamItem mNewParam;
        public LightingParamItem mOldParam;

        public LightingUndoOperation(UndoOwner owner) {
            super(owner);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        @Override
        public void commit() {

        }

        @Override
        public void undo() {
            RecyclerLayout data = getOwnerData();
            // Re-applies the old effect only when both the effect and its parameters exist;
            // otherwise it clears the new effect, which is what resetShadow's record needs in the
            // other direction.
            if (mOldEffect != null&&mOldParam!=null) {
                data.changeEffect(mOldEffect, mOldParam);
            } else {
                data.clearEffect(mNewEffect);
            }
            // Updates the list selection to the old effect, or clears the selection when the old
            // effect is null.
            data.updateFirstUI(mOldEffect);
        }

        @Override
        public void redo() {
            RecyclerLayout data = getOwnerData();
            // Mirror of undo: applies the new effect if it and its parameters are present, and
            // otherwise clears the old effect, as a reset record does.
            if (mNewEffect != null&&mNewParam!=null) {
                data.changeEffect(mNewEffect, mNewParam);
            } else {
                data.clearEffect(mOldEffect);
            }
            data.updateFirstUI(mNewEffect);

        }

        public void setParam(Effect oldEffect, Effect newEffect, LightingParamItem oldParam, LightingParamItem newParam) {
            mOldEffect = oldEffect;
            mNewEffect = newEffect;
            mOldParam = oldParam;
            mNewParam = newParam;
        }
    }

    /**
     * Undo record for entering (true) or leaving (false) the second menu. Undo applies the
     * opposite state and redo applies the stored one.
     */
    private static class ToSecondgUndoOperation extends UndoOperation<RecyclerLayout> {
        private static final Parcelable.Creator<ToSecondgUndoOperation> CREATOR =
                new DummyParcelableCreator<>();
        public boolean mIsIn;

        public ToSecondgUndoOperation(UndoOwner owner) {
            super(owner);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        @Override
        public void commit() {

        }

        @Override
        public void undo() {
            RecyclerLayout data = getOwnerData();
            data.updateToSecondUI(!mIsIn);
        }

        @Override
        public void redo() {
            RecyclerLayout data = getOwnerData();
            data.updateToSecondUI(mIsIn);
        }

        public void setParam(boolean isIn) {
            mIsIn = isIn;
        }
    }

    public void setEffectAdjustListener(OnEffectAdjustListener mEffectAdjustListener) {
        this.mEffectAdjustListener = mEffectAdjustListener;
    }

    @Override
    public boolean canUndo() {
        // Checks for null because the manager only exists after setUndoManager runs.
        return mUndoMgr != null && mUndoMgr.countUndos(null) > 0;
    }

    @Override
    public boolean canRedo() {
        return mUndoMgr != null && mUndoMgr.countRedos(null) > 0;
    }

    @Override
    public void undo() {
        if (canUndo()) {
            // Steps back one operation, passing a null owner just as every addUndoable call in
            // this class does.
            mUndoMgr.undo(null, 1);
        }

    }

    @Override
    public void redo() {
        if (canRedo()) {
            mUndoMgr.redo(null, 1);
        }

    }

    /**
     * Re-reads every lighting parameter of currentEffect from the presenter and pushes it back
     * with Math.round. Example: 42.6 is applied as 43 while the slider shows 42.6 and the label
     * shows "42%".
     */
    public void updateUI() {
        List<AdjustItem> paramList = mBeautyPresenter.getEffectParamList(Effect.Type.Lighting, currentEffect.key);
        int size = paramList.size();
        for (int i = 0; i < size; i++) {
            AdjustItem adjustItem = paramList.get(i);
            AdjustItemKey key = AdjustHelper.getLightAdjustItem(new LightingKeyItem(adjustItem.paramItem.key, adjustItem.paramItem.effectKey), currentEffect.key);
            AdjustItem data = mBeautyPresenter.getAdjustItemData(key);
            float value = ((ParamFloatItem) data.paramItem).value;
            // Item 0 drives the intensity slider, and every later item drives the angle slider.
            mBeautyPresenter.setEffectParams(data, Math.round(value), true);

            if (i == 0) {
                // The listener is detached before setValue so that the programmatic move does not
                // start a seek or record a new undo step. A new listener is then attached.
                shadowSeekBar.setOnSeekChangeListener(null);
                shadowSeekBar.setValue(value);
                shadowValue.setText((int) value + "%");
                SeekBarChangeListener seekBarChangeListener = new SeekBarChangeListener(adjustItem, 0, shadowValue, currentEffect.key);
                shadowSeekBar.setOnSeekChangeListener(seekBarChangeListener);
            } else {
                shadowAngelSeekBar.setOnSeekChangeListener(null);
                shadowAngelSeekBar.setValue(value);
                shadowAngelValue.setText((int) value + "°");
                SeekBarChangeListener seekBarChangeListener = new SeekBarChangeListener(adjustItem, 1, shadowAngelValue, currentEffect.key);
                shadowAngelSeekBar.setOnSeekChangeListener(seekBarChangeListener);
            }
        }
    }

    /**
     * Initialises the model entry before any parameter is sent, then sends intensity and angle
     * between the group begin and end calls so that the listener can treat them as one change.
     */
    public void changeEffect(Effect effect,LightingParamItem paraItem) {
        mBeautyPresenter.initEffectModelEntry(Effect.Type.Lighting, effect.key);
        mEffectAdjustListener.onGroupChangeBegin();
        ValueParam valueParam = paraItem.valueParem;
        AdjustItemKey adjustValueItemKey = AdjustHelper.getLightAdjustItem(new LightingKeyItem(valueParam.key, valueParam.effectKey), effect.key);
        // The stored value is passed as both the actual value and the display value.
        mEffectAdjustListener.onSeekChanged(adjustValueItemKey,valueParam.value,valueParam.value);
        AngleParam angleParam =paraItem.angleParem;
        AdjustItemKey adjustAngleItemKey = AdjustHelper.getLightAdjustItem(new LightingKeyItem(angleParam.key, angleParam.effectKey), effect.key);
        mEffectAdjustListener.onSeekChanged(adjustAngleItemKey,angleParam.angle,angleParam.angle);
        mEffectAdjustListener.onGroupChangeEnd();
        // currentEffect is updated only after both parameters have been sent.
        currentEffect=effect;
    }

    /**
     * Clears through the listener under Effect.Type.Lighting whatever mType is, and forgets the
     * current effect. The adapter selection is left unchanged.
     */
    public void clearEffect(Effect effect) {
        mEffectAdjustListener.onClearEffect(Effect.Type.Lighting, effect.key);
        currentEffect = null;

    }
    /**
     * Pair of intensity and angle parameters that the undo records store and changeEffect applies.
     */
    static class LightingParamItem {
        public ValueParam valueParem;
        public AngleParam angleParem;
    }
    static class ValueParam {
        public String key;
        public float value;
        public String effectKey;
    }

    static class AngleParam {
        public String key;
        public float angle;
        public String effectKey;
    }


    /**
     * Copies the current values of items 0 and 1; passing -1 tells the helpers to keep each item's
     * own value.
     */
    public static LightingParamItem adjustItemToLightingParamItem(List<AdjustItem> adjustItems) {
        return adjustItemToLightingParamItem(adjustItems,-1,-1);

    }

    /**
     * Needs at least two items: item 0 becomes the intensity and item 1 becomes the angle.
     * newValue and newAngle replace the item values unless they are -1.
     */
    public static LightingParamItem adjustItemToLightingParamItem(List<AdjustItem> adjustItems,float newValue,float newAngle) {
        LightingParamItem lightingParamItem = new LightingParamItem();
        AdjustItem adjustValueItem = adjustItems.get(0);
        lightingParamItem.valueParem = adjustItemToValueParam(adjustValueItem,newValue);
        AdjustItem adjustAngleItem = adjustItems.get(1);
        lightingParamItem.angleParem = adjustItemToAngleParam(adjustAngleItem,newAngle);
        return lightingParamItem;
    }

    public static ValueParam adjustItemToValueParam(AdjustItem adjustItem,float newValue) {
        ParamFloatItem paramFloatItem = (ParamFloatItem) adjustItem.paramItem;
        ValueParam valueParam = new ValueParam();
        // -1 means "use the item's value". Example: -1 with item value 35 gives 35, and 50 gives
        // 50. An actual override of -1 therefore can't be stored through this path.
        valueParam.value=newValue==-1? paramFloatItem.value:newValue;
        valueParam.key=paramFloatItem.key;
        valueParam.effectKey=paramFloatItem.effectKey;
        return valueParam;
    }

    public static AngleParam adjustItemToAngleParam(AdjustItem adjustItem, float newangle) {
        ParamFloatItem paramFloatItem = (ParamFloatItem) adjustItem.paramItem;
        AngleParam valueParam = new AngleParam();
        valueParam.angle=newangle==-1? paramFloatItem.value:newangle;
        valueParam.key=paramFloatItem.key;
        valueParam.effectKey=paramFloatItem.effectKey;
        return valueParam;
    }

    /**
     * Brings the adapter selection in line with an undo or redo result. For a non-null effect the
     * old row is refreshed before the new effect is selected and scrolled to; for null the
     * selection is cleared and then its row is refreshed.
     */
    public void updateFirstUI(Effect effect) {
        if (effect !=null){
            int index = mBeautyFilterAdapter.getSelectSecondIndex();
            mBeautyFilterAdapter.notifyItemChanged(index);
            mBeautyFilterAdapter.setCurrentSelectEffect(effect);
            mBeautyFilterAdapter.scrollToSelect();
            if (mOnChangeControlListener != null) {
                mOnChangeControlListener.onResetCheck(true);
            }
        }else {
            int index = mBeautyFilterAdapter.getSelectSecondIndex();
            mBeautyFilterAdapter.setCurrentSelectEffect(null);
            mBeautyFilterAdapter.notifyItemChanged(index);
            if (mOnChangeControlListener != null) {
                mOnChangeControlListener.onResetCheck(false);
            }
        }
    }

    /**
     * Passes a reorder by keys on to the adapter; this class keeps no order state of its own.
     */
    public void moveEffect(String move, String to) {
        mBeautyFilterAdapter.moveEffect(move, to);
    }

    /**
     * Used by ToSecondgUndoOperation. Reopening reloads the lighting parameters of currentEffect
     * and rebinds the sliders, so currentEffect must be non-null at that point.
     */
    public void updateToSecondUI(boolean isIn) {
        if (isIn) {
            List<AdjustItem> paramNewList = mBeautyPresenter.getEffectParamList(Effect.Type.Lighting, currentEffect.key);
            showSecondMenu();
            setShawdow(paramNewList, currentEffect.key);
        } else {
            hideSecondMenu();
        }
    }


    /**
     * Key and effect key that AdjustHelper.getLightAdjustItem combines with an effect key to build
     * an AdjustItemKey.
     */
    public static class LightingKeyItem {
        public String key;
        public String effectKey;

        public LightingKeyItem(String key, String effectKey) {
            this.key = key;
            this.effectKey = effectKey;
        }
    }

    /**
     * Inner listener tied to a single slider. It updates the label and the info text while the
     * user drags, forwards the values to the adjust listener, and records one undo step per drag
     * when the drag ends.
     */
    public class SeekBarChangeListener implements SeekBar.OnSeekChangeListener {
        private TextView mValueView;
        private AdjustItemKey mItem;
        private int mIndex;
        private AdjustItem mAdjustItem;
        float mPrevActualValue; // previous actual progress
        float mPrevDisplayValue;

        public SeekBarChangeListener(AdjustItem adjustItem, int index, TextView textView, String effectKey) {
            mAdjustItem = adjustItem;
            mIndex = index;
            mValueView = textView;
            // The adjust key is built once, from the effect key given at construction, so a
            // listener stays tied to the effect whose list it was bound with.
            mItem = AdjustHelper.getLightAdjustItem(new LightingKeyItem(mAdjustItem.paramItem.key, mAdjustItem.paramItem.effectKey), effectKey);
        }

        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {
            // Keeps the values from the start of the drag; onSeekStopped uses them as the old side
            // of the undo step.
            mPrevActualValue = currentValue;
            mPrevDisplayValue = currDisplayValue;

        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            onSeekChanged(mAdjustItem, mIndex, currentValue, currDisplayValue);

        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            onSeekStopped(mAdjustItem, mIndex, currentValue, currDisplayValue);

        }

        public void onSeekChanged(AdjustItem adjustItem, int index, float currentValue, float currentRawValue) {
            if (index == 0) {
                // Index 0 shows a percent label and updates only the strength part of the info;
                // any other index shows degrees and updates only the angle part.
                mValueView.setText((int) currentRawValue + "%");
                RecyclerLayout.this.updateInfo("" + (int) currentRawValue, null);
            } else {
                mValueView.setText((int) currentRawValue + "°");
                RecyclerLayout.this.updateInfo(null, "" + (int) currentRawValue);
            }

            mEffectAdjustListener.onSeekChanged(mItem, currentValue, currentRawValue);
        }

        public void onSeekStopped(AdjustItem adjustItem, int index, float currentValue, float currentRawValue) {
            if (index == 0) {
                mValueView.setText((int) currentRawValue + "%");
                RecyclerLayout.this.updateInfo("" + (int) currentRawValue, null);
            } else {
                mValueView.setText((int) currentRawValue + "°");
                RecyclerLayout.this.updateInfo(null, "" + (int) currentRawValue);
            }
            // One float undo step covers the whole drag, from the start values to the final
            // values. The shared UndoListener is attached so that undo and redo refresh the
            // sliders.
            FloatAdjustUndoOperation<RelativeLayout> op = new FloatAdjustUndoOperation<RelativeLayout>(mUndoOwner);
            op.setParam(mEffectAdjustListener, mItem, mPrevActualValue, mPrevDisplayValue, currentValue, currentRawValue);
            op.setListener(mUndoListener);
            mUndoMgr.addUndoable(null, op);
            mEffectAdjustListener.onUndoStatusChanged();
            // The final value is applied after the step has been recorded, and the undo status
            // callback is fired first.
            mEffectAdjustListener.onSeekStopped(mItem, currentValue, currentRawValue);

        }
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must run before any interaction. It registers this view as the data of the owner named
     * "Lighting", which the nested operations read through getOwnerData, and it creates the shared
     * undo listener.
     */
    public void setUndoManager(UndoManager mUndoMgr) {
        this.mUndoMgr = mUndoMgr;
        mUndoOwner = mUndoMgr.getOwner("Lighting", this);
        mUndoListener = new UndoListener(this);
    }

    /**
     * Receives value changes from int and float adjust undo operations and refreshes the sliders.
     * Both callbacks ignore their arguments and re-read everything through updateUI.
     */
    private static class UndoListener implements IntAdjustUndoOperation.IListener,FloatAdjustUndoOperation.IListener {
        WeakReference<RecyclerLayout> mViewWptr;

        UndoListener(RecyclerLayout view) {
            // A weak reference, so this listener does not keep the view reachable; after the view
            // is collected both callbacks do nothing.
            mViewWptr = new WeakReference<RecyclerLayout>(view);
        }

        @Override
        public void onItemChanged(AdjustItemKey adjustItem, int newValue) {
            RecyclerLayout view = mViewWptr.get();
            if (view != null) {
                view.updateUI();
            }
        }

        @Override
        public void onItemChanged(AdjustItemKey adjustItem, float newValue, float newDisplayValue) {
            RecyclerLayout view = mViewWptr.get();
            if (view != null) {
                view.updateUI();
            }
        }
    }
}
