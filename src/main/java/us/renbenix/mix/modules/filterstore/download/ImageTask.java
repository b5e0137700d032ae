/*
 * Task kind that already carries its pack details, so the service skips the details request and
 * saves them directly.
 */
package us.renbenix.mix.modules.filterstore.download;

import us.renbenix.mix.toolkit.network.bean.FilterPackDetails;

public class ImageTask extends Task {
    public static final String TYPE_IMAGETASK = "ImgeTask";

    public FilterPackDetails filterPackDetails;

    @Override
    String getTaskType() {
        return TYPE_IMAGETASK;
    }
}
