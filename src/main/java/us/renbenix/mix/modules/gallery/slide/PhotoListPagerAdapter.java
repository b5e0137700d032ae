/*
 * Supplies the pages of a photo slide ViewPager, one ImageView per path in imgList, using
 * thumbnailList at the same index for a quick preview. Each page first loads the thumbnail at
 * 150x150 through Universal Image Loader. On success or failure of that load, the listener then
 * displays the full-size file into the same view. If the full image runs out of memory, the image
 * caches of both Universal Image Loader and Glide are cleared and the thumbnail is shown instead.
 * The listeners hold the activity and view only weakly, so a pending load does nothing once either
 * is gone.
 */
package us.renbenix.mix.modules.gallery.slide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renbenix.Camera360Lib.log.GLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.photo.AlbumData;

public class PhotoListPagerAdapter extends PagerAdapter{
    private List<String> imgList;

    private DisplayImageOptions displayImageOptions;
    private BitmapFactory.Options bmpOptions;
    private WeakReference<PhotoPreviewActivity> mContext;
    /**
     * Public flag shared with callers; the shown code does not read it.
     */
    public AtomicBoolean mIsScrolling = new AtomicBoolean(false);
    /**
     * Maps a page position to its ImageView; read only by cleanPipeForRender in the shown code.
     */
    private HashMap<Integer,ImageView> mImgRenderPipe = new HashMap<>();
    private List<AlbumData.Thumbnails> thumbnailList;

    public PhotoListPagerAdapter(PhotoPreviewActivity context,
                                 List<String> imgList,
                                 List<AlbumData.Thumbnails> thumbnailList){
        if (context != null) {
            this.mContext = new WeakReference<>(context);
        }
        this.thumbnailList = thumbnailList;
        this.imgList = imgList;
        // One shared BitmapFactory.Options passed as the decoding options for every load.
        bmpOptions = new BitmapFactory.Options();
        // Disk cache on and memory cache off. RGB_565 uses 2 bytes per pixel instead of
        // ARGB_8888's 4, and considerExifParams lets EXIF orientation be applied on decode.
        displayImageOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .decodingOptions(bmpOptions)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }
    /**
     * Cancels the pending Universal Image Loader display task of every tracked view whose position
     * is not _Pos.
     */
    public void cleanPipeForRender(int _Pos) {
        for(Map.Entry<Integer,ImageView> _Entry : mImgRenderPipe.entrySet()) {
            if(_Entry.getKey() != _Pos) {
                ImageLoader.getInstance().cancelDisplayTask(_Entry.getValue());
                mImgRenderPipe.remove(_Entry);
            }
        }
    }
    @Override
    public int getCount() {
        // A null list yields zero pages.
        return imgList != null ?imgList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the ImageView itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = ((View)object);
        container.removeView(view);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Built with the application context, not the activity.
        ImageView imageView = new ImageView(MainApplication.getAppContext());

        // Indexed with the same position as imgList, so thumbnailList must be at least as long as
        // imgList, whose size sets the page count.
        AlbumData.Thumbnails thumbnails = thumbnailList.get(position);
        if (thumbnails != null){
            // When the thumbnail path cannot be decoded, the entry is switched to its editPath
            // permanently, and later pages reuse the new value.
            if (!AlbumData.decodeFileSuccess(thumbnails.path)){
                thumbnails.path = thumbnails.editPath;
            }
        }
        String smallPicPath = thumbnails == null ? "" : thumbnails.path;
        String fullPicPath = imgList.get(position);
        ImageLoadingListener loadingListener = new SmallImgLoadingListener(mContext,
                imageView,
                displayImageOptions,
                smallPicPath,
                fullPicPath);
        // loadImage does not bind a view, so the listener itself puts the bitmap and then the full
        // image into imageView.
        ImageLoader.getInstance().loadImage("file:///"+smallPicPath,new ImageSize(150,150), displayImageOptions,loadingListener);
        container.addView(imageView);
        return imageView;
    }

