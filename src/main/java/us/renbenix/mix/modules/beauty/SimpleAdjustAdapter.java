/*
 * Builds a short list of preset brightness adjustments and shows each one as a selectable
 * thumbnail in a RecyclerView. Both the constructor and updateData run initBrightnessData, which
 * borrows the presenter's live exposure, shadow and highlight parameters. For each preset it sets
 * the values, snapshots the resulting composite effect into an ItemBean, and at the end puts the
 * saved values back. Binding draws each snapshot into the row's PhotoView and shows the selection
 * frame only on mSelectedPosition. A click moves the selection and tells the registered listener
 * the row, its ItemBean and whether the same row was tapped again.
 */
package us.renbenix.mix.modules.beauty;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.modules.beauty.presenter.AdjustItem;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.realtimerender.PhotoView;
import us.renbenix.mix.renderer.model.MakePhotoModel;

public class SimpleAdjustAdapter extends RecyclerView.Adapter<SimpleAdjustAdapter.BrightHolder> {

    /**
     * Keys shared by AdjustParam.key and the presenter's getAdjustItem lookups; initBrightnessData
     * matches the incoming adjusts against them.
     */
    static final String EXPOSURE = "exposure";
    static final String SHADOW = "shadow";
    static final String HIGHLIGHT = "highlight";

    private Context mContext;
    private PhotoView.Item mItem;

    /**
     * Preset rows in display order, cleared and rebuilt by every initBrightnessData call.
     */
    private LinkedList<ItemBean> mData;

    private int mScreenWidth = 0;
    private int mItemWidth = 0;

    private BeautyPresenter mPresenter;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;
    /**
     * The presenter is stored before initBrightnessData runs, because building the rows reads and
     * writes its effect parameters.
     */
    public SimpleAdjustAdapter(Context context, List<AdjustParam> adjusts, BeautyPresenter presenter) {
        super();
        this.mContext = context;
        this.mData = new LinkedList<ItemBean>();
        this.mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        this.mItemWidth = context.getResources().getDimensionPixelSize(R.dimen.filter_menu_item_width);

        this.mPresenter = presenter;
        initBrightnessData(adjusts);
    }

