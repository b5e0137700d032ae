package us.renbenix.mix.toolkit.network.advertisement;

import java.util.List;

/**
 * One ad area (a banner place named by guid), shown between two times given in epoch seconds.
 */
public class AreaBean {
    private String guid;
    private String name;
    private String areaId;
    private String opTimeStamp;
    private String expireTimeStamp;
    private List<ImageBean> imageList;

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getOpTimeStamp() {
        return opTimeStamp;
    }

    public String getExpireTimeStamp() {
        return expireTimeStamp;
    }

    public List<ImageBean> getImageList() {
        return imageList;
    }
}
