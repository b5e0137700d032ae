/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): a picture in a post.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    /** The picture as JPEG. */
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        imageData = jpeg(bitmap);
    }
}
