/*
 * An ImageView that shows an item's bitmap with a composite effect applied and can draw itself as
 * a rounded rectangle with a white border when selected. setPath derives a key from the item and
 * effect, cancels the previous task when the key changes, then shows a cached result or tints the
 * view gray and starts a PhotoManager task. setDefaultImage shows a cached result or the plain
 * item bitmap without starting a task. Item holds a possibly downscaled copy of a source bitmap
 * and supplies the image part of the key.
 */
package us.renbenix.mix.modules.beauty.realtimerender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.toolkit.utils.BitmapUtils;

public class PhotoView extends ImageView {

    /**
     * Affects only the rounded mode; updateSelected just stores the flag, so the border appears on
     * the next draw.
     */
    private boolean mIsSelected;
    private boolean mIsCorner;

    /**
     * Used as the inset of the image inside the view and as the stroke width of the selection
     * outline.
     */
    private float mBorderWidth = 5;
    /**
     * Passed as both corner radii to each drawRoundRect call.
     */
    private float mBorderRadios = 10;


    private PhotoTask mPhotoTask;
    private CompositeEffect mCompositeEffect;
    private Item mItem;
    private boolean mCacheFlag;
    private Matrix mMatrix = new Matrix();
    private BitmapShader mBitmapShader;
    private Paint mBitmapPaint = new Paint();
    private Paint mBorderPaint;
    private RectF mBorderRect;
    private RectF mDrawableRect;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mBitmapPaint.setAntiAlias(true);
        mBorderPaint = new Paint(mBitmapPaint);

