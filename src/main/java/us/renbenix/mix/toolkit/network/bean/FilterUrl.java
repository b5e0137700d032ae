package us.renbenix.mix.toolkit.network.bean;

import us.renbenix.mix.toolkit.api.BaseBean;

/**
 * Reply to adding a filter: its id, its public share link and the user's new action version.
 */
public class FilterUrl extends BaseBean<FilterUrl> {
    private String id;
    private String url;
    private long actionVersion;

    @Override
    protected boolean isValid(FilterUrl data) {
        return true;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getActionVersion() {
        return actionVersion;
    }

    public void setActionVersion(long actionVersion) {
        this.actionVersion = actionVersion;
    }
}
