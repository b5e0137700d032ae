/*
 * Shows album thumbnails in a grid of square cells, loading each image with Glide and rotating it
 * when the item has a nonzero rotation. The constructor fixes the cell size from the screen width,
 * and onCreateViewHolder applies that size to each inflated cell. onBindViewHolder loads the image
 * and wires the tap and long-press handlers. A registered OnItemClickListener is asked first; only
 * when it is absent or returns false does the adapter open the editor or the slide list itself.
 * updateData swaps in a new list and redraws every row.
 */
package us.renbenix.mix.modules.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.ActivityJumpController;
import us.renbenix.mix.modules.camera.util.Exif;

/**
 * 相册界面
 */
public class PhotoItemAdapter extends RecyclerView.Adapter<PhotoItemAdapter.ViewHolder> {

    private ArrayList<AlbumData.Thumbnails> mValues;

    private OnItemClickListener mOnItemClickListener;
    private Activity mActivity;
    private int mWidth;
    private int mHeight;

    /**
     * Cell side is the screen width divided by count, so 1080 px over 4 columns gives 270 px
     * squares; count must be nonzero or the division throws ArithmeticException.
     */
    public PhotoItemAdapter(Activity context, int count) {
        super();
        mValues = new ArrayList<>();
        mActivity = context;
        mWidth = mActivity.getResources().getDisplayMetrics().widthPixels / count;
        mHeight = mWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_gallery_album_item, parent, false);
        // Overrides the layout's own size so every cell matches the computed square.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = mWidth;
        lp.height = mHeight;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AlbumData.Thumbnails thumbnails = mValues.get(position);
        if (thumbnails != null) {
            // When the stored path can't be decoded, the item falls back to editPath and the item
            // itself is changed, so later binds load editPath directly.
            if (!AlbumData.decodeFileSuccess(thumbnails.path)) {
                thumbnails.path = thumbnails.editPath;
            }
            // Unrotated items skip the transform; rotated ones go through GlideRotationTransform,
            // which builds a rotated copy of the decoded bitmap.
            if(thumbnails.rotation == 0) {
                Glide.with(mActivity)
                        .load(thumbnails.path)
                        .asBitmap()
                        .placeholder(new ColorDrawable(Color.BLACK))
                        .into(holder.imageView);
            } else {
                Glide.with(mActivity)
                        .load(thumbnails.path)
                        .asBitmap()
                        .placeholder(new ColorDrawable(Color.BLACK))
                        .transform(new GlideRotationTransform(mActivity, thumbnails))
                        .into(holder.imageView);
            }
            // The position is taken at bind time, and both click handlers use it to look the item
            // up again in mValues when the click happens.
            final int adapterPosition = holder.getAdapterPosition();
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener returns true to claim the tap; on false, or with no listener,
                    // the photo's editPath is opened in the basic editor.
                    if(mOnItemClickListener == null || !mOnItemClickListener.onItemClick(mValues.get(adapterPosition))){
                        ActivityJumpController.startBasicEditFromFilterDetail( mActivity, mValues.get(adapterPosition).editPath, "");
                    }
                }
            });
            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemClickListener == null || !mOnItemClickListener.onItemLongClick(mValues.get(adapterPosition))) {
                        ActivityJumpController.startPhotoSlideListFromHome(mActivity, "", mValues.get(adapterPosition).bucketId, adapterPosition, 1);
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return mValues != null ? mValues.size() : 0;
    }

    /**
     * Keeps the given list itself, so later changes to that list show after the next notify.
     */
    public void updateData(ArrayList<AlbumData.Thumbnails> values) {
        this.mValues = values;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.mOnItemClickListener = itemClickListener;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Each method returns true when it has handled the event, which suppresses the adapter's
     * default navigation.
     */
    public interface OnItemClickListener{
        boolean onItemClick(AlbumData.Thumbnails thumbnails);

        boolean onItemLongClick(AlbumData.Thumbnails thumbnails);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.photo_item_img);
        }
    }

    /**
     * Glide bitmap transformation that rotates the decoded image by the item's rotation.
     */
    public static class GlideRotationTransform extends BitmapTransformation {

        private AlbumData.Thumbnails mThumbnails;
        public GlideRotationTransform(Context context,AlbumData.Thumbnails thumbnails) {
            super(context);
            mThumbnails = thumbnails;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return getRotateBitmap(toTransform);
        }

        /**
         * Example: rotation 90 on a path containing ".thumbnails" rotates by exactly 90. For other
         * paths the bitmap is re-encoded as JPEG at quality 100, and the angle that
         * Exif.getOrientation reads from those bytes replaces the stored one; if that throws, the
         * stored rotation is kept. createBitmap with filtering then returns a new rotated bitmap.
         */
        public Bitmap getRotateBitmap(Bitmap oldBitmap){
            if(mThumbnails.rotation != 0) {
                Matrix matrix = new Matrix();
                float rotate = mThumbnails.rotation;
                if(!mThumbnails.path.contains(".thumbnails")) {
                    ByteArrayOutputStream baoS = new ByteArrayOutputStream();
                    try {
                        oldBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baoS);

                        rotate = Exif.getOrientation(baoS.toByteArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            baoS.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                matrix.setRotate(rotate);
                oldBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
            }
            return oldBitmap;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key, so including the path keeps rotated results for
            // different files apart.
            return getClass().getName() + "-" + mThumbnails.path;
        }
    }
}
