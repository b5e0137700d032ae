/*
 * Builds a horizontally scrolling row of adjustment items, such as exposure, contrast and hue. It
 * makes one item for each parameter that AdjustHelper lists and the local style table also covers,
 * and binds one shared seek bar to whichever item is selected. Parameter values live in the
 * presenter's AdjustItem data; this class reads them for display and sends slider movement on to
 * the OnEffectAdjustListener. Each selection change, completed drag and reset-all is pushed onto
 * the UndoManager so it can be undone and redone. setPresenter, setUndoManager and
 * setEffectAdjustListener must be called before init, and init before showView, since those
 * methods dereference the presenter, undo owner and listener. The selected key and scroll offset
 * sit in static fields, so a new instance reopens at the same item and offset until onDestroy
 * clears them.
 */
package us.renbenix.mix.modules.beauty.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.ui.widget.SeekBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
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
import us.renbenix.mix.toolkit.utils.ResourceHelper;

public class EditHorizontalAdjustMenuView implements View.OnClickListener,EditHorizontalScrollAdjustView.OnScrollChangedListener,IUndoController{
    private ViewGroup mRootView;
    private Context mContext;
    private ViewGroup mEnuItemsLayout;
    private ImageView mItemLabel;
    private TextView mItemVal;
    private EditHorizontalScrollAdjustView mAdjustScrollView;
    private SeekBar mSeekBar;
    private View mSeekMenu;

   /**
    * Key of the selected item, static so it outlives this instance; init restores the selection
    * from it, clickAdjustItem updates it and onDestroy clears it.
    */
   private static String sCheckedKey;


    /**
     * Currently selected item. showView, resetSeekBar, resetAll, setResetViewVisibility and the
     * seek callbacks all dereference it, so init must have set it first, which needs at least one
     * created item.
     */
    private UiData mCurrItemView;
    private OnEffectAdjustListener mEffectAdjustListener;
    private BeautyPresenter mPresenter;
    /**
     * Style for each key, in menu display order; init rebuilds mUiDatas in this same order.
     */
    private LinkedHashMap<String,UiStyleBean> mUiDataBeans;



    private BeautyController.OnResetCheckListener mOnChangeControlListener;
    private boolean mIsHSLSupport;
    /**
     * Item views by key. createItemView fills this in AdjustHelper order, then init replaces it
     * with a map in style-table order, which clickAdjustItem uses to find an item's on-screen
     * index.
     */
    private LinkedHashMap<String,UiData> mUiDatas = new LinkedHashMap<String,UiData>();
    /**
     * Baseline copies of each parameter, taken once by initOldParams; getTotalAdjustChanges
     * compares against them to report net changes for the session.
     */
    private LinkedHashMap<String,ParamFloatItem> mOldParams = new LinkedHashMap<String,ParamFloatItem>();

    private SeekBarListenerImpl mSeekBarListenerImpl = new SeekBarListenerImpl();
    /**
     * Width of one menu item in pixels, read from the first item that is laid out; it stays 0, and
     * is read again on the next click, while items still have zero width.
     */
    private int mItemWidth = 0;
    //Undo
    private UndoManager mUndoMgr;
    private UndoOwner mUndoOwner;
    private static String UNDO_TAG = "adjust";
/**
 * After each click on the already selected item, slot 0 holds that click's time, so the next click
 * can be compared against it for a double click.
 */
private long[] mDoubleClick = new long[2];
    public EditHorizontalAdjustMenuView(Context context) {
        mContext = context;
        // The inflated root is cast to OnMenuChangeView, so the layout's root view must implement
        // it.
        mRootView = (ViewGroup)View.inflate(context,R.layout.edit_bottom_hor_menu_adjust_param_layout,null);
        ((OnMenuChangeView)mRootView).setTitle(R.string.edit_adjustment_title);
        mEnuItemsLayout = (ViewGroup)mRootView.findViewById(R.id.menu_items);
        mItemLabel =(ImageView) mRootView.findViewById(R.id.item_label);
        mItemVal = (TextView)mRootView.findViewById(R.id.item_val);
        mAdjustScrollView = (EditHorizontalScrollAdjustView)mRootView.findViewById(R.id.menu_scroll);
        mSeekBar = (SeekBar)mRootView.findViewById(R.id.item_seek_bar);
        mSeekMenu =mRootView.findViewById(R.id.seek_bar_item_menu);
        mItemLabel.setOnClickListener(this);
        mItemVal.setOnClickListener(this);
    }

