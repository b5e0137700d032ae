/*
 * Binds a list of effect items into rows of a list view, switching each row between a normal mode
 * with a drag handle and an edit mode with a check box and, for some rows, a rename button. A
 * parallel list of booleans holds one check flag per position and is rebuilt to all false whenever
 * items are set or a batch is removed. Check-box taps and the select-all toggle report to the
 * listener whether any rows and whether all rows are checked. setContentItems must run before any
 * row is bound, since getView reads the items list without a null check.
 */
package us.renbenix.mix.modules.beauty.filtermanager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.modules.beauty.BeautyCompositeAdapter.EffectFirstBean;
import us.renbenix.mix.modules.beauty.BeautyCompositeAdapter.EffectSecondBean;
import us.renbenix.mix.modules.beauty.BeautyCompositeAdapter.ItemBean;
import us.renbenix.mix.modules.beauty.realtimerender.PhotoView;
import us.renbenix.mix.toolkit.utils.LocaleSupport;
import us.renbenix.mix.toolkit.utils.UiUtils;

public class CompositeEffectAdapter extends BaseAdapter {

    private Context context;
    private List<ItemBean> items;
    private PhotoView.Item mItem;
    /**
     * One check flag per item, indexed by position; after setContentItems, remove and removeList
     * its size equals the item count.
     */
    private ArrayList<Boolean> mSelectedList = new ArrayList<Boolean>();

    //是否是编辑状态
    private boolean mIsLongState;

