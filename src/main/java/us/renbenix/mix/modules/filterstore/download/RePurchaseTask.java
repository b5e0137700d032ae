/*
 * Task kind that restores purchases but saves only the first pack returned; its sku goes into the
 * fail broadcast.
 */
package us.renbenix.mix.modules.filterstore.download;

public class RePurchaseTask extends Task {
    public static final String TYPE_REPURCHASETASK = "RePurchaseTask";

    public String sku;


    public String paramPids;
    public String paramReceipts;
    public String paramSigs;


    @Override
    String getTaskType() {
        return TYPE_REPURCHASETASK;
    }
}
