/*
 * Typed getters and setters for camera preferences, each mapping one key constant onto the
 * PGCameraPreferences store with a fixed default. One instance is built eagerly when the class
 * loads and is reached through instance(). commitAllChange forwards to the store's commit.
 * getTempPictureSavePath is the one method that works on the file system instead of the store.
 */
package us.renbenix.mix.modules.camera.setting;

import android.os.Environment;

import java.io.File;

import us.renbenix.mix.modules.camera.util.GAdapter;

/**
 * 照相模块的用户添加设置参数库。
 * 
 * 记录了用户在拍照界面里的设置的参数项。不宜直接使用PGCameraPreferences和CameraSettings，将参数项抽离出来方便使用。
 * */
public class CameraBusinessSettingModel {
	/**
	 * Obtained in the constructor; every getter and setter goes through it.
	 */
	private PGCameraPreferences preferences = null;
	/**
	 * Created during class initialization, so PGCameraPreferences.get() runs the first time this
	 * class is used.
	 */
	private static CameraBusinessSettingModel CAMERA_SETTING_MODEL = new CameraBusinessSettingModel();

    // Save the picture file to internal storage or external storage.
    public static final String KEY_PIC_SAVE_PATH = "pref_camera_save_path_key";
    //图片质量
    public static final String KEY_PIC_QUALITY = "pref_pic_quality";
    //记录小米3是否忽略黑屏问题的标记
    public static final String IGNORE_XIAOMI3_FLASH_BLACK = "ignore_xiaomi_flash_black";
    //触屏拍照,默认是false
    public static final String KEY_CAMERA_TOUCH_SHOT_ENABLE = "key_camera_touch_shot_enable";
    //album id
    public final static String KEY_LAST_VIEWED_ALBUM_ID = "last_viewed_album_id";
    //is first time view album
    public final static String IS_FIRST_TIME_VIEW_ALBUM = "is_first_view_album";


    /**
     * Public, so extra instances can be made; each calls PGCameraPreferences.get() itself.
     */
    public CameraBusinessSettingModel(){
        preferences = PGCameraPreferences.get();
    }
    public static CameraBusinessSettingModel instance(){
        return CAMERA_SETTING_MODEL;
    }

    public boolean getIsIgnoreXiaomiFlashBlackProblem(){
        return preferences.getBoolean(IGNORE_XIAOMI3_FLASH_BLACK, false);
    }
    public void setIsIgnoreXiaomiFlashBlackProblem(boolean isIgnore){
        preferences.putBoolean(IGNORE_XIAOMI3_FLASH_BLACK, isIgnore);
    }

    /***
     * just for 触屏拍照
     * */
    public void setTouchScreenTakePicState(boolean isTouchTaken){
        preferences.putBoolean(KEY_CAMERA_TOUCH_SHOT_ENABLE, isTouchTaken);
    }
    /***
     * 获取触屏拍照的值
     * */
    public boolean getTouchScreenTakePic(){
        return preferences.getBoolean(KEY_CAMERA_TOUCH_SHOT_ENABLE, false);
    }


    public String getPictureSavePath(){
        // When no path has been stored, the default comes from GAdapter.getSystemPhotoPath().
        return preferences.getString(KEY_PIC_SAVE_PATH, GAdapter.getSystemPhotoPath());  //默认保存在系统目录
    }
    public void setPictureSavePath(String path){
        preferences.putString(KEY_PIC_SAVE_PATH, path);
    }

    public String getPictureQuality(){
        // Quality is kept as a string, with a default of "95".
        return preferences.getString(KEY_PIC_QUALITY, "95");
    }
    public void setPictureQuality(String quality){
        preferences.putString(KEY_PIC_QUALITY, quality);

    }
    public String getTempPictureSavePath(){
        // Returns a hidden temp folder under public DCIM, ending with a separator. If the folder
        // is missing and mkdirs fails, the DCIM root is returned instead.
        String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+File.separator;
        String tempPicPath = rootPath + ".c360EffectTemp" + File.separator;
        File tempPicDir = new File(tempPicPath);
        if(!tempPicDir.exists()) {
            boolean successCreate = tempPicDir.mkdirs();
            if(!successCreate) {
                tempPicPath = rootPath;
            }
        }
        return tempPicPath;
    }



    public String getLastViewedAlbumId(){
        // An empty string means no album id has been stored.
        return preferences.getString(KEY_LAST_VIEWED_ALBUM_ID, "");
    }
    public void setLastViewedAlbumId(String albumId){
        preferences.putString(KEY_LAST_VIEWED_ALBUM_ID, albumId);
    }

    public boolean getIsFirstTimeViewAlbum(){
        // Stays true until setIsFirstTimeViewAlbum stores otherwise.
        return preferences.getBoolean(IS_FIRST_TIME_VIEW_ALBUM, true);
    }

    public void setIsFirstTimeViewAlbum(boolean isFirst){
        preferences.putBoolean(IS_FIRST_TIME_VIEW_ALBUM, isFirst);
    }


    //提交更改
    public void commitAllChange(){
        preferences.commit();
    }

}