    @Override
    public BrightHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.edit_filter_bright_item, viewGroup, false);
        BrightHolder holder = new BrightHolder(itemView);

        return holder;
    }

    /**
     * Index of the highlighted row, where -1 means no row is selected. It is kept across
     * updateData, so the same index stays highlighted after the rows are rebuilt.
     */
    private int mSelectedPosition = -1;

    @Override
    public void onBindViewHolder(BrightHolder holder, int i) {
        // The holder keeps its bean and position so its click handler can report them without
        // another lookup.
        ItemBean itemBean = mData.get(i);
        holder.itemBean = itemBean;
        holder.position = i;
        holder.icon.setPath(mItem, itemBean.ce);

        if (i == mSelectedPosition) {
            holder.selectFram.setVisibility(View.VISIBLE);

        } else {
            holder.selectFram.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Serialises the presenter's current composite effect to JSON and parses it back. Each
     * ItemBean therefore gets an object built from the parameter values at this moment, not the
     * live composite that initBrightnessData keeps changing.
     */
    private CompositeEffect getCurrentCompositeEffect() {
        MakePhotoModel[] models = mPresenter.getEffectModelArray();
        CompositeEffect ce = MakePhotoModel.getCompositeEffect(models);
        String jsonstr = "";
        if (ce != null) {
            jsonstr = ce.toString(false);
        }
        ce = CompositeEffect.loadFromJsonStr(jsonstr);
        return ce;
    }

    class BrightHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ItemBean itemBean;
        public int position;
        public PhotoView icon;
        public FrameLayout selectFram;

        public BrightHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon = (PhotoView) itemView.findViewById(R.id.bright_icon);
            selectFram = (FrameLayout) itemView.findViewById(R.id.bright_select_fram);
        }

        @Override
        public void onClick(View v) {
            // Both the old row and the new row are refreshed so the frame moves. The rebinds
            // requested here run later, after mSelectedPosition has been updated, so they see the
            // new selection.
            int oldPosition = mSelectedPosition;
            int currentPosition = this.position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(currentPosition);
            mSelectedPosition = currentPosition;

            // sameTouch is true when the tapped row was already selected, for example when row 2
            // is tapped twice in a row.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(currentPosition, this.itemBean, oldPosition == currentPosition);
            }
        }
    }


    public static class ItemBean {
        public CompositeEffect ce;
        public List<AdjustParam> adjusts;
        public String name;

        public ItemBean() {
            adjusts = new ArrayList<AdjustParam>();
        }

        /**
         * Two beans count as equal when their composite effects have the same key; adjusts and
         * name are not compared.
         */
        @Override
        public boolean equals(Object obj) {

            boolean r = false;
            if (obj != null) {
                if (obj == this) {
                    r = true;
                } else {
                    if (obj instanceof ItemBean) {
                        ItemBean itemBean = (ItemBean) obj;
                        r = itemBean.ce.key.equals(this.ce.key);
                    }
                }
            }
            return r;
        }
    }

    public static class AdjustParam {
        /**
         * val is the preset offset counted in parameter steps, and baseVal is the value before
         * that offset. fianlVal is baseVal + val * step.
         */
        public String key;
        public float val;//变化量
        public float baseVal;//基础值
        public float fianlVal;//最终值
        /**
         * The arguments come in the order key, val, fianlVal, baseVal, so the final value comes
         * before the base.
         */
        public AdjustParam(String key, float val,float fianlVal,float baseVal) {

            this.key = key;
            this.val = val;
            this.fianlVal=fianlVal;
            this.baseVal=baseVal;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ItemBean itemBean, boolean sameTouch);
    }

    private void initBrightnessData(List<AdjustParam> adjusts) {
        this.mData.clear();

        // Compensation per key, taken from adjusts. A key that is missing stays 0, and a key that
        // appears more than once keeps its last value.
        float cmpsExposure = 0.0f;
        float cmpsShadow = 0.0f;
        float cmpsHl = 0.0f;
        if (adjusts != null) {
            for (AdjustParam ap : adjusts) {
                if (EXPOSURE.equals(ap.key)) {
                    cmpsExposure = ap.val;
                } else if (SHADOW.equals(ap.key)) {
                    cmpsShadow = ap.val;
                } else if (HIGHLIGHT.equals(ap.key)) {
                    cmpsHl = ap.val;
                }
            }
        }
        AdjustItem adjustItem;
        // Both effect entries are initialised before any adjust item is fetched from the
        // presenter.
        mPresenter.initEffectModelEntry(Effect.Type.AdvanceBase);
        mPresenter.initEffectModelEntry(Effect.Type.AdvanceHSL);
        AdjustItem adjustExposureItem = mPresenter.getAdjustItem(EXPOSURE);
        AdjustItem adjustShadowItem = mPresenter.getAdjustItem(SHADOW);
        AdjustItem adjustHlItem = mPresenter.getAdjustItem(HIGHLIGHT);

        // The values the presenter holds on entry; they are put back at the end.
        float savedExposure = ((ParamFloatItem) adjustExposureItem.paramItem).value;
        float savedShadow = ((ParamFloatItem) adjustShadowItem.paramItem).value;
        float savedHl = ((ParamFloatItem) adjustHlItem.paramItem).value;

        GLogger.d("KAI", "savedExposure=" + savedExposure + " savedShadow=" + savedShadow + " savedHl=" + savedHl);
        GLogger.d("KAI", "cmpsExposure=" + cmpsExposure + " cmpsShadow=" + cmpsShadow + " cmpsHl=" + cmpsHl);
        // Remove the previously applied compensation before building the previews
        mPresenter.setEffectParams(adjustExposureItem, savedExposure - ((ParamFloatItem) adjustExposureItem.paramItem).step * cmpsExposure);
        // Compensation is counted in steps: a saved shadow of 0.6 with a step of 0.01 and a
        // compensation of 40 becomes 0.2.
        mPresenter.setEffectParams(adjustShadowItem, savedShadow - ((ParamFloatItem) adjustShadowItem.paramItem).step * cmpsShadow);
        mPresenter.setEffectParams(adjustHlItem, savedHl - ((ParamFloatItem) adjustHlItem.paramItem).step * cmpsHl);

        // Exposure presets are offsets from the compensated base. With a base of 0.2 and a step of
        // 0.01, the offsets +30, +60 and -15 give 0.5, 0.8 and 0.05. Their snapshots also carry
        // the compensated shadow and highlight values.
        adjustItem = mPresenter.getAdjustItem(EXPOSURE);
        ParamFloatItem floatItem = (ParamFloatItem) adjustItem.paramItem;
        float base = floatItem.value;
        GLogger.d("KAI", "baseExposure=" + base);
        float finale = base + 30 * floatItem.step;
        mPresenter.setEffectParams(adjustItem, finale);
        // The snapshot must be taken right after setEffectParams, because the next preset
        // overwrites the same parameter.
        ItemBean itemBean = new ItemBean();
        itemBean.ce = this.getCurrentCompositeEffect();
        itemBean.adjusts.add(new AdjustParam(EXPOSURE, 30, finale, base));
        itemBean.name = "e+30";
        this.mData.add(itemBean);

        finale = base + 60 * floatItem.step;
        mPresenter.setEffectParams(adjustItem, finale);
        itemBean = new ItemBean();
        itemBean.ce = this.getCurrentCompositeEffect();
        itemBean.adjusts.add(new AdjustParam(EXPOSURE, 60, finale, base));
        itemBean.name = "e+60";
        this.mData.add(itemBean);


        finale = base + -15 * floatItem.step;
        mPresenter.setEffectParams(adjustItem, finale);
        itemBean = new ItemBean();
        itemBean.ce = this.getCurrentCompositeEffect();
        itemBean.adjusts.add(new AdjustParam(EXPOSURE, -15, finale, base));
        itemBean.name = "e-15";
        this.mData.add(itemBean);

        GLogger.d("KAI", "paramItem.step=" + floatItem.step);
        // Exposure goes back to its base before the shadow presets, so their snapshots carry no
        // exposure offset.
        mPresenter.setEffectParams(adjustItem, base);

        mPresenter.initEffectModelEntry(Effect.Type.AdvanceHSL);
        adjustItem = mPresenter.getAdjustItem(SHADOW);
        floatItem = (ParamFloatItem) adjustItem.paramItem;
        base = floatItem.value;
        GLogger.d("KAI", "baseShadow=" + base);

        finale = base + 40 * floatItem.step;
        mPresenter.setEffectParams(adjustItem, finale);
        itemBean = new ItemBean();
        itemBean.ce = this.getCurrentCompositeEffect();
        itemBean.adjusts.add(new AdjustParam(SHADOW, 40, finale, base));
        itemBean.name = "s+40";
        this.mData.add(itemBean);

        finale = base + 80 * floatItem.step;
        mPresenter.setEffectParams(adjustItem, finale);
        itemBean = new ItemBean();
        itemBean.ce = this.getCurrentCompositeEffect();
        itemBean.adjusts.add(new AdjustParam(SHADOW, 80, finale, base));
        itemBean.name = "s+80";
        this.mData.add(itemBean);

        // Shadow goes back to its base so the combined presets start from the same point as the
        // shadow-only ones.
        mPresenter.setEffectParams(adjustItem, base);


        //与低光
        adjustItem = mPresenter.getAdjustItem(SHADOW);
        // Re-reading shadow here gives the base that was just restored. The highlight base is the
        // compensated saved value.
        floatItem = (ParamFloatItem) adjustItem.paramItem;
        base = floatItem.value;

        AdjustItem adjustHl = mPresenter.getAdjustItem(HIGHLIGHT);
        ParamFloatItem hlItem = (ParamFloatItem) adjustHl.paramItem;
        float baseHl = hlItem.value;
        GLogger.d("KAI", "baseShadow=" + base + "  baseHl=" + baseHl);

        // Shadow is raised and highlight lowered by the same number of steps, and both are scaled
        // by the highlight item's step. With a step of 0.01 and bases of 0.2 and 0.5, this preset
        // gives 0.6 and 0.1.
        finale = base + 40 * hlItem.step;
        float finalh = baseHl + -40 * hlItem.step;
        mPresenter.setEffectParams(adjustItem, finale);
        mPresenter.setEffectParams(adjustHl, finalh);
        itemBean = new ItemBean();
        itemBean.ce = this.getCurrentCompositeEffect();
        itemBean.adjusts.add(new AdjustParam(SHADOW, 40, finale, base));
        itemBean.adjusts.add(new AdjustParam(HIGHLIGHT, -40, finalh, baseHl));
        itemBean.name = "h-40s+40";
        this.mData.add(itemBean);

        finale = base + 80 * hlItem.step;
        finalh = baseHl + -80 * hlItem.step;
        mPresenter.setEffectParams(adjustItem, finale);
        mPresenter.setEffectParams(adjustHl, finalh);
        itemBean = new ItemBean();
        itemBean.ce = this.getCurrentCompositeEffect();
        itemBean.adjusts.add(new AdjustParam(SHADOW, 80, finale, base));
        itemBean.adjusts.add(new AdjustParam(HIGHLIGHT, -80, finalh, baseHl));
        itemBean.name = "h-80s+80";
        this.mData.add(itemBean);

        // Both combined parameters return to their bases before the final restore.
        mPresenter.setEffectParams(adjustItem, base);
        mPresenter.setEffectParams(adjustHl, baseHl);

        // Every parameter goes back to the value it held on entry, compensation included, so
        // building the previews leaves the presenter's state as it was.
        mPresenter.setEffectParams(adjustExposureItem, savedExposure);
        mPresenter.setEffectParams(adjustShadowItem, savedShadow);
        mPresenter.setEffectParams(adjustHlItem, savedHl);
    }

    /**
     * Rebuilds the presets from new compensation values and redraws every row; mSelectedPosition
     * is not reset.
     */
    public void updateData(List<AdjustParam> adjusts) {
        initBrightnessData(adjusts);
        this.notifyDataSetChanged();
    }
}