    /**
     * Creates an item for every AdjustHelper entry that passes two filters: without HSL support
     * any parameter keyed Highlight or Shadow is dropped, and keys missing from the style table
     * are skipped. It then orders the views, chooses the starting selection and takes the baseline
     * snapshot.
     */
    public void init() {
        boolean isHSLSupport = mPresenter.isHSLSupport(mContext);
        mIsHSLSupport = isHSLSupport;
        LinkedHashMap<String, UiStyleBean> styleHash = getStyleList();
        mUiDataBeans = styleHash;
        List<AdjustItemKey> itemList = AdjustHelper.getAdjustData();
        for (AdjustItemKey item : itemList) {
            if(!isHSLSupport && ("Highlight".equals(item.paramKey) || "Shadow".equals(item.paramKey))){
                continue;
            }
            String key = getKey(item);
            if (styleHash.get(key)==null) {
                continue;
            }
            // Grain amount's step is forced to 1 on the presenter's own item before its view is
            // built, so its value text and seek bar use that step.
            if ("Grain_Amount".equals(key)) {
                AdjustItem adjustItemData = mPresenter.getAdjustItemData(item);
                ((ParamFloatItem)adjustItemData.paramItem).step = 1;
            }
            createItemView(item);
        }
        // The second pass walks the style table rather than AdjustHelper's list, so getStyleList
        // alone decides the on-screen order.
        LinkedHashMap<String,UiData> itemViews = new LinkedHashMap<String,UiData>();
        mEnuItemsLayout.removeAllViews();
        for(Map.Entry<String,UiStyleBean> entry  : styleHash.entrySet()){
           UiData itemView  = mUiDatas.get(entry.getKey());
            if(itemView==null){
                continue;
            }
            // The first added item is the fallback selection, and an item whose key matches the
            // remembered sCheckedKey overrides it. A remembered key that was filtered out
            // therefore falls back to the first item.
            if(mCurrItemView==null){
                mCurrItemView = itemView;
            }
            if(itemView.key.equals(sCheckedKey)){
                mCurrItemView = itemView;
            }
            itemViews.put(entry.getKey(),itemView);
            entry.getValue().setSelectorToBarView(itemView.imageView,itemView.labelView,itemView.valView);
            mEnuItemsLayout.addView(itemView.rootView);
        }
        mUiDatas.clear();
        mUiDatas=itemViews;
        // initOldParams only fills an empty map, so a repeated init keeps the first baseline.
        initOldParams();
    }
   private static int sScrollPosition;
    public void showView(){
        // The scroll view stays invisible until the posted task has applied the saved offset after
        // layout, so the row does not first appear at offset 0 and then jump.
        mAdjustScrollView.setVisibility(View.INVISIBLE);
        mAdjustScrollView.post(new Runnable() {
            @Override
            public void run() {
                mAdjustScrollView.setScrollX(sScrollPosition);
                mAdjustScrollView.setVisibility(View.VISIBLE);
            }
        });
        if(mCurrItemView!=null) {
            // Posted so it runs after layout, when clickAdjustItem can read a real item width.
            // mCurrItemView is cleared first so clickAdjustItem does not treat this same item as
            // the previous selection to unselect and blank.
            mCurrItemView.rootView.post(new Runnable() {
                @Override
                public void run() {
                    UiData curItem = mCurrItemView;
                    mCurrItemView=null;
                    clickAdjustItem(curItem.key);
                    curItem.selected();
                }
            });
        }
        mAdjustScrollView.setOnScrollChangedListener(this);
        // With ischeck true the first argument is ignored and the reset state is recomputed from
        // every parameter.
        setResetViewVisibility(false,true);
    }

    /**
     * Views of one menu item plus its key; the parameter value is not cached here but fetched from
     * the presenter on every getAdjustItem call.
     */
    private class UiData{
        public TextView labelView;
        public TextView valView;
        public AdjustItemKey adjustItemKey;
        public ImageView imageView;
        public View rootView;
        public String key;

        public UiData(View rootView,TextView labelView,ImageView imageView,TextView valView,AdjustItemKey adjustItemKey,String key){
            this.key = key;
            this.rootView = rootView;
            this.labelView = labelView;
            this.valView = valView;
            this.adjustItemKey = adjustItemKey;
            this.imageView = imageView;

        }
        /**
         * Selection is drawn by disabling the icon and texts. UiStyleBean's selectors map the
         * disabled state to the press icon and highlight color. The root view stays enabled, so
         * the item still receives the clicks the double-click check needs.
         */
        public void selected(){
            labelView.setEnabled(false);
            imageView.setEnabled(false);
            valView.setEnabled(false);
        }

        public void unSelected(){
            labelView.setEnabled(true);
            imageView.setEnabled(true);
            valView.setEnabled(true);
        }

        public AdjustItem getAdjustItem(){
            return mPresenter.getAdjustItemData(adjustItemKey);
        }
    }

