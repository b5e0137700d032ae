/*
 * Task kind that restores several purchased packs from combined id, receipt and signature strings,
 * queuing each pack not yet present as an ImageTask.
 */
package us.renbenix.mix.modules.filterstore.download;

import java.util.List;

public class ListRePurchaseTask extends Task {
    public static final String TYPE_LISTPURCHASETASK = "TYPE_LISTPURCHASETASK";
    public List<String> skus;

    public String paramPids;
    public String paramReceipts;
    public String paramSigs;

    @Override
    String getTaskType() {
        return TYPE_LISTPURCHASETASK;
    }
}
