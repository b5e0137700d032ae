/*
 * Feeds a RecyclerView of curve items. Each row shows a PhotoView preview of one shared edit
 * bitmap rendered with that curve's composite effect, the curve's name2, and a marker when
 * isShowScrollView is set. setContext must be called before setEditBitmap or before rows are
 * created, since both read resources from the context. One click listener serves every row, and
 * each row's tag holds its model so the listener can tell which curve was tapped.
 */
package us.renbenix.mix.modules.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Curve;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.realtimerender.PhotoView;

public class CurveAdapter extends RecyclerView.Adapter<CurveAdapter.CurveItemHolder> {
    private List<CurveItemModel> mCurveList;                // 所有曲线项

    private View.OnClickListener mOnCompositeClick;             // 单击响应

    private Context mContext;

    private int mWidth;                                   // 每项的宽度
    private int mScreenWidth;                               // 屏幕的宽度


    private PhotoView.Item mPhotoViewItem;                  // 用于预览的bitmap
    /**
     * UUID from the last setEditBitmap call, returned by getCurrentBitmaUUID.
     */
    private String mBitmapUUID;

    /**
     * One PhotoView.Item is shared by all rows; later calls swap its bitmap instead of creating a
     * new item. The width comes from the curve_item_width dimension.
     */
    public void setEditBitmap(Bitmap bitmap, String uuid) {
        int w = mContext.getResources().getDimensionPixelSize(R.dimen.curve_item_width);
        if (mPhotoViewItem == null) {
            mPhotoViewItem = new PhotoView.Item(bitmap, uuid, w);
        } else {
            mPhotoViewItem.setBitmap(bitmap, uuid, w);
        }
        mBitmapUUID = uuid;
    }

    public String getCurrentBitmaUUID() {
        return mBitmapUUID;
    }

    public static class CurveItemHolder extends RecyclerView.ViewHolder {
        public PhotoView icon;
        public TextView text;                // 名字
        public View view;
        private View selected;

        public CurveItemHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            icon = (PhotoView) itemView.findViewById(R.id.icon);
            text = (TextView) itemView.findViewById(R.id.name);
            selected = itemView.findViewById(R.id.select);
        }
    }

    @Override
    public CurveItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.edit_curve_adapter_item_layout, viewGroup, false);
        // The listener is attached once, when the view is created, and reused when the holder is
        // recycled.
        v.setOnClickListener(mOnCompositeClick);
        CurveItemHolder holder = new CurveItemHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(CurveItemHolder compositeItemHolder, int i) {
        CurveItemModel model = mCurveList.get(i);

        // The composite effect is built on first bind and cached in the model, so later binds
        // reuse it.
        if (model.ce == null) {
            model.ce = BeautyPresenter.createCurveOnlyCompositeEffect(model.curve.value, model.curve.id);
        }
        compositeItemHolder.icon.setPath(mPhotoViewItem, model.ce);
        // The model is stored as the tag so the shared click listener can read it from the clicked
        // view.
        compositeItemHolder.view.setTag(model);
        //设置名称
        compositeItemHolder.text.setText(model.curve.name2);

        // Both branches set visibility because recycled holders keep the previous row's state.
        if (model.isShowScrollView) {
            compositeItemHolder.selected.setVisibility(View.VISIBLE);
        } else {
            compositeItemHolder.selected.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // With no list set, the adapter reports zero rows.
        return mCurveList != null ? mCurveList.size() : 0;
    }

    public static class CurveItemModel {
        public Curve curve;
        public boolean isShowScrollView;
        private CompositeEffect ce;
    }

    /**
     * Keeps the list reference as given; RecyclerView redraws only after the caller notifies the
     * adapter.
     */
    public void setCompositeList(List<CurveItemModel> compositeList) {
        mCurveList = compositeList;
    }

    public List<CurveItemModel> getList() {
        return mCurveList;
    }

    public void setContext(Context context) {
        mContext = context;
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mWidth = mContext.getResources().getDimensionPixelSize(R.dimen.curve_item_width);
    }

    public void setOnCurveClick(View.OnClickListener onCurveClick) {
        mOnCompositeClick = onCurveClick;
    }

    public int getViewOff() {
        // Left offset that centres one item on screen. Example: screen 1080 px and item 200 px
        // give 440.
        return (mScreenWidth - mWidth) / 2;
    }

    /**
     * Linear search returning the first model whose curve key equals key, or null when none does.
     */
    public CurveItemModel getModelByKey(String key) {
        CurveItemModel result = null;
        for (CurveItemModel m : mCurveList) {
            if (m.curve.key.equals(key)) {
                result = m;
                break;
            }
        }
        return result;
    }

    public int getItemWidth() {
        return mWidth;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }
}
