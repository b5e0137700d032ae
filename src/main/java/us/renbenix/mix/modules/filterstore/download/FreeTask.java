/*
 * Task kind whose pack details are fetched by pack id and user id.
 */
package us.renbenix.mix.modules.filterstore.download;

public class FreeTask extends Task {
    public static final String TYPE_FREETASK = "FreeTask";

    @Override
    String getTaskType() {
        return TYPE_FREETASK;
    }
}
