/*
 * Task kind for one purchase, sending sku, purchase data and signature to fetch the pack details.
 */
package us.renbenix.mix.modules.filterstore.download;

public class PurchaseTask extends Task {

    public static final String TYPE_PURCHASETASK = "PurchaseTask";


    public String sku;
    public String purchaseData;
    public String dataSignature;



    @Override
    String getTaskType() {
        return TYPE_PURCHASETASK;
    }
}