   /**
    * Builds one item and registers it under its key. The value text is value divided by step,
    * rounded. For example, value 0.3 with step 0.01 shows "30".
    */
   private void createItemView(AdjustItemKey adjustItem) {
        View view = View.inflate(mContext,R.layout.edit_bottom_hor_menu_adjust_param_item,null);
        TextView labelView = (TextView)view.findViewById(R.id.menu_label);
        ImageView imageView = (ImageView)view.findViewById(R.id.menu_image);
        TextView valView = (TextView)view.findViewById(R.id.menu_val);
       final UiData uiData = new UiData(view,labelView,imageView,valView,adjustItem,getKey(adjustItem));
        UiStyleBean uiDataBean = mUiDataBeans.get(uiData.key);
        ParamFloatItem param = (ParamFloatItem)uiData.getAdjustItem().paramItem;
        labelView.setText(mContext.getString(ResourceHelper.getString(mContext, uiDataBean.labelId)));
        valView.setText(String.valueOf(Math.round(param.value/param.step)));

        String val = (String)valView.getText();
        // A rounded zero is blanked so untouched items show no number; a value of -0.4 with step 1
        // also rounds to 0 and is blanked.
        if(!TextUtils.isEmpty(val)&&"0".equals(val)){
            valView.setText("");
        }
       AdjustItem oldAdjustItem = new AdjustItem();
       oldAdjustItem.effectType=adjustItem.effectType;
       try {
           oldAdjustItem.paramItem=(ParamFloatItem)param.clone();
       } catch (CloneNotSupportedException e) {
           e.printStackTrace();
       }
       view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the item that is already selected only checks for a double click.
                // With a click at 1000 ms stored in slot 0, a click at 1300 ms finds 300 < 500 and
                // hands the default to the seek bar. The array copy then moves the newest time
                // into slot 0.
                if(mCurrItemView==uiData){
                  long curTime  = SystemClock.uptimeMillis();
                    if((curTime-mDoubleClick[0])<500){
                  ParamFloatItem param = (ParamFloatItem)mCurrItemView.getAdjustItem().paramItem;
                        mSeekBar.setUndoValue(param.defaultValue);
                    mDoubleClick[0]=0;
                    }
                    mDoubleClick[mDoubleClick.length-1]=curTime;
                    System.arraycopy(mDoubleClick,1,mDoubleClick,0,mDoubleClick.length-1);
                    return;
                }

                // Switching items is itself undoable: the previous and new keys are recorded
                // before the selection changes, which needs mCurrItemView set and setUndoManager
                // already called.
                AdjustItemUndoOperation adjustItemUndoOperation = new AdjustItemUndoOperation(mUndoOwner, mCurrItemView.key, uiData.key);
                mUndoMgr.addUndoable(null, adjustItemUndoOperation);
                mEffectAdjustListener.onUndoStatusChanged();
                clickAdjustItem(uiData.key);
            }
        });
        mUiDatas.put(uiData.key,uiData);
    }

    /**
     * Undo entry for a change of selected item: undo reselects the old key and redo the new one,
     * both through clickAdjustItem on the owner data. commit and writeToParcel do nothing.
     */
    static class AdjustItemUndoOperation extends UndoOperation<EditHorizontalAdjustMenuView> {
        private String newKey;
        private String oldKey;
        private static final Parcelable.Creator<AdjustItemUndoOperation> CREATOR = new DummyParcelableCreator<AdjustItemUndoOperation>();

        public AdjustItemUndoOperation(UndoOwner owner,String oldkey,String newKey) {
            super(owner);
            this.newKey=newKey;
            oldKey = oldkey;
        }

        @Override
        public void commit() {
        }

        @Override
        public void undo() {
            EditHorizontalAdjustMenuView ownerData = getOwnerData();
            ownerData.clickAdjustItem(oldKey);
        }

        @Override
        public void redo() {
            EditHorizontalAdjustMenuView ownerData = getOwnerData();
            ownerData.clickAdjustItem(newKey);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    /**
     * Joins effect key and parameter key with an underscore, for example "AdvanceBase" and "Hue"
     * give "AdvanceBase_Hue", the form used by getStyleList and sCheckedKey.
     */
    private String getKey(AdjustItemKey adjustItem) {
        return adjustItem.effectKey+"_"+adjustItem.paramKey;
    }

    /**
     * Makes the item with this key the selected one. It scrolls it into view, swaps the selected
     * state, reconfigures the shared seek bar for its parameter and prepares the presenter and
     * listener for its effect type. An unknown or null key returns at once.
     */
    public void clickAdjustItem(String key){
        UiData itemView = mUiDatas.get(key);
        if(itemView==null){
            return;
        }
        sCheckedKey = itemView.key;
        AdjustItemKey adjustItem = itemView.adjustItemKey;
        ParamFloatItem param = (ParamFloatItem)itemView.getAdjustItem().paramItem;
        UiStyleBean uiDataBean = mUiDataBeans.get(itemView.key);

        if(mSeekMenu.getVisibility()==View.GONE){
            mSeekMenu.setVisibility(View.VISIBLE);
        }
        int i = 0;
        // Finds the item's index in display order and scrolls so its neighbours are visible. The
        // width is read from the clicked item, so the last item's width is not needed.
        for(Map.Entry<String,UiData> entry: mUiDatas.entrySet()) {
          if(mItemWidth==0){
              mItemWidth = itemView.rootView.getWidth();
          }
            if(itemView==entry.getValue()){
                scrollPosition(i,mItemWidth,300);
            }
            i++;
        }

        if(mCurrItemView!=null){
            ParamFloatItem currParam = (ParamFloatItem)mCurrItemView.getAdjustItem().paramItem;
            mCurrItemView.unSelected();
            // The outgoing item's value text is blanked when its magnitude is within 0.00005 of
            // the default's magnitude; for example 0.00003 against a default of 0 counts as
            // unchanged.
            if(Math.abs(Math.abs(currParam.value)-Math.abs(currParam.defaultValue))<=0.00005d){
                mCurrItemView.valView.setText("");
            }
        }
        mCurrItemView = itemView;
        mCurrItemView.selected();

            float minVal = param.min;
        float maxVal = param.max;
        float currVal = param.value;
        float step = param.step;
        // Hue and temperature draw their track from a bitmap drawable; every other key uses the
        // normal track.
        if(itemView.key.equals("AdvanceBase_Hue")){
            mSeekBar.setDrawMode(SeekBar.DrawMode.BITMAP);
            mSeekBar.setLineDrable(R.drawable.edit_adjust_slider_line_hue);
        }else if(itemView.key.equals("AdvanceBase_Temperature")){
            mSeekBar.setDrawMode(SeekBar.DrawMode.BITMAP);
            mSeekBar.setLineDrable(R.drawable.edit_adjust_slider_line_temperature);
        }else{
            mSeekBar.setDrawMode(SeekBar.DrawMode.NORMAL);
        }
        // The listener is detached while the bar is reset and reloaded, so change events from
        // these calls reach no listener. It is attached again only as the last step, after the
        // model entry is prepared.
        mSeekBar.reset();
        mSeekBar.setOnSeekChangeListener(null);
        // noEffectValue is passed as the bar's neutral point, separate from min, max and step.
        mSeekBar.setSeekLength(minVal,maxVal,param.noEffectValue,step);
        mSeekBar.setValue(currVal);

        if(Math.abs(Math.abs(param.value)-Math.abs(param.defaultValue))<=0.00005d){
            itemView.valView.setText("0");
            mItemLabel.setImageDrawable(uiDataBean.defaultDrawable);
        }else{
            mItemLabel.setImageDrawable(uiDataBean.pressDrawable);
        }
        // The top value text uses the bar's own display mapping of the value, not value divided by
        // step as the item text does.
        mItemVal.setText(String.valueOf(Math.round(mSeekBar.getDisplayValue(currVal))));
        mSeekBarListenerImpl.setAdjustItem(adjustItem);
// set model
        mPresenter.initEffectModelEntry(adjustItem.effectType);
        mEffectAdjustListener.onPrepareAdjust(adjustItem.effectType);
        mSeekBar.setOnSeekChangeListener(mSeekBarListenerImpl);
    }


    /**
     * Animates the horizontal scroll so the items before and after the given position are in view.
     * With width 100, view width 400 and offset 0, position 4 gives nextX 600 > 400, so it scrolls
     * 200. Position 1 at offset 150 gives prev 0 < 150, so it scrolls -150 back to 0.
     */
    public void scrollPosition(int position,int width,long time){
       final int visiblewidth=mAdjustScrollView.getWidth();
        final int nowX = mAdjustScrollView.getScrollX();
        int x =0;
        int prev = (position-1)*width;
        if(prev<nowX){
            x=prev-nowX;
        }
        int nextX = (position+2)*width;
        if(nextX>(nowX+visiblewidth)){
            x=nextX-nowX-visiblewidth;
        }
        // Nothing is animated when both neighbours are already visible; if both tests move it, the
        // right-side shift wins because it is assigned second.
        if(x==0){
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0,x);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets an absolute offset from the start position captured before the
                // animation, not an increment from the current scroll.
                int value = Math.round((Float) animation.getAnimatedValue());
                mAdjustScrollView.setScrollX(nowX+value);
            }
        });
        animator.setDuration(time);
        animator.start();
    }



    /**
     * Seek bar listener for the selected item, retargeted by setAdjustItem in clickAdjustItem. It
     * also serves as the callback that drag undo entries use to refresh the UI.
     */
    private class SeekBarListenerImpl implements SeekBar.OnSeekChangeListener,FloatAdjustUndoOperation.IListener {
        private AdjustItemKey adjustItem;
        private AdjustItem mAdjustItemData;
        private float mPrevActualValue ;
        private float mPrevDisplayValue;
        @Override
        public void onSeekStarted(float currentValue,float currDisplayValue) {
            mPrevActualValue = currentValue;
            mPrevDisplayValue = currDisplayValue;
            mPresenter.initEffectModelEntry(adjustItem.effectType);
            mEffectAdjustListener.onPrepareAdjust(adjustItem.effectType);
            mAdjustItemData = mPresenter.getAdjustItemData(adjustItem);
            mAdjustScrollView.setDisableTouch(true);
        }

        @Override
        public void onSeekChanged(float currentValue,float currDisplayValue) {
            mItemVal.setText(String.valueOf(Math.round(currDisplayValue)));
            // The item data is only set in onSeekStarted, so change events before any drag start
            // do not reach the effect listener.
            if(mAdjustItemData!=null){
                mEffectAdjustListener.onSeekChanged(mAdjustItemData,currentValue,currDisplayValue);
            }
            // Both branches pass ischeck true, so the first argument is ignored and reset
            // visibility is recomputed from all parameters.
            if(Math.abs(currentValue)<=0.00005d){
                setResetViewVisibility(false, true);
            }else {
                setResetViewVisibility(true,true);
            }
            mCurrItemView.valView.setText(String.valueOf(Math.round(currDisplayValue)));
        }

        @Override
        public void onSeekStopped(float currentValue,float currDisplayValue) {
            // Exact float comparison: a drag that ends where it started adds no undo entry. Touch
            // on the menu is released in either case.
            if(mPrevActualValue!=currentValue) {
                FloatAdjustUndoOperation<EditBlurView> op = new FloatAdjustUndoOperation<EditBlurView>(mUndoOwner);
                op.setParam(mEffectAdjustListener, adjustItem, mPrevActualValue,mPrevDisplayValue, currentValue,currDisplayValue);
                op.setListener(this);
                mUndoMgr.addUndoable(null, op);
                    mEffectAdjustListener.onUndoStatusChanged();
                    mItemVal.setText(String.valueOf(Math.round(currDisplayValue)));
                mEffectAdjustListener.onSeekStopped(adjustItem, currentValue,currDisplayValue);
            }
            mAdjustScrollView.setDisableTouch(false);
        }

        public void setAdjustItem(AdjustItemKey adjustItem) {
            this.adjustItem = adjustItem;
        }

        @Override
        public void onItemChanged(AdjustItemKey adjustItem,float newValue,float newDisplayValue) {
            String key = getKey(adjustItem);
            UiData itemView = mUiDatas.get(key);
            SeekBar.OnSeekChangeListener onSeekChangeListener = mSeekBar.getOnSeekChangeListener();
            mSeekBar.setOnSeekChangeListener(null);
            mSeekBar.setValue(newValue);
            mItemVal.setText(String.valueOf(Math.round(newDisplayValue)));
            itemView.valView.setText(String.valueOf(Math.round(newDisplayValue)));
            mSeekBar.setOnSeekChangeListener(onSeekChangeListener);
            setResetViewVisibility(true,true);
        }
    }



    public void setEffectAdjustListener(OnEffectAdjustListener effectAdjustListener) {
        mEffectAdjustListener = effectAdjustListener;
    }

    public ViewGroup getRootView() {
        return mRootView;
    }


    public void setPresenter(BeautyPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Only the top label and value register this listener; tapping either resets the selected
        // item.
        if(v==mItemLabel||v==mItemVal){
            resetSeekBar();
        }
    }

    /**
     * Passes the selected item's default to the seek bar's setUndoValue, the same call the
     * double-click path makes; it needs a selected item.
     */
    public void resetSeekBar(){
        AdjustItem adjustItem = mCurrItemView.getAdjustItem();
        ParamFloatItem param = (ParamFloatItem)adjustItem.paramItem;
        mSeekBar.setUndoValue(param.defaultValue);
    }

    /**
     * Returns false without touching anything when no parameter differs from its default.
     * Otherwise it pushes one undo entry and drives every item to its default inside a group
     * change.
     */
    public boolean resetAll(){
        if(!hasChange()){
            return false;
        }
        // The reset entry is built before any value changes, so it captures the current values to
        // restore on undo.
        mUndoMgr.addUndoable(null, getResetOperation());
        mEffectAdjustListener.onUndoStatusChanged();
        mEffectAdjustListener.onGroupChangeBegin();
        for (Map.Entry<String, UiStyleBean> entry : mUiDataBeans.entrySet()) {
            UiData itemView = mUiDatas.get(entry.getKey());
            // styles without a created item (e.g. filtered out) are skipped
            if (itemView == null) {
                continue;
            }
            AdjustItemKey adjustItem = itemView.adjustItemKey;
            ParamFloatItem param = (ParamFloatItem) itemView.getAdjustItem().paramItem;
            mPresenter.initEffectModelEntry(adjustItem.effectType);
            mEffectAdjustListener.onPrepareAdjust(adjustItem.effectType);
            // Display value is default divided by step, for example a default of 0 gives 0. Each
            // item gets the full prepare, change and stop sequence that a drag would produce.
            mEffectAdjustListener.onSeekChanged(adjustItem, param.defaultValue ,param.defaultValue/param.step);
            mEffectAdjustListener.onSeekStopped(adjustItem, param.defaultValue,param.defaultValue/param.step);
            // The selected item shows "0" and the others are blanked, except items whose value
            // text is invisible.
            if (itemView == mCurrItemView) {
                itemView.valView.setText("0");
            } else if (itemView.valView.getVisibility() != View.INVISIBLE) {
                itemView.valView.setText("");
            }
        }
        mEffectAdjustListener.onGroupChangeEnd();
        AdjustItem adjustItem = mCurrItemView.getAdjustItem();
        ParamFloatItem param = (ParamFloatItem) adjustItem.paramItem;
        mSeekBar.setValue(param.defaultValue);
        mItemLabel.setImageDrawable(mUiDataBeans.get(mCurrItemView.key).defaultDrawable);

        // The reset listener is told nothing differs any more without a recount, since every value
        // was just set to its default.
        if (mOnChangeControlListener != null) {
            mOnChangeControlListener.onResetCheck(false);
        }
        return true;
    }




    /**
     * Exact comparison against the default, unlike the 0.00005 tolerance used for value texts, so
     * any float difference counts as a change. The HSL filter here matches the parameter's own
     * key.
     */
    private boolean hasChange(){
        for (Map.Entry<String, UiData> entry : mUiDatas.entrySet()) {
            UiData uiData = entry.getValue();
            ParamFloatItem param = (ParamFloatItem) mPresenter.getAdjustItemData(uiData.adjustItemKey).paramItem;
            if(!mIsHSLSupport && ("Highlight".equals(param.key) || "Shadow".equals(param.key))){
                continue;
            }
                if (param.value != param.defaultValue) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Builds one undo entry covering every item that differs from its default, pairing the live
     * parameter with a clone whose value is the default.
     */
    public UndoOperation getResetOperation(){
            final MultipleAdjustOperation operation = new MultipleAdjustOperation(mUndoOwner,
                    mEffectAdjustListener);
            for (Map.Entry<String, UiStyleBean> entry : mUiDataBeans.entrySet()) {
                UiData itemView = mUiDatas.get(entry.getKey());
                if (itemView == null) {
                    continue;
                }
                AdjustItem adjustItem = itemView.getAdjustItem();
                ParamFloatItem oldParam = (ParamFloatItem) adjustItem.paramItem;
                ParamFloatItem newParam = null;
                try {
                    // A clone is changed rather than the presenter's item, so building the entry
                    // does not alter the current value.
                    newParam = (ParamFloatItem) adjustItem.paramItem.clone();
                    newParam.value = newParam.defaultValue;
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // Only items that actually differ are recorded, with the same exact comparison as
                // hasChange.
                if(oldParam.value != oldParam.defaultValue) {
                    MultipleAdjustOperation.ParamItemData paramItemData = new MultipleAdjustOperation.ParamItemData(itemView.adjustItemKey, oldParam, newParam);
                    operation.addParamItemData(paramItemData);
                }
            }
           operation.setMultipleListener(new MultipleAdjustOperation.ImultipleListener() {
               @Override
               public void onMultipleItemChanged(List<MultipleAdjustOperation.Data> datas) {
                   String currentKey = null;
                   for (MultipleAdjustOperation.Data data : datas) {
                       String key = getKey(data.adjustItem);
                       UiData itemView = mUiDatas.get(key);
                       ParamFloatItem paramFloatItem = (ParamFloatItem) data.paramItem;
                       int value = Math.round(paramFloatItem.value / paramFloatItem.step);
                       itemView.valView.setText(value == 0 ? "" : String.valueOf(value));
                       if (mCurrItemView == itemView) {
                           currentKey = key;
                       }
                   }
                   // If the selected item was not among the changed ones, currentKey is still
                   // null; mUiDatas holds no null key, so clickAdjustItem returns at once.
                   clickAdjustItem(currentKey);
                   setResetViewVisibility(true, true) ;
               }
           });
            return operation;

    }

    /**
     * Net changes since the initOldParams snapshot: each pair holds the baseline copy and the
     * presenter's live item. Returns null instead of an empty list when nothing moved.
     */
    public List<MultipleAdjustOperation.ParamItemData> getTotalAdjustChanges(){
        List<MultipleAdjustOperation.ParamItemData> list = new ArrayList<MultipleAdjustOperation.ParamItemData>();
        for (Map.Entry<String, UiData> entry : mUiDatas.entrySet()) {
            ParamFloatItem oldParam = mOldParams.get(entry.getKey());
            if(oldParam==null)continue;
            UiData itemView = mUiDatas.get(entry.getKey());
            AdjustItem adjustItem = itemView.getAdjustItem();
            ParamFloatItem newParam = (ParamFloatItem) adjustItem.paramItem;
            if(newParam.value!=oldParam.value) {
                MultipleAdjustOperation.ParamItemData paramItemData = new MultipleAdjustOperation.ParamItemData(itemView.adjustItemKey, oldParam, newParam);
                list.add(paramItemData);
            }
        }
        if(list.isEmpty()){
            list = null;
        }
        return list;
    }

    /**
     * With ischeck true the passed visibility is discarded and becomes true only when some
     * parameter differs exactly from its default, with the same HSL filter. The result goes to the
     * reset listener and chooses the top icon.
     */
    private void setResetViewVisibility(boolean visibility,boolean ischeck) {
        if(ischeck){
            visibility=false;
            for(Map.Entry<String,UiData> entry: mUiDatas.entrySet()){
                UiData uiData = entry.getValue();
                ParamFloatItem param = (ParamFloatItem) mPresenter.getAdjustItemData(uiData.adjustItemKey).paramItem;
                if(!mIsHSLSupport && ("Highlight".equals(param.key) || "Shadow".equals(param.key))){
                    continue;
                }
                if(param.value!=param.defaultValue){
                    visibility=true;
                    break;
                }
            }
        }
        if(mOnChangeControlListener != null) {
            mOnChangeControlListener.onResetCheck(visibility);
        }
        UiStyleBean uiStyleBean = mUiDataBeans.get(mCurrItemView.key);
        mItemLabel.setImageDrawable(visibility ? uiStyleBean.pressDrawable:uiStyleBean.defaultDrawable);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        sScrollPosition =  l;
    }

    /**
     * Insertion order is the menu order, and any key not listed here never gets an item. Label ids
     * are resource names that createItemView resolves through ResourceHelper.
     */
    private LinkedHashMap<String,UiStyleBean> getStyleList() {
        LinkedHashMap<String,UiStyleBean> hash =  new LinkedHashMap<String,UiStyleBean>();
        hash.put("AdvanceBase_Exposure",new UiStyleBean(R.drawable.edit_bg_adjust_exposure,R.drawable.edit_bg_adjust_exposure_press,"composite_sdk_advance_base_param_exposure"));
        hash.put("AdvanceBase_Contrast",new UiStyleBean(R.drawable.edit_bg_adjust_contrast,R.drawable.edit_bg_adjust_contrast_press,"composite_sdk_advance_base_param_contrast"));
        hash.put("ShadowHighlights_Highlight", new UiStyleBean(R.drawable.edit_bg_adjust_highlight, R.drawable.edit_bg_adjust_highlight_press, "composite_sdk_highlight"));
        hash.put("ShadowHighlights_Shadow",new UiStyleBean(R.drawable.edit_bg_adjust_shadow,R.drawable.edit_bg_adjust_shadow_press,"composite_sdk_shadow"));
        hash.put("EnhanceHdr_Highlight",new UiStyleBean(R.drawable.edit_bg_adjust_hdr,R.drawable.edit_bg_adjust_hdr_press,"composite_sdk_hdr"));
        hash.put("AdvanceBase_Saturation",new UiStyleBean(R.drawable.edit_bg_adjust_saturation,R.drawable.edit_bg_adjust_saturation_press,"composite_sdk_advance_base_param_saturation"));
        hash.put("AdvanceBase_Vibrance",new UiStyleBean(R.drawable.edit_bg_adjust_vibrance,R.drawable.edit_bg_adjust_vibrance_press,"composite_sdk_advance_base_param_vibrance"));
        hash.put("AdvanceBase_Temperature",new UiStyleBean(R.drawable.edit_color_temperature,R.drawable.edit_color_temperature_press,"composite_sdk_advance_base_param_temperature"));
        hash.put("AdvanceBase_Hue",new UiStyleBean(R.drawable.edit_color_hue,R.drawable.edit_color_hue_press,"composite_sdk_advance_base_param_hue"));
        hash.put("Sharpen_sharpness",new UiStyleBean(R.drawable.edit_bg_adjust_sharpness,R.drawable.edit_bg_adjust_sharpness_press,"composite_sdk_sharpness"));
        hash.put("Grain_Amount",new UiStyleBean(R.drawable.edit_bg_adjust_grain,R.drawable.edit_bg_adjust_grain_press,"composite_sdk_grain"));
        hash.put("AdvanceVignette_vignetteStrong",new UiStyleBean(R.drawable.edit_bg_adjust_vignettestrong,R.drawable.edit_bg_adjust_vignettestrong_press,"composite_sdk_vignette_strong"));
        hash.put("AdvanceVignette_centerStrong",new UiStyleBean(R.drawable.edit_bg_adjust_centerstrong,R.drawable.edit_bg_adjust_centerstrong_press,"composite_sdk_vignette_center_strong"));
        hash.put("Fade_Strength",new UiStyleBean(R.drawable.edit_bg_adjust_fade,R.drawable.edit_bg_adjust_fade_press,"composite_sdk_fade"));
        hash.put("EnhanceSkin_Strong",new UiStyleBean(R.drawable.edit_bg_adjust_strong,R.drawable.edit_bg_adjust_strong_press,"composite_sdk_skin"));
        return hash;
    }

    public void setUndoManager(UndoManager undoMgr) {
        mUndoMgr = undoMgr;
        // Registers this view as the data for the "adjust" owner; AdjustItemUndoOperation reaches
        // this view again through getOwnerData.
        mUndoOwner = mUndoMgr.getOwner(UNDO_TAG, this);
    }

    /**
     * Clones each item's current parameter as the session baseline; it only runs while the map is
     * empty, so later calls keep the first snapshot.
     */
    public void initOldParams() {
        if(mOldParams.isEmpty()){
            for (Map.Entry<String, UiData> entry : mUiDatas.entrySet()) {
                UiData uiData = entry.getValue();
                AdjustItem adjustItemData = mPresenter.getAdjustItemData(uiData.adjustItemKey);
                try {
                    ParamFloatItem floatItem=(ParamFloatItem) adjustItemData.paramItem.clone();
                    mOldParams.put(entry.getKey(),floatItem);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean canUndo() {
        // False until setUndoManager has been called.
        return mUndoMgr != null && mUndoMgr.countUndos(null) > 0;
    }

    @Override
    public boolean canRedo() {
        return mUndoMgr != null && mUndoMgr.countRedos(null) > 0;
    }

    @Override
    public void undo() {
        // Steps back one entry; undoing a selection change or drag calls back into this view
        // through the entry's own logic.
        if (canUndo()) {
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
     * Clears the static selection and scroll offset so the next instance starts at the first item
     * and offset 0.
     */
    public static void onDestroy() {
        sCheckedKey=null;
        sScrollPosition=0;
    }

    public void setOnResetCheckListener(BeautyController.OnResetCheckListener listener) {
        mOnChangeControlListener= listener;
    }

    /**
     * Icons, selectors and text colors for one item, plus the resource name of its label.
     */
    private class UiStyleBean{
        public ColorStateList mColor;
        public StateListDrawable mDrawable;
        public Drawable defaultDrawable;
        public Drawable pressDrawable;
        public String labelId;
        public UiStyleBean(int def,int press,String labelId){
            defaultDrawable = mContext.getResources().getDrawable(def);
            pressDrawable = mContext.getResources().getDrawable(press);
            mDrawable = new StateListDrawable();
            // A StateListDrawable uses the first entry that matches, so the order is pressed, then
            // disabled, then enabled. Disabled, which is how selection is shown, gets the press
            // art.
            mDrawable.addState(new int[]{android.R.attr.state_pressed}, mContext.getResources().getDrawable(press));
            mDrawable.addState(new int[]{-android.R.attr.state_enabled}, mContext.getResources().getDrawable(press));
            mDrawable.addState(new int[]{android.R.attr.state_enabled}, mContext.getResources().getDrawable(def));
            // Same state order with an empty set last as the fallback: pressed and disabled share
            // one color, while enabled and the fallback share the other.
            mColor =  new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {android.R.attr.state_enabled},new int[0]},new int[]{0xff1ec896,0xff1ec896,0xffffffff,0xffffffff});
            this.labelId = labelId;
        }

        /**
         * Applied once per item in init to the menu icon, label and value views.
         */
        public void setSelectorToBarView(ImageView view,TextView label,TextView val){
            view.setImageDrawable(mDrawable);
            label.setTextColor(mColor);
            val.setTextColor(mColor);
        }

    }
}
