/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): a web page card in a post.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
