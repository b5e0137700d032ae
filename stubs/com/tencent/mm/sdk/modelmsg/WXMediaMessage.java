/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): a shared message with its media.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** The content of a message: a picture, a web page... */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    /** Encoded preview picture. */
    public byte[] thumbData;
}
