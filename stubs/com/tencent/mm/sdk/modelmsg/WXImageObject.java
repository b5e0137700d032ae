/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): a picture file as message content.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