    public CompositeEffectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and resets every check flag to false; a null list
     * throws at size().
     */
    public void setContentItems(List<ItemBean> items) {
        this.items = items;
        mSelectedList.clear();
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            mSelectedList.add(false);
        }
    }


    /**
     * Optional; while it is null, bound rows get no click handlers on their rename or check-box
     * views.
     */
    private OnClickListener mListener;

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Passed to PhotoView.setPath when binding rows that are not type 1.
     */
    public void setPhotoItem(PhotoView.Item item) {
        this.mItem = item;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemBean itemBean = items.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.composite_effect_manager_item, parent, false);
            holder = new ViewHolder();

            holder.icon = (PhotoView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.drag = convertView.findViewById(R.id.drag_handle);
            holder.checkBox = convertView.findViewById(R.id.com_check_box);
            holder.rename = convertView.findViewById(R.id.rename);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Handlers are set again on every bind, so a recycled row view fires for the position it
        // currently shows.
        if (null != mListener) {
            holder.rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onRename(position);
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag and sets the view's selected state directly, so the check
                    // box updates without a rebind.
                    boolean isSelected = !mSelectedList.get(position);
                    v.setSelected(isSelected);
                    mSelectedList.set(position, isSelected);
                    mListener.onChangeSelected(hasSelected(), isSelectedAllEdit());
                }
            });

        }
        // type 1: composite effect pack
        if (itemBean.type == 1) {
            // Any type other than 1 is cast to EffectSecondBean, so such a bean must be of that
            // class.
            EffectFirstBean firstBean = (EffectFirstBean) itemBean;
            CompositeEffectPack effectType = firstBean.effectType;
            String effectCompositeName = LocaleSupport.getLocaleNameFromGlobalizedName(effectType.name);
            holder.name.setText(effectCompositeName);
            // The cover image is loaded by Glide from coverETag as a bitmap into the icon view.
            Glide.with(context).load(effectType.coverETag).asBitmap().into(holder.icon);

        } else {
            EffectSecondBean secondBean = (EffectSecondBean) itemBean;
            holder.icon.setPath(this.mItem, secondBean.effect);
            String effectName = LocaleSupport.getLocaleNameFromGlobalizedName(secondBean.effect.name);
            holder.name.setText(effectName);
        }
        // Both branches set margins and visibilities because a recycled view keeps the values from
        // the row it showed before; edit mode drops the left margin to 0, normal mode restores
        // 15dp.
        if (mIsLongState) {
            holder.checkBox.setVisibility(View.VISIBLE);
            //改变左侧margin
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            lp.leftMargin = 0;
            holder.icon.setLayoutParams(lp);
            holder.drag.setVisibility(View.GONE);
            // only type 3 items can be renamed
            if (itemBean.type == 3) {
                holder.rename.setVisibility(View.VISIBLE);
            } else {
                holder.rename.setVisibility(View.GONE);
            }
            // Restores this position's flag, since the recycled check box may carry another row's
            // selected state.
            holder.checkBox.setSelected(mSelectedList.get(position));
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.rename.setVisibility(View.GONE);
            holder.drag.setVisibility(View.VISIBLE);
            //改变左侧margin
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            lp.leftMargin = Math.round(UiUtils.dpToPixel(15));
            holder.icon.setLayoutParams(lp);

        }
        // Each row gets a fixed dark gray background.
        convertView.setBackgroundColor(Color.rgb(43, 43, 43));
        return convertView;
    }

    /**
     * Removes the item and its flag at the same index, so later flags shift along with their
     * items.
     */
    public void remove(int position) {
        items.remove(position);
        mSelectedList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * removeAll matches by equals; all remaining flags are reset to false, so earlier checks are
     * cleared.
     */
    public void removeList(List<ItemBean> removeList) {
        items.removeAll(removeList);
        mSelectedList.clear();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            mSelectedList.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes then reinserts; for example start 0, end 2 on [A,B,C,D] gives [B,C,D] then
     * [B,C,A,D].
     */
    public void drag(int start, int end) {
        ItemBean remove = items.get(start);
        items.remove(start);
        items.add(end, remove);
        notifyDataSetChanged();
    }


    /**
     * Entering edit mode clears every check; leaving it keeps the flags as they are.
     */
    public void setLongState(boolean longState) {
        mIsLongState = longState;
        if (mIsLongState) {
            int size = mSelectedList.size();
            for (int i = 0; i < size; i++) {
                mSelectedList.set(i, false);
            }
        }
        notifyDataSetChanged();
    }

    //isSelectedAllEdit为true时，全部设为false
    public void notifyAllSelected() {
        // Otherwise every flag becomes true; for example [true,false] becomes [true,true], while
        // [true,true] becomes [false,false]. The listener then gets the new state.
        int size = mSelectedList.size();
        boolean isAllSelected = isSelectedAllEdit();
        for (int i = 0; i < size; i++) {
            mSelectedList.set(i, !isAllSelected);
        }
        notifyDataSetChanged();
        if (null != mListener) {
            mListener.onChangeSelected(hasSelected(), isSelectedAllEdit());
        }
    }


    /**
     * Returns true for an empty list, since no flag is false.
     */
    public boolean isSelectedAllEdit() {
        int size = mSelectedList.size();
        for (int i = 0; i < size; i++) {
            if (!mSelectedList.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True once any flag is set; Boolean equality makes contains(true) match set flags.
     */
    public boolean hasSelected() {
        return mSelectedList.contains(true);
    }


    /**
     * Collects the items at positions whose flag is true, in list order.
     */
    public List<ItemBean> getSelectedBeans() {
        List<ItemBean> selectedBeans = new ArrayList<ItemBean>();
        int size = mSelectedList.size();
        for (int i = 0; i < size; i++) {
            if (mSelectedList.get(i)) {
                ItemBean itemBean = items.get(i);
                selectedBeans.add(itemBean);
            }
        }
        return selectedBeans;

    }

    /**
     * Holds a row's child views in the view's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        PhotoView icon;
        TextView name;
        View drag;
        View checkBox;
        View rename;
    }


    /**
     * onChangeSelected receives hasSelected and isSelectedAllEdit after each check change;
     * onRename receives the tapped row's position.
     */
    public interface OnClickListener {
        void onChangeSelected(boolean hasSelected, boolean isAllSelected);

        void onRename(int position);
    }

}
