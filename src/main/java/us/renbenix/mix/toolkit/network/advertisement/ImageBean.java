package us.renbenix.mix.toolkit.network.advertisement;

/**
 * One banner image: where to load it, what a tap opens (a URL or a JSON string naming a pack),
 * and where the downloaded copy is kept.
 */
public class ImageBean {
    private String imageUrl;
    private String clickUrl;
    private String localPath;
    private String interval;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getInterval() {
        return interval;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
