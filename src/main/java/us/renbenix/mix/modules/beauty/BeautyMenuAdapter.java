/*
 * Backs a horizontal menu of seven edit tools. The list of entries is built once in the
 * constructor, and each cell is sized to a fixed fraction of the screen width. The adapter keeps a
 * single selected entry, which is drawn with its pressed icon and the theme color. It also keeps a
 * per-entry changed flag that shows or hides an indicator line. Clicks from each DoubleClickLayout
 * cell are turned into menu ids for OnItemClickListener. The RecyclerView, LinearLayoutManager and
 * presenter setters must be called before clicks, selection changes or checkChangeAdjustItem,
 * because those paths use these fields without null checks.
 */
package us.renbenix.mix.modules.beauty;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;
import us.renbenix.mix.modules.beauty.presenter.AdjustHelper;
import us.renbenix.mix.modules.beauty.presenter.AdjustItem;
import us.renbenix.mix.modules.beauty.presenter.AdjustItemKey;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.view.DoubleClickLayout;

public class BeautyMenuAdapter extends RecyclerView.Adapter<BeautyMenuAdapter.BeautyMenuHolder>
        implements DoubleClickLayout.OnDoubleClickListner {

    /**
     * Menu ids, not list positions. Only seven of these ids get entries in mData, and the list
     * order (adjust, texture, blur, curve, split, balance, hue) differs from their numeric order.
     */
    public static final int BEAUTY_MENU_INDEX_FILTER = 0;
    public static final int BEAUTY_MENU_INDEX_CROP = 1;
    public static final int BEAUTY_MENU_INDEX_TOOL_BOX = 2;
    public static final int BEAUTY_MENU_INDEX_ADJUST = 3;
    public static final int BEAUTY_MENU_INDEX_CURVE = 4;
    public static final int BEAUTY_MENU_INDEX_SPLIT = 5;
    public static final int BEAUTY_MENU_INDEX_BALANCE = 6;
    public static final int BEAUTY_MENU_INDEX_HUE = 7;
    public static final int BEAUTY_MENU_INDEX_TEXTURE = 8;
    public static final int BEAUTY_MENU_INDEX_BLUR = 9;

    /**
     * Cell width is the screen width divided by this value, so four and a half cells span the
     * screen.
     */
    private static final float SCREEN_SEC_COUNT = 4.5F;

    private ArrayList<BeautyMenuAdapterBean> mData = new ArrayList<>();
    private Context mContext;
    private int mViewSecWidth;
    private ColorStateList mTextColor;
    private int mSelectedTextColor;
    private BeautyMenuAdapterBean mSelectedBean;
    private OnItemClickListener mOnItemClickListener;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;
    private BeautyPresenter mPresenter;

    /**
     * Keyed by menu id. Only ids added in initData have entries, and a missing entry is treated as
     * unchanged when binding.
     */
    private HashMap<Integer, Boolean> mIsChangeMap = new HashMap<>();

    public BeautyMenuAdapter(Context context) {
        mContext = context;
        initData();
    }

    private void initData() {
        // Example: a 1080 px wide display gives 1080 / 4.5 = 240 px per cell.
        mViewSecWidth = Math.round(mContext.getResources().getDisplayMetrics().widthPixels / SCREEN_SEC_COUNT);
        mTextColor = mContext.getResources().getColorStateList(R.color.edit_text_selector);
        mSelectedTextColor = mContext.getResources().getColor(R.color.app_theme_color_press);

        // The order of the add calls below sets the display order. Each entry's changed flag
        // starts as false.
        BeautyMenuAdapterBean adjust = new BeautyMenuAdapterBean(BEAUTY_MENU_INDEX_ADJUST,
                R.drawable.edit_tiaozheng_selector, R.drawable.edit_tiaozheng_press,
                R.string.edit_adjustment_title);
        mData.add(adjust);
        mIsChangeMap.put(BEAUTY_MENU_INDEX_ADJUST, false);

        BeautyMenuAdapterBean texture = new BeautyMenuAdapterBean(BEAUTY_MENU_INDEX_TEXTURE,
                R.drawable.edit_wenli_selector, R.drawable.edit_wenli_press,
                R.string.edit_texture_title);
        mData.add(texture);
        mIsChangeMap.put(BEAUTY_MENU_INDEX_TEXTURE, false);

        BeautyMenuAdapterBean blur = new BeautyMenuAdapterBean(BEAUTY_MENU_INDEX_BLUR,
                R.drawable.edit_blur_selector, R.drawable.edit_blur_press,
                R.string.edit_tilt_blur_title);
        mData.add(blur);
        mIsChangeMap.put(BEAUTY_MENU_INDEX_BLUR, false);

        BeautyMenuAdapterBean curve = new BeautyMenuAdapterBean(BEAUTY_MENU_INDEX_CURVE,
                R.drawable.edit_curve_selector, R.drawable.edit_curve_press,
                R.string.composite_sdk_advance_base_param_curve);
        mData.add(curve);
        mIsChangeMap.put(BEAUTY_MENU_INDEX_CURVE, false);

        BeautyMenuAdapterBean spilt = new BeautyMenuAdapterBean(BEAUTY_MENU_INDEX_SPLIT,
                R.drawable.edit_split_selector, R.drawable.edit_split_tone_press,
                R.string.edit_split_tone_title);
        mData.add(spilt);
        mIsChangeMap.put(BEAUTY_MENU_INDEX_SPLIT, false);

        BeautyMenuAdapterBean balance = new BeautyMenuAdapterBean(BEAUTY_MENU_INDEX_BALANCE,
                R.drawable.edit_balance_selector, R.drawable.edit_color_balance_press,
                R.string.edit_color_balance_title);
        mData.add(balance);
        mIsChangeMap.put(BEAUTY_MENU_INDEX_BALANCE, false);

        BeautyMenuAdapterBean hue = new BeautyMenuAdapterBean(BEAUTY_MENU_INDEX_HUE,
                R.drawable.edit_hue_selector, R.drawable.edit_color_saturation_press,
                R.string.edit_saturation);
        mData.add(hue);
        mIsChangeMap.put(BEAUTY_MENU_INDEX_HUE, false);
    }

    @Override
    public BeautyMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with a null parent, so its layout params may be null; the fallback
        // creates params with the cell width and full height. The cast requires the layout's root
        // to be a DoubleClickLayout.
        DoubleClickLayout view = (DoubleClickLayout) View.inflate(mContext,
                R.layout.edit_menu_new_icon_frame, null);
        ViewGroup.LayoutParams lp2 = view.getLayoutParams();
        if (lp2 == null) {
            lp2 = new ViewGroup.LayoutParams(mViewSecWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp2.width = mViewSecWidth;
        }
        view.setLayoutParams(lp2);
        // The adapter itself receives every cell's clicks; the bean tag set in onBindViewHolder
        // tells the handlers which entry was hit.
        view.setOnDoubleClickListner(this);
        return new BeautyMenuHolder(view);
    }

    @Override
    public void onBindViewHolder(BeautyMenuHolder holder, int position) {
        BeautyMenuAdapterBean bean = mData.get(position);
        // The click handlers read this tag back to get the entry's id, so it must be set on every
        // bind.
        holder.itemView.setTag(bean);
        holder.textView.setText(bean.textId);
        // BeautyMenuAdapterBean does not override equals, so this compares identity with the
        // selected instance; a null selection matches nothing.
        if (bean.equals(mSelectedBean)) {
            holder.imageView.setImageResource(bean.srcPressId);
            holder.textView.setTextColor(mSelectedTextColor);
        } else {
            holder.imageView.setImageResource(bean.srcId);
            holder.textView.setTextColor(mTextColor);
        }
        Boolean isChange = mIsChangeMap.get(bean.id);
        if (isChange != null && isChange) {
            holder.changeLine.setVisibility(View.VISIBLE);
        } else {
            holder.changeLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onSingleClick(View v) {
        // Clicks are ignored while the item animator runs, for example during the change
        // animations that setItemSelected triggers.
        RecyclerView.ItemAnimator anim = mRecyclerView.getItemAnimator();
        if (anim == null || !anim.isRunning()) {
            if (mOnItemClickListener != null) {
                BeautyMenuAdapterBean bean = (BeautyMenuAdapterBean) v.getTag();
                mOnItemClickListener.onItemClick(bean.id);
            }
        }
    }

    @Override
    public void onDoubleClick(View v) {
        RecyclerView.ItemAnimator anim = mRecyclerView.getItemAnimator();
        if (anim == null || !anim.isRunning()) {
            if (mOnItemClickListener != null) {
                BeautyMenuAdapterBean bean = (BeautyMenuAdapterBean) v.getTag();
                // A double click requests a reset only when it lands on the already selected entry
                // and that entry's changed flag is true; otherwise it acts like a single click.
                Boolean isChange = mSelectedBean != null ? mIsChangeMap.get(mSelectedBean.id) : null;
                if (mSelectedBean != null && mSelectedBean.id == bean.id && isChange != null && isChange) {
                    mOnItemClickListener.onReset(bean.id);
                } else {
                    mOnItemClickListener.onItemClick(bean.id);
                }
            }
        }
    }

    /**
     * index is a menu id. One pass finds the position of the current selection (oldPos) and of the
     * requested id (newPos). Because of the else-if, asking for the id that is already selected
     * leaves bean null, so the call clears the selection and refreshes only the old cell. An id
     * with no entry also clears the selection.
     */
    public void setItemSelected(int index) {
        int size = mData.size();
        int oldPos = -1;
        int newPos = -1;
        BeautyMenuAdapterBean bean = null;
        for (int i = 0; i < size; i++) {
            if (mData.get(i).equals(mSelectedBean)) {
                oldPos = i;
            } else if (mData.get(i).id == index) {
                bean = mData.get(i);
                newPos = i;
            }
        }
        mSelectedBean = bean;
        if (oldPos != -1) {
            notifyItemChanged(oldPos);
        }
        if (newPos != -1) {
            notifyItemChanged(newPos);
            // Scrolling is only adjusted when the new cell is currently laid out; otherwise
            // findViewByPosition returns null and no scroll happens.
            View v = mLinearLayoutManager.findViewByPosition(newPos);
            if (v != null) {
                // With a 1080 px list and 240 px cells, a cell whose left edge is at 700 leaves
                // 380 < 480 px to the right, so it is moved to offset 1080 - 480 = 600. A cell at
                // 100 < 240 is moved to offset 240, keeping one cell visible on each side.
                int cuOffset = mLinearLayoutManager.getDecoratedLeft(v);
                if (mRecyclerView.getWidth() - cuOffset < mViewSecWidth * 2) {
                    mLinearLayoutManager.scrollToPositionWithOffset(newPos,
                            mRecyclerView.getWidth() - mViewSecWidth * 2);
                } else if (cuOffset < mViewSecWidth) {
                    mLinearLayoutManager.scrollToPositionWithOffset(newPos, mViewSecWidth);
                }

            }
        }
    }

    /**
     * Stops at the first position whose entry is either the current selection or has the given id.
     * It clears the selection and refreshes only that position.
     */
    public void setItemUnSelected(int index) {
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            if ((mSelectedBean != null && mData.get(i).equals(mSelectedBean))
                    || mData.get(i).id == index) {
                mSelectedBean = null;
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void setOnItemClick(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    public void setRecycleView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setPresenter(BeautyPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Looks up the icon, label and change-indicator views once per holder so binding does not
     * search the layout again.
     */
    public class BeautyMenuHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView imageView;
        public TextView textView;
        private View changeLine;

        public BeautyMenuHolder(View itemView) {
            super(itemView);
            // This field hides RecyclerView.ViewHolder's own itemView but holds the same view
            // passed to super.
            this.itemView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.menu_icon);
            textView = (TextView) itemView.findViewById(R.id.menu_text);
            changeLine = itemView.findViewById(R.id.menu_change);
        }
    }

    /**
     * Holds a menu id plus drawable and string resource ids. All instances are created in
     * initData, and comparisons elsewhere rely on identity.
     */
    public class BeautyMenuAdapterBean {
        public int id;
        public int srcId, srcPressId, textId;
        public BeautyMenuAdapterBean(int id, int src, int srPress, int text) {
            this.id = id;
            this.srcId = src;
            this.srcPressId = srPress;
            this.textId = text;
        }
    }

    /**
     * Linear search by menu id. It returns null for ids without an entry, such as the filter, crop
     * and tool box ids.
     */
    public BeautyMenuAdapterBean getItem(int index) {
        for (BeautyMenuAdapterBean bean : mData) {
            if (bean.id == index) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Both callbacks receive the menu id of the tapped entry, not its list position.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);

        void onReset(int index);
    }

    /**
     * Recomputes every changed flag from the presenter's current parameters and then redraws all
     * cells. Each section clears its flag first, so a tool that has been restored to defaults
     * loses its indicator.
     */
    public void checkChangeAdjustItem() {
        mIsChangeMap.put(BEAUTY_MENU_INDEX_ADJUST, false);
        List<AdjustItemKey> adjustKeys = AdjustHelper.getAdjustData();
        for (AdjustItemKey key : adjustKeys) {
            AdjustItem adjustItem = mPresenter.getAdjustItemData(key);
            // Assumes the presenter returns float parameters for every adjust key. The != test is
            // an exact float comparison, so any difference from the default counts.
            ParamFloatItem adjustParamItem = (ParamFloatItem) adjustItem.paramItem;
            if (adjustParamItem.value != adjustParamItem.defaultValue) {
                mIsChangeMap.put(BEAUTY_MENU_INDEX_ADJUST, true);
                break;
            }
        }

        mIsChangeMap.put(BEAUTY_MENU_INDEX_CURVE, false);
        AdjustItem curveItem = mPresenter.getAdjustItemData(AdjustHelper.getColorCurve());
        ParamCurveItem curveParamItem = (ParamCurveItem) curveItem.paramItem;
        // The curve counts as changed only when its value differs both from this fixed literal
        // string and from its default value.
        if (!"<R>0=0</R><G>0=0</G><B>0=0</B><A>0=0</A>".equals(curveParamItem.value)) {
            if (!curveParamItem.defaultValue.equals(curveParamItem.value)) {
                mIsChangeMap.put(BEAUTY_MENU_INDEX_CURVE, true);
            }
        }

        mIsChangeMap.put(BEAUTY_MENU_INDEX_SPLIT, false);
        AdjustItemKey[] splitKeys = AdjustHelper.getSplitToneAdjustItemKeyList();
        for (AdjustItemKey key : splitKeys) {
            AdjustItem splitItem = mPresenter.getAdjustItemData(key);
            ParamFloatItem splitParamItem = (ParamFloatItem) splitItem.paramItem;
            if (splitParamItem.value != splitParamItem.defaultValue) {
                mIsChangeMap.put(BEAUTY_MENU_INDEX_SPLIT, true);
                break;
            }
        }

        mIsChangeMap.put(BEAUTY_MENU_INDEX_BALANCE, false);
        List<AdjustItemKey> colorBalanceKeys = AdjustHelper.getColorBalance();
        for (AdjustItemKey key : colorBalanceKeys) {
            AdjustItem colorBalanceKeysItem = mPresenter.getAdjustItemData(key);
            ParamVecItem colorBalanceKeysParamItem = (ParamVecItem) colorBalanceKeysItem.paramItem;
            float[] values = colorBalanceKeysParamItem.getValues();
            // The last element of each color balance vector is skipped; a four-element vector
            // checks indices 0 to 2 only. The break exits only the inner loop, but the flag stays
            // true once set.
            int l = values.length - 1;
            for (int i = 0; i < l; i++) {
                if (values[i] != 0) {
                    mIsChangeMap.put(BEAUTY_MENU_INDEX_BALANCE, true);
                    break;
                }
            }
        }

        mIsChangeMap.put(BEAUTY_MENU_INDEX_HUE, false);
        List<AdjustItemKey> colorHueKeys = AdjustHelper.getColorSaturation();
        for (AdjustItemKey key : colorHueKeys) {
            AdjustItem colorHueKeysItem = mPresenter.getAdjustItemData(key);
            ParamVecItem colorHueParamItem = (ParamVecItem) colorHueKeysItem.paramItem;
            float[] values = colorHueParamItem.getValues();
            // Unlike color balance, every element of each saturation vector is checked against
            // zero.
            for (float f : values) {
                if (f != 0) {
                    mIsChangeMap.put(BEAUTY_MENU_INDEX_HUE, true);
                    break;
                }
            }
        }

        // Blur is flagged whenever the presenter reports a current tilt-shift effect, regardless
        // of its settings.
        Effect currEffect = mPresenter.getCurrentTiltShiftEffect();
        if (currEffect == null) {
            mIsChangeMap.put(BEAUTY_MENU_INDEX_BLUR, false);
        } else {
            mIsChangeMap.put(BEAUTY_MENU_INDEX_BLUR, true);
        }

        Effect texture = mPresenter.getCurrentEffect(Effect.Type.Lighting);
        // Texture is flagged whenever a Lighting effect is currently set.
        mIsChangeMap.put(BEAUTY_MENU_INDEX_TEXTURE, texture != null);

        // A full refresh is used because several flags may have changed at once.
        notifyDataSetChanged();

    }

    /**
     * Updates one flag and does nothing when the id has no entry or the flag already has that
     * value. When the cell is on screen, the indicator line is toggled directly without a rebind;
     * otherwise notifyItemChanged lets the next bind read the updated map.
     */
    public void notifyItemChangeLine(int id, Boolean isChange) {
        Boolean temp = mIsChangeMap.get(id);
        if (temp != null && !temp.equals(isChange)) {
            mIsChangeMap.put(id, isChange);
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                if (mData.get(i).id == id) {
                    View v = mLinearLayoutManager.findViewByPosition(i);
                    if (v == null) {
                        notifyItemChanged(i);
                        return;
                    }
                    View line = v.findViewById(R.id.menu_change);
                    if (line != null) {
                        line.setVisibility(isChange ? View.VISIBLE : View.GONE);
                        return;
                    } else {
                        notifyItemChanged(i);
                        return;
                    }

                }
            }
        }
    }

}
