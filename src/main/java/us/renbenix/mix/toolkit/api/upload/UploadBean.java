/*
 * Holds the color and etag values of an upload reply; isValid accepts every instance, so neither
 * field is required.
 */
package us.renbenix.mix.toolkit.api.upload;

import us.renbenix.mix.toolkit.api.BaseBean;

public class UploadBean<T extends UploadBean> extends BaseBean<T> {
	private String color;
	private String etag;

	public String getEtag() {
		return etag;
	}

	public void setColor(String color) {
    	this.color = color;
    }

	public String getColor() {
		return color;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	@Override
    protected boolean isValid(UploadBean obj) {
	    return true;
    }
}
