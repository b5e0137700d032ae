/*
 * Caches one thumbnail bitmap: resume loads it from a "last_thumb" file in the app's files
 * directory when that file exists, otherwise through the content resolver, and pause drops the
 * reference. updateBitmap replaces it until the next resume.
 */
package us.renbenix.mix.modules.camera.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Holds the last thumbnail bitmap between resume and pause.
 */
public class ThumbnailHolder {
  private Bitmap mThumbnailBitmap = null;

  public Bitmap getThumbnailBitmap() {
    return mThumbnailBitmap;
  }

  public void updateBitmap(final Bitmap bitmap) {
    mThumbnailBitmap = bitmap;
  }

  public void resume(Context context) {
    File file = new File(context.getFilesDir(), "last_thumb");
    if (file.exists()){
      mThumbnailBitmap = CameraModuleUtil.getLastThumbnail(file);
    } else {
      mThumbnailBitmap = CameraModuleUtil.getLastThumbnail(context.getContentResolver());
    }
  }

  public void pause(Context context) {
    mThumbnailBitmap = null;
  }
}
