/*
 * Mutable holder for one photo's capture, crop and output settings, read and written through plain
 * accessors. Setters store references as given, so a caller that keeps the RectF, SizeInfo or byte
 * array it passed in shares it with this object. The copy constructor is the way to get an
 * independent copy. The save path can be set directly or built from the capture time, so the
 * capture time has to be set before the path is generated.
 */
package us.renbenix.mix.modules.camera.entity;

import android.graphics.RectF;

import us.renbenix.mix.modules.camera.util.CameraModuleUtil;

public class PictureInfo {

    /**
     * 图片缩放比
     */
    private float picScale = 1.0f;
    /**
     * 图片尺寸信息
     */
    private SizeInfo picSize;
    /**
     * 照片的EXIF值
     */
    private byte[] exifData;
    /**
     * 照片拍照的时间戳
     */
    private long takenTime = 0;
    /**
     * 图片的截取区域
     */
    private RectF cutRect;
    /**
     * 图片的截取旋转角度
     */
    private float cutRotation;
    /**
     * 镜像信息
     */
    private boolean mirrorH;
    /**
     * 截取最长边尺寸
     */
    private int cutLongEdge;
    /**
     * 图片的宽高比
     */
    private float whAspectRatio;
    /**
     * 图片保存路径
     */
    private String fileSavePath;
    /**
     * 图片的原始文件位置
     */
    private String orgFilePath;
    /**
     * 旋转角度
     */
    private int rotateOrientation;
    /**
     * 裁减大小
     */
    private int cropSize;
    /**
     * 是否前置拍摄
     */
    private boolean isFront;

    public PictureInfo() {
    }

    /**
     * Builds new size and crop rectangle objects and clones the EXIF array, so changes to one
     * object's copies don't reach the other; null sources stay null. Strings are shared as
     * references and are immutable, and every primitive field is copied.
     */
    public PictureInfo(PictureInfo rhs) {
        picScale = rhs.picScale;
        if (rhs.picSize != null)
            picSize = new SizeInfo(rhs.picSize.width, rhs.picSize.height);
        if (rhs.exifData != null)
            exifData = rhs.exifData.clone();
        takenTime = rhs.takenTime;
        if (rhs.cutRect != null)
            cutRect = new RectF(rhs.cutRect);
        cutRotation = rhs.cutRotation;
        cutLongEdge = rhs.cutLongEdge;
        whAspectRatio = rhs.whAspectRatio;
        mirrorH = rhs.mirrorH;
        cropSize = rhs.cropSize;
        fileSavePath = rhs.fileSavePath;
        rotateOrientation = rhs.rotateOrientation;
        orgFilePath = rhs.orgFilePath;
        isFront = rhs.isFront;
    }

    /**
     * 获得图片缩放比例
     *
     * @return 图片缩放比例
     */
    public float getPicScale() {
        return picScale;
    }

    /**
     * 设置缩放比例
     *
     * @param picScale 图片缩放比例
     */
    public void setPicScale(float picScale) {
        this.picScale = picScale;
    }

    /**
     * 获取图片的尺寸
     *
     * @return 图片尺寸
     */
    public SizeInfo getPicSize() {
        return picSize;
    }

    /**
     * Keeps the given instance; SizeInfo is mutable, so later set calls on it show up here.
     */
    public void setPicSize(SizeInfo size) {
        this.picSize = size;
    }

    /**
     * 获取照片的EXIF数据
     *
     * @return 照片的EXIF数据
     */
    public byte[] getExifData() {
        // Returns the stored array itself, so writing into it changes this object's EXIF data.
        return exifData;
    }

    public void setExifData(byte[] data) {
        exifData = data;
    }

    /**
     * 获取照片的拍摄时间
     *
     * @return 拍摄时间戳
     */
    public long getTakenTime() {
        return takenTime;
    }