    /**
     * Handles the thumbnail stage and always chains into the full-size load, whether the thumbnail
     * loads or fails.
     */
    private static class SmallImgLoadingListener implements ImageLoadingListener{
        private WeakReference<PhotoPreviewActivity> mContext;
        private WeakReference<ImageView> imageRef;
        private DisplayImageOptions displayImageOptions;
        private String smallPicPath;
        private String fullPicPath;

        public SmallImgLoadingListener(WeakReference<PhotoPreviewActivity> mContext,
                                       ImageView imageView,
                                       DisplayImageOptions displayImageOptions,
                                       String smallPicPath,
                                       String fullPicPath){
            this.mContext = mContext;
            this.imageRef = new WeakReference<>(imageView);
            this.displayImageOptions = displayImageOptions;
            this.smallPicPath = smallPicPath;
            this.fullPicPath = fullPicPath;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ImageView imageView = imageRef.get();
            if (imageView != null) {
                // A centred placeholder is shown while the thumbnail loads.
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(R.drawable.mix_gallery_slide_placeholder_loading);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A missing thumbnail is not retried; the full-size file is displayed directly.
            PhotoPreviewActivity activity = mContext.get();
            ImageView imageView = imageRef.get();
            if (activity != null && imageView != null){
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage("file:///"+fullPicPath,imageView,displayImageOptions,
                        new FullImgLoadingListener(activity,imageView,displayImageOptions,smallPicPath,fullPicPath));
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Nothing happens if the activity has been collected, so neither the thumbnail nor the
            // full image is shown then.
            PhotoPreviewActivity activity = mContext.get();
            if (activity != null){
                ImageLoadingListener imageLoadingListener;
                if (imageRef.get() != null){
                    // Shows the thumbnail first so the page is not blank while the full file
                    // decodes into the same view.
                    imageRef.get().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageRef.get().setImageBitmap(loadedImage);
                    imageLoadingListener = new FullImgLoadingListener(activity,imageRef.get(),
                            displayImageOptions,
                            smallPicPath,
                            fullPicPath);
                    ImageLoader.getInstance().displayImage("file:///"+fullPicPath,imageRef.get(),displayImageOptions,imageLoadingListener);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }

    /**
     * Handles the full-size stage and only reacts to failures.
     */
    private static class FullImgLoadingListener implements ImageLoadingListener{

        private WeakReference<PhotoPreviewActivity> mContext;
        private WeakReference<ImageView> imageRef;
        private DisplayImageOptions displayImageOptions;
        private String smallPicPath;
        private String fullPicPath;

        public FullImgLoadingListener(PhotoPreviewActivity activity,
                                      ImageView imageView,
                                      DisplayImageOptions displayImageOptions,
                                      String smallPicPath,
                                      String fullPicPath){
            mContext = new WeakReference<>(activity);
            this.imageRef = new WeakReference<>(imageView);
            this.displayImageOptions = displayImageOptions;
            this.smallPicPath = smallPicPath;
            this.fullPicPath = fullPicPath;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ImageView imageView = imageRef.get();
            if (imageView != null){
                GLogger.e("Ming5",failReason.getType().toString());
                // On out-of-memory, both libraries' memory caches are cleared and the smaller
                // thumbnail file is displayed in place of the full image.
                if (failReason.getType().equals(FailReason.FailType.OUT_OF_MEMORY)){
                    ImageLoader.getInstance().cancelDisplayTask(imageView);
                    ImageLoader.getInstance().clearMemoryCache();
                    PhotoPreviewActivity activity = mContext != null ? mContext.get() : null;
                    if (activity != null){
                        Glide.get(activity).clearMemory();
                    }
                    if (displayImageOptions != null)
                        ImageLoader.getInstance().displayImage("file:///"+smallPicPath,imageView,displayImageOptions);
                }else{
                    // For any other failure the full image is requested once more with no
                    // listener, so a second failure ends the chain.
                    if (displayImageOptions != null)
                        ImageLoader.getInstance().displayImage("file:///"+fullPicPath,imageView,displayImageOptions);
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }

}
