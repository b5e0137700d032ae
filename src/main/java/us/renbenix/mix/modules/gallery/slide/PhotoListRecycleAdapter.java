/*
 * Backs a horizontal RecyclerView strip of album thumbnails, sized so about seven fit across the
 * screen. Each bound item loads its thumbnail through Glide, applying a rotation transform when
 * the entry has a nonzero rotation. A list of Glide targets with positions can be trimmed to a
 * window around the visible range, pausing requests that fall outside it.
 */
package us.renbenix.mix.modules.gallery.slide;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.photo.AlbumData;
import us.renbenix.mix.modules.photo.PhotoItemAdapter;
import us.renbenix.mix.toolkit.utils.ScreenConfigUtils;

public class PhotoListRecycleAdapter extends RecyclerView.Adapter<PhotoListRecycleAdapter.RecyclePhotoListViewHolder>{
    class RecyclePhotoListViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageItem;
        public Target t;
        public View mSelectedView;
        public RecyclePhotoListViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mImageItem = (ImageView)itemView.findViewById(R.id.img_photo_list_recycle_item);
            mSelectedView = itemView.findViewById(R.id.img_photo_list_recycle_flag);
            // Example: on a 1080 px wide screen each item is 1080 / 7 = 154 px wide and 154 * 4 /
            // 3 = 205 px tall.
            int imgShouldWidth = (int) (ScreenConfigUtils.getInstance(mContext).getScreenPxWidth() * 1.0f / 7);
            int imgShouldHeight = (int) (imgShouldWidth * 4f / 3f);
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            layoutParams.height = imgShouldHeight;
            layoutParams.width = imgShouldWidth;
            mView.setLayoutParams(layoutParams);

        }
    }
    @Override
    public boolean onFailedToRecycleView(RecyclePhotoListViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    /**
     * Pairs a Glide target with the adapter position it is loading.
     */
    private class TargetTask{
        public Target t;
        public int targetPosition;
    }
    private List<TargetTask> renderTarget = new LinkedList<TargetTask>();
    /**
     * Keeps tasks within 7 positions of the visible range and pauses the rest. With nStart 20 and
     * nEnd 26, positions 13 to 33 stay and others pause. A -1 on either end, as
     * LinearLayoutManager returns when nothing is visible, skips the pass.
     */
    public void cancelUselessTask(int nStart,int nEnd) {
        if(nStart == -1 || nEnd == -1) return ;
        // Exceptions are swallowed, so the method never throws to its caller.
        try {
            List<Integer> ToBeRemovedPos = new ArrayList<Integer>();
            for(TargetTask _Task : renderTarget) {
                if(!((_Task.targetPosition>=(nStart-7)) && (_Task.targetPosition<=(nEnd+7)))) {
                    _Task.t.getRequest().pause();
                    ToBeRemovedPos.add(_Task.targetPosition);
                }
            }
            for(Integer i : ToBeRemovedPos) {
                renderTarget.remove(i);
            }
        }
        catch(Exception e) {

        }
    }
    @Override
    public void onBindViewHolder(RecyclePhotoListViewHolder holder,int position) {
        // A null entry clears any Glide request and image on the reused holder so it does not keep
        // showing an earlier photo.
        if (mThumbnailList.get(position) == null){
            Glide.clear(holder.mImageItem);
            holder.mImageItem.setImageDrawable(null);
        }else{
            AlbumData.Thumbnails thumbnails = mThumbnailList.get(position);
            if (thumbnails != null){
                // Falls back to editPath when the thumbnail file cannot be decoded, and the change
                // is written back into the shared entry.
                if (!AlbumData.decodeFileSuccess(thumbnails.path)){
                    thumbnails.path = thumbnails.editPath;
                }
                // Unrotated entries load as is; otherwise PhotoItemAdapter's rotation transform is
                // applied to the bitmap before display.
                if (thumbnails.rotation == 0){
                    Glide.with(mActivity).load(thumbnails.path).asBitmap().into(holder.mImageItem);
                }else{
                    Glide.with(mActivity).load(thumbnails.path)
                            .asBitmap().transform(new PhotoItemAdapter.GlideRotationTransform(mActivity, thumbnails))
                            .into(holder.mImageItem);
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclePhotoListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclePhotoListViewHolder holder) {
        // Clears the image only for positions below 3 or more than 2 past the list size. A holder
        // recycled with NO_POSITION (-1) is cleared, while position 10 in a 50-item list keeps its
        // bitmap.
        if (holder.getAdapterPosition() < 3 || holder.getAdapterPosition() - 2 > mThumbnailList.size()){
            holder.mImageItem.setImageBitmap(null);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public RecyclePhotoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_photo_list_recycle_item,parent,false);
        RecyclePhotoListViewHolder vh = new RecyclePhotoListViewHolder(view);
        return vh;
    }
    @Override
    public int getItemCount() {
        return mThumbnailList == null ? 0 : mThumbnailList.size();
    }
    private Activity mActivity;
    private Context mContext;
    private List<AlbumData.Thumbnails> mThumbnailList;
    private LinearLayoutManager           mRvLayoutManager;
    public PhotoListRecycleAdapter(Activity activity, List<AlbumData.Thumbnails> thumbnailList, LinearLayoutManager rvLayoutManager) {
        this.mActivity = activity;
        // The application context is stored for the screen-width lookup in each new holder.
        mContext = activity.getApplicationContext();
        mThumbnailList = thumbnailList;
        this.mRvLayoutManager = rvLayoutManager;
    }
}