    /**
     * 设置图片的拍摄时间
     *
     * @param time 拍摄时间戳
     */
    public void setTakenTime(long time) {
        takenTime = time;
    }

    /**
     * 获取图片的截取区域
     *
     * @return 图片截取区域
     */
    public RectF getCutRect() {
        // Returns the stored rectangle itself; copy it before modifying it if this object must
        // stay unchanged.
        return cutRect;
    }

    /**
     * 设置截取图片的区域
     *
     * @param rect 图片截取区域
     */
    public void setCutRect(RectF rect) {
        cutRect = rect;
    }

    /**
     * 获取图片截取旋转的角度
     *
     * @return 图片截取旋转角度
     */
    public float getCutRotation() {
        return cutRotation;
    }

    /**
     * 设置图片截取旋转的角度
     *
     * @param degree 图片截取旋转角度
     */
    public void setCutRotation(float degree) {
        cutRotation = degree;
    }

    /**
     * 照片是否在水平方向上翻转
     *
     * @return 是否水平翻转
     */
    public boolean isMirrorH() {
        return mirrorH;
    }

    /**
     * 设置照片是否在水平方向上翻转
     *
     * @param mirror 是否水平翻转
     */
    public void setMirrorH(boolean mirror) {
        mirrorH = mirror;
    }

    /**
     * 设置截取图片的最长边
     *
     * @param size 最长边尺寸
     */
    public void setCutLongEdge(int size) {
        cutLongEdge = size;
    }

    /**
     * 获得截取图片的最长边尺寸
     *
     * @return 最长边尺寸
     */
    public int getCutLongEdge() {
        return cutLongEdge;
    }

    /**
     * 设置图片的宽高比，在图片截取时此参数有用
     *
     * @param whRatio 宽高比
     */
    public void setSrcAspectRatio(float whRatio) {
        whAspectRatio = whRatio;
    }

    /**
     * 图片截取时的宽高比
     *
     * @return 图片的宽高比
     */
    public float getSrcAspectRatio() {
        return whAspectRatio;
    }

    /**
     * 获得图片保存路径
     *
     * @return 图片保存路径
     */
    public String getFileSavePath() {
        return fileSavePath;
    }

    /**
     * 设置图片路径
     *
     * @param fileSavePath 图片保存路径
     */
    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    /**
     * 由时间戳生成默认的图片路径
     *
     * @return 图片保存路径
     */
    private String generateFileSavePath() {
        // The file name comes from takenTime, which stays 0 until setTakenTime is called, so the
        // capture time must be set first for the name to match the shot.
        String title = CameraModuleUtil.createJpegName(getTakenTime());
        return CameraModuleUtil.generateFilepath(title);
    }

    /**
     * Fills fileSavePath through CameraModuleUtil.generateFilepath, overwriting any path set
     * earlier.
     */
    public void generateAndSetFileSavePath() {
        fileSavePath = generateFileSavePath();
    }


    /**
     * Builds the same name from takenTime as generateAndSetFileSavePath, but gets the path from
     * CameraModuleUtil.getCameraFilepath instead of generateFilepath.
     */
    public void generateAndSetCameraFileSavePath() {
        String title = CameraModuleUtil.createJpegName(getTakenTime());
        fileSavePath = CameraModuleUtil.getCameraFilepath(title);
    }

    /**
     * 获取旋转角度
     *
     * @return 旋转角度
     */
    public int getRotateOrientation() {
        return rotateOrientation;
    }

    /**
     * Stored as given; the value is not normalised into any range.
     */
    public void setRotateOrientation(int rotateOrientation) {
        this.rotateOrientation = rotateOrientation;
    }

    public int getCropSize() {
        return cropSize;
    }

    public void setCropSize(int cropSize) {
        this.cropSize = cropSize;
    }

    public void setOrgFilePath(String path) {
        orgFilePath = path;
    }

    public boolean isFront() {
        return isFront;
    }

    public void setFront(boolean front) {
        isFront = front;
    }
}
