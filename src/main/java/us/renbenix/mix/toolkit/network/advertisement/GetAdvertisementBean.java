/*
 * Holds the advertisement reply: a version string and the ad areas. isValid accepts any object, so
 * an area list the reply lacks stays null for callers.
 */
package us.renbenix.mix.toolkit.network.advertisement;

import java.util.List;

import us.renbenix.mix.toolkit.api.BaseBean;

/**
 * The advertisement list: its version and the ad areas with their images.
 */
public class GetAdvertisementBean extends BaseBean<GetAdvertisementBean> {
    private String version;
    private List<AreaBean> area;

    @Override
    protected boolean isValid(GetAdvertisementBean data) {
        return true;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<AreaBean> getArea() {
        return area;
    }

    public void setArea(List<AreaBean> area) {
        this.area = area;
    }
}
