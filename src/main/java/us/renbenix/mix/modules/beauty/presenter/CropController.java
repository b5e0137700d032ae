/*
 * Builds PictureInfo crop descriptions and hands them to SDKManager renderers, and also turns
 * saved crop settings into CropTable values and strings. doCrop goes through doCropInner, which
 * cancels pending SDK render work and fills a PictureInfo from the bitmap or file path plus the
 * CropTable. It then picks a renderer in getCropRenderMethod and queues it with makePhoto. Results
 * return through CropActionListener via an adapter over the renderer's listener. The static
 * helpers need only a Context, so callers can use them without an instance.
 */
package us.renbenix.mix.modules.beauty.presenter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Locale;

import javax.annotation.Nullable;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.modules.beauty.CropTable;
import us.renbenix.mix.modules.beauty.PgCropComm;
import us.renbenix.mix.modules.camera.entity.PictureInfo;
import us.renbenix.mix.modules.camera.entity.SizeInfo;
import us.renbenix.mix.modules.camera.util.Exif;
import us.renbenix.mix.modules.saveshare.CropBigPictureController;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.CropRendererMethodForLittlePictureInfo;
import us.renbenix.mix.renderer.model.CropRendererMethodForPictureInfoEx;
import us.renbenix.mix.toolkit.utils.MathUtils;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class CropController {
    private static final String TAG = CropController.class.getSimpleName();
    private Context mContext;
    /**
     * Used only by doCropInner, to cancel earlier render actions and queue the new crop render.
     */
    private SDKManager mSdkManager;

    public CropController(Context context, SDKManager sdkManager) {
        mContext = context;
        mSdkManager = sdkManager;
    }

    /**
     * Crops an in-memory bitmap. spath is passed as null, so the size comes from the bitmap and
     * the rotation orientation is set to 0 without reading any file.
     */
    public void doCrop(Bitmap bitmap, CropTable cropTable, String fileSavePath, CropActionListener cropListener) {
        doCropInner(bitmap, null, cropTable, fileSavePath, cropListener);
    }


    /**
     * 返回用于保存裁剪图片的PictureInfo
     *
     * @param spath     源图片路径
     * @param cropTable 裁剪区域
     * @param savepath  保存路径
     */
    public static PictureInfo getCropPictureInfoForSave(Context context, String spath, CropTable cropTable, String savepath) {
        // A null bitmap is passed, so the picture size is read from spath with the 90/270 swap.
        // The cut long edge is then reset, overriding the two-thirds-of-screen value set by
        // getCropPicureInfo.
        PictureInfo pictureInfo = getCropPicureInfo(context, null, spath, cropTable, savepath);

        // 保存大图时不限制最大边长度
        pictureInfo.setCutLongEdge(0);

        return pictureInfo;
    }


    /**
     * The bitmap wins when both a bitmap and a path are given, and picSize stays null when both
     * are null. Only NameNotFoundException is caught around the meta-data read; in that case the
     * crop size keeps PictureInfo's default.
     */
    private static PictureInfo getCropPicureInfo(Context context, Bitmap bitmap, String spath, CropTable cropTable, String savepath) {
        PictureInfo pictureInfo = new PictureInfo();
        pictureInfo.setOrgFilePath(spath);
        pictureInfo.setFileSavePath(savepath);

        /* 从meta-data读取裁剪尺寸 */
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get("composite_sdk_photo_size");
            // The meta-data value goes through toString before parsing, so it is read the same way
            // whether the manifest stored it as a number or a string.
            int resc = Integer.parseInt(value.toString());
            pictureInfo.setCropSize(resc);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 获取图片尺寸
        SizeInfo sizeInfo = null;
        if (bitmap != null) {
            sizeInfo = getBitmapSize(bitmap);
        } else if (spath != null) {
            sizeInfo = getPictureSizeConsiderRotation90(spath);

        }
        pictureInfo.setPicSize(sizeInfo);


        // 设置截取的时间
        pictureInfo.setTakenTime(System.currentTimeMillis());

        // Without a CropTable the cut rect covers the whole image in normalized 0..1 coordinates,
        // and rotation, aspect and mirror are left unset.
        if (cropTable != null) {
            // 进行过裁剪操作
            RectF cut = getCropRectF(cropTable);
            pictureInfo.setCutRect(cut);
            pictureInfo.setCutRotation(cropTable.getAngle());
            pictureInfo.setSrcAspectRatio(cropTable.getImageAspect());
            pictureInfo.setMirrorH(cropTable.isMirror());
        } else {
            pictureInfo.setCutRect(new RectF(0.0f, 0.0f, 1.0f, 1.0f));
        }


        //这个决定分享的图的最大边长度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int shareLongEdge = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Multiplying before dividing keeps integer precision: a 1080x1920 display gives 1920 * 2
        // / 3 = 1280.
        shareLongEdge = shareLongEdge * 2 / 3;
        pictureInfo.setCutLongEdge(shareLongEdge);

        //获取源图的旋转角度；PNG格式的源文件直接设置为0
        if (spath == null || spath.toLowerCase().endsWith(".png")) {
            pictureInfo.setRotateOrientation(0);
        } else {
            pictureInfo.setRotateOrientation(Exif.getPhotoOrientation(spath));
        }

        return pictureInfo;
    }

    /**
     * The PictureInfo and renderer are built synchronously and queued with makePhoto. Results
     * arrive only through cropListener.
     */
    private void doCropInner(Bitmap bitmap, String spath, CropTable cropTable, String savepath, CropActionListener cropListener) {
        // 中断上一次操作，确保这次操作能立即生效
        mSdkManager.cancelImageSDKRenderActions();

        PictureInfo pictureInfo = getCropPicureInfo(mContext, bitmap, spath, cropTable, savepath);
        PGRendererMethod rendererMethod = getCropRenderMethod(mContext, pictureInfo, spath, bitmap, cropListener);
        mSdkManager.makePhoto(rendererMethod);
    }

    /**
     * Adapts the renderer's four-callback listener to CropActionListener. Bitmap success and
     * failure are forwarded, while the file-path success and cancelled callbacks do nothing, so
     * onCancel is not called from here.
     */
    public static PGRendererMethod getCropRenderMethod(Context context, PictureInfo pictureInfo, String spath, Bitmap bitmap, final CropActionListener cropListener) {
        CropRendererMethodForPictureInfoEx.RendererActionListener rendererActionListener = new CropRendererMethodForPictureInfoEx.RendererActionListener() {
            @Override
            public void success(Bitmap bitmap, PictureInfo pictureInfo) {
                cropListener.onSuccess(bitmap, pictureInfo);
            }

            @Override
            public void success(String fileSavePath, PictureInfo pictureInfo) {
            }

            @Override
            public void fail() {
                cropListener.onFail();
            }

            @Override
            public void cancelled() {
            }
        };

        PGRendererMethod rendererMethod;
        // A supplied bitmap always selects the little-picture method. Otherwise
        // CropBigPictureController.needCropByBitmapDirectly decides between that method, which
        // then reads from spath, and CropRendererMethodForPictureInfoEx.
        if (bitmap != null || CropBigPictureController.needCropByBitmapDirectly(pictureInfo)) {
            // 直接用bitmap或小图方式进行截取
            CropRendererMethodForLittlePictureInfo cropBmMethod = new CropRendererMethodForLittlePictureInfo(context);
            if (bitmap != null) {
                cropBmMethod.setInputPictureInfo(pictureInfo, bitmap, rendererActionListener);
            } else {
                cropBmMethod.setInputPictureInfo(pictureInfo, spath, rendererActionListener);
            }

            rendererMethod = cropBmMethod;
            GLogger.i(TAG, "get little crop method...");
        } else {
            CropRendererMethodForPictureInfoEx cropForPictureInfo = new CropRendererMethodForPictureInfoEx(context);
            cropForPictureInfo.setInputPictureInfo(pictureInfo, spath, rendererActionListener);

            rendererMethod = cropForPictureInfo;
            GLogger.i(TAG, "get cropForPictureInfoEx method...");
        }

        return rendererMethod;
    }

    /**
     * Returns null when no crop was saved (isUpdateCrop false) or when the stored table is
     * missing. Otherwise the stored mirror flag is applied with mirrorH, and the angle becomes
     * rotation90 minus the seek bar's degrees, normalized. For example, a stored 90 and a seek bar
     * worth 10 degrees give 80 before normalizeAngle.
     */
    @Nullable
    public static CropTable getCropTableFromPreference(Context context) {
        CropTable cropTable = null;

        /* 恢复裁剪 */
        boolean isUpdated = SharedPreferencesUtils.isUpdateCrop(context);
        if (isUpdated) {
            cropTable = SharedPreferencesUtils.getCropTable(context);
            if (cropTable == null) {
                return cropTable;
            }

            /* 镜像 */
            boolean isMirror = SharedPreferencesUtils.getCropMirror(context);
            if (isMirror) {
                cropTable.mirrorH();
            }

            /* 角度 */
            int rotation90 = SharedPreferencesUtils.getCrop90Rotation(context);
            float rotationSeekBar = SharedPreferencesUtils.getCropRotationSeekBarValue(context);
            float rotationAngle = MathUtils.convertCropSeekbarVal2Degree(rotationSeekBar);
            rotationAngle = (-rotationAngle);
            rotationAngle += rotation90;
            rotationAngle = MathUtils.normalizeAngle(rotationAngle);

            cropTable.setNewAngle(rotationAngle);
        }

        return cropTable;
    }

    /**
     * Reports any change from the identity crop: a nonzero angle, mirroring, or corners away from
     * tl(0,0), tr(1,0), bl(0,1), br(1,1). Each corner is compared with MathUtils.isZero rather
     * than exact equality. A null table counts as no adjustment.
     */
    public static boolean hasAdjustment(CropTable cropTable) {
        if (cropTable == null) {
            return false;
        }

        if (!MathUtils.isZero(cropTable.getAngle())) {
            return true;
        } else if (cropTable.isMirror()) {
            return true;
        } else {
            PgCropComm.CornerPoints pts = cropTable.getCorners();

            if (!MathUtils.isZero(pts.tl.x) || !MathUtils.isZero(pts.tl.y) ||
                    !MathUtils.isZero(1 - pts.tr.x) || !MathUtils.isZero(pts.tr.y) ||
                    !MathUtils.isZero(pts.bl.x) || !MathUtils.isZero(1 - pts.bl.y) ||
                    !MathUtils.isZero(1 - pts.br.x) || !MathUtils.isZero(1 - pts.br.y)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the saved crop, which may be null, and formats it with the overload below.
     */
    public static String getCropTableStringExcludingAspect(Context context) {
        CropTable cropTable = getCropTableFromPreference(context);

        return getCropTableStringExcludingAspect(cropTable);
    }

    /**
     * Writes the corners in tl, tr, bl, br order, x before y, using Locale.ENGLISH so the decimal
     * separator is always a dot. A null table yields the identity corners:
     * pts={0.00000:0.00000:1.00000:0.00000:0.00000:1.00000:1.00000:1.00000}.
     */
    public static String getCropTableStringExcludingAspect(CropTable cropTable) {
        // rotation is never changed, so the Angle field is always written as 0.00 whatever the
        // table's angle.
        float rotation = 0.0f;

        PgCropComm.CornerPoints corners = new PgCropComm.CornerPoints();
        if (cropTable == null) {
            corners.tl.x = 0.0f;
            corners.tl.y = 0.0f;
            corners.tr.x = 1.0f;
            corners.tr.y = 0.0f;

            corners.bl.x = 0.0f;
            corners.bl.y = 1.0f;
            corners.br.x = 1.0f;
            corners.br.y = 1.0f;
        } else {
            corners = cropTable.getCorners();
        }

        String cropInfoString;

        cropInfoString = String.format(Locale.ENGLISH, "Angle=%.2f|pts={%.5f:%.5f:%.5f:%.5f:%.5f:%.5f:%.5f:%.5f}",
                rotation,
                corners.tl.x, corners.tl.y,
                corners.tr.x, corners.tr.y,
                corners.bl.x, corners.bl.y,
                corners.br.x, corners.br.y);

        return cropInfoString;
    }


    /**
     * Turns the table's corner geometry into a normalized axis-aligned rect centred on the
     * midpoint of tl and br. The half-width is tltrdist / 2 divided by the image aspect; the
     * half-height is trbrdist / 2. Example: centre (0.5, 0.5), tltrdist 0.5, trbrdist 0.4 and
     * aspect 2 give left 0.375, top 0.3, right 0.625, bottom 0.7.
     */
    static RectF getCropRectF(CropTable cropTable) {
        // 根据之前的参数计算出原始尺寸图片的裁剪情况
        double tltrdist = cropTable.getTlTrCornersDistance();
        double trbrdist = cropTable.getTrBrCornersDistance();
        PgCropComm.TlBrCorners tlbr = cropTable.getTlBrCorners();
        double midx = (tlbr.tl.x + tlbr.br.x) / 2.0f;
        double midy = (tlbr.tl.y + tlbr.br.y) / 2.0f;


        float leftH = (float) (midx - tltrdist / 2.0 / cropTable.getImageAspect());
        float leftV = (float) (midy - trbrdist / 2.0);
        float rightH = (float) (tltrdist / 2.0 / cropTable.getImageAspect() + midx);
        float rightV = (float) (trbrdist / 2.0 + midy);

        RectF rectF = new RectF(leftH, leftV, rightH, rightV);

        return rectF;
    }

    /**
     * 获取图片的尺寸。当图片需要旋转90度或270度时，返回的图片尺寸会反转下
     * @param spath 图片路径
     * @return SizeInfo
     */
    public static SizeInfo getPictureSizeConsiderRotation90(String spath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so
        // decodeFile returns null and its result is ignored.
        options.inJustDecodeBounds = true;
        // The first "file:/" occurrence is removed before both the decode and the rotation lookup.
        BitmapFactory.decodeFile(spath.replaceFirst("file:/", ""), options);
        int degree = ToolUtils.getRotatedDegree(spath.replaceFirst("file:/", ""));

        int photoWidth;
        int photoHeight;
        // For 90 or 270 degrees, width and height are swapped: a 4000x3000 file rotated 90 reports
        // 3000x4000.
        if (degree == 90 || degree == 270) {
            photoWidth = options.outHeight;
            photoHeight = options.outWidth;
        } else {
            photoWidth = options.outWidth;
            photoHeight = options.outHeight;
        }
        return new SizeInfo(photoWidth, photoHeight);
    }

    private static SizeInfo getBitmapSize(Bitmap bitmap) {
        return new SizeInfo(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Callbacks for doCrop. onSuccess receives the cropped bitmap and the PictureInfo used to
     * render it.
     */
    public interface CropActionListener {
        void onSuccess(Bitmap bitmap, PictureInfo pictureInfo);

        void onFail();

        void onCancel();
    }
}
