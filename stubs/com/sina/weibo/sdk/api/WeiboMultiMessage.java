/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): one post, text plus picture or other media.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