        mBorderRect = new RectF();
        mDrawableRect = new RectF();
    }

    public String getKey() {
        // Gives "<item key>_<effect key>", or "<item key>_origin" with no effect, and null with no
        // item; e.g. uuid "a", long edge 200 and effect key "x" give "a_200_x".
        return mItem != null ? mCompositeEffect != null ? mItem.getKey() + "_" + mCompositeEffect.key : mItem.getKey() + "_origin" : null;
    }

    public CompositeEffect getCompositeEffect() {
        return mCompositeEffect;
    }

    public Bitmap getOrgBitmap() {
        return mItem != null ? mItem.getBitmap() : null;
    }

    public void setPath(Item item, CompositeEffect effect) {
        setPath(item, effect, true);
    }

    /**
     * The old and new keys decide the work: an unchanged non-empty key returns early, and a
     * changed one cancels the old task. The item is cloned, so its bitmap and key are captured
     * now.
     */
    public void setPath(Item item, CompositeEffect effect, boolean cache) {
        String oldKey = this.getKey();

        if (item != null) {
            mItem = item.cloneSelf();
        } else {
            mItem = null;
        }

        mCompositeEffect = effect;
        String newKey = this.getKey();
        if (!TextUtils.isEmpty(oldKey)) {
            if (oldKey.equals(newKey)) {
                return;
            } else {
                PhotoManager.removeDownload(mPhotoTask, oldKey);
            }
        }

        if (!TextUtils.isEmpty(newKey)) {
            Bitmap bitmap = PhotoManager.getsInstance().getCacheBitmap(newKey);
            if (bitmap != null) {
                this.setImageBitmap(bitmap);
                this.clearColorFilter();
            } else {
                // The gray multiply marks the image as pending until an effect bitmap arrives.
                this.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

                mCacheFlag = cache;
                // Kept so a later key change can cancel this task and setImageBitmap can read its
                // effect flag.
                mPhotoTask = PhotoManager.startTask(this, mCacheFlag);
            }
        }
    }

    /**
     * Unlike setPath, the item is not cloned and no task is started; without a cached result the
     * item's plain bitmap is shown grayed and mItem is cleared, so the next call sees a null old
     * key.
     */
    public void setDefaultImage(Item item, CompositeEffect effect) {
        String oldKey = this.getKey();


        mItem = item;
        mCompositeEffect = effect;
        String newKey = this.getKey();
        if (!TextUtils.isEmpty(oldKey) && !oldKey.equals(newKey)) {
            PhotoManager.removeDownload(mPhotoTask, oldKey);
        }

        if (!TextUtils.isEmpty(newKey)) {
            Bitmap bitmap = PhotoManager.getsInstance().getCacheBitmap(newKey);
            if (bitmap != null) {
                this.setImageBitmap(bitmap);
                this.clearColorFilter();
            } else {

                // item is non-null here, because a non-empty key needs an item.
                this.setImageBitmap(item.getBitmap());
                this.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                mItem = null;
            }
        } else {
            this.setImageBitmap(item != null ? item.getBitmap() : null);
            this.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            mItem = null;
        }
    }

    public void setIsCorner(boolean flag) {
        mIsCorner = flag;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // Reads the view's current task, which during startTask is still the previous one, since
        // mPhotoTask is assigned only after startTask returns.
        if (mPhotoTask != null && mPhotoTask.isIsEffectBitmap()) {
            this.clearColorFilter();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without rounded mode ImageView draws normally and the border and selection state are
        // ignored.
        if (!mIsCorner) {
            super.onDraw(canvas);
            return;
        }

        if (getDrawable() == null) {
            return;
        }

        // The shader and matrix are rebuilt on every draw from the current drawable and view size.
        setup();

        // draw drawable
        canvas.drawRoundRect(mDrawableRect, mBorderRadios, mBorderRadios, mBitmapPaint);
        if (mIsSelected) {
            canvas.drawRoundRect(mDrawableRect, mBorderRadios, mBorderRadios, mBorderPaint);
        }
    }

    /**
     * Computes a center crop: scale until the image covers the inner rect, center the overflow and
     * shift past the border.
     */
    private void setup() {
        Bitmap bitmap = drawableToBitmap();


        // if wrong bitmap data
        if (bitmap == null) {
            return;
        }

        // bitmap shader
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapPaint.setShader(mBitmapShader);

        // border
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(mBorderWidth);

        mBorderRect.set(0, 0, getWidth(), getHeight());
        mDrawableRect.set(mBorderWidth, mBorderWidth, mBorderRect.width() - mBorderWidth,
                mBorderRect.height() - mBorderWidth);

        mMatrix.set(null);
        float scale = 0.0f;
        float dx = 0.0f;
        float dy = 0.0f;

        int mBitmapWidth = bitmap.getWidth();
        int mBitmapHeight = bitmap.getHeight();
        // Compares aspect ratios without dividing: when the bitmap is relatively wider, its height
        // sets the scale and the extra width is split on both sides. E.g. a 200x100 bitmap in a
        // 90x90 rect: 200*90 > 90*100, so scale 0.9, width 180 and dx -45.
        if (mBitmapWidth * mDrawableRect.height() > mDrawableRect.width() * mBitmapHeight) {
            scale = mDrawableRect.height() / (float) mBitmapHeight;
            dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f;
        } else {
            scale = mDrawableRect.width() / (float) mBitmapWidth;
            dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f;
        }
        mMatrix.setScale(scale, scale);
        // Adds 0.5 and truncates to whole pixels, then adds the border; e.g. dx -45 gives
        // (int)(-44.5) = -44, plus 5 gives -39.
        mMatrix.postTranslate((int) (dx + 0.5f) + mBorderWidth, (int) (dy + 0.5f) + mBorderWidth);
        mBitmapShader.setLocalMatrix(mMatrix);
    }

    /**
     * A BitmapDrawable gives its bitmap directly; any other drawable is drawn into a new ARGB_8888
     * bitmap of its intrinsic size.
     */
    private Bitmap drawableToBitmap() {
        Drawable drawable = getDrawable();
        Bitmap bitmap;
        // if is bitmap drawable
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } else {
            // get bitmap width and height
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // create empty bitmap
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // create bitmap renderer
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            // draw the drawable into the bitmap
            drawable.draw(canvas);
        }

        return bitmap;
    }

    public void updateSelected(boolean isSelect) {
        mIsSelected = isSelect;
    }

    /**
     * Holds the bitmap after optional downscaling, and a key made from the uuid and long edge.
     */
    public static class Item {

        private int mLongEdge;

        private Bitmap mBitmap;

        private String mBitmapUUID;

        public Item(Bitmap origBitmap, String bitmapUUID, int longEdge) {

            setBitmap(origBitmap, bitmapUUID, longEdge);
        }

        public Item cloneSelf() {

            return new Item(mBitmap, mBitmapUUID, mLongEdge);
        }

        public void setBitmap(Bitmap origBitmap, String bitmapUUID, int longEdge) {
            // Rescales only when the uuid or long edge changes; a long edge of 0 keeps the source
            // bitmap unchanged. bitmapUUID must be non-null, since equals is called on it.
            if (!bitmapUUID.equals(mBitmapUUID) || mLongEdge != longEdge) {

                mBitmapUUID = bitmapUUID;
                mLongEdge = longEdge;
                if (mLongEdge != 0) {
                    mBitmap = BitmapUtils.scaleBitmapEx(origBitmap, mLongEdge, 0, false);
                } else {
                    mBitmap = origBitmap;
                }
            }
        }

        public Bitmap getBitmap() {

            return mBitmap;
        }

        public String getKey() {

            // E.g. uuid "a" and long edge 200 give "a_200".
            return mBitmapUUID + "_" + mLongEdge;
        }
    }

}
