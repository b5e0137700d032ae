package us.renbenix.mix.toolkit.api.upload;

import us.renbenix.mix.toolkit.api.BaseBean;

/**
 * Leave to upload photos: the URL to send them to, the token that goes with them and when it
 * runs out.
 */
public class UploadPhotoAuthBean extends BaseBean<UploadPhotoAuthBean> {
    private String url;
    private String token;
    private String expires;

    @Override
    protected boolean isValid(UploadPhotoAuthBean object) {
        return true;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }
}
