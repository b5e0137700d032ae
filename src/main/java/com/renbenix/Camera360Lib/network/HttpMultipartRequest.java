package com.renbenix.Camera360Lib.network;

import com.android.volley.AuthFailureError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * POST of a multipart body: the fields from getParams() and the entity's files. The answer is
 * the body as text.
 */
public abstract class HttpMultipartRequest extends HttpStringRequest {
    private final MultipartEntity mEntity;

    public HttpMultipartRequest(String url, MultipartEntity entity) {
        super(Method.POST, url);
        mEntity = entity;
    }

    @Override
    public String getBodyContentType() {
        return mEntity.getContentType();
    }

    /**
     * A file that cannot be read fails the request through onErrorResponse.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(out, getParams());
        } catch (IOException e) {
            throw new AuthFailureError("Cannot write multipart body", e);
        }
        return out.toByteArray();
    }
}
