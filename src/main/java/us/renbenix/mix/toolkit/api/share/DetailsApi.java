/*
 * Fetches one online composite by id. getDetails copies the id from a DetailsRequestBean into a
 * Bundle and runs a DetailsRequest whose result type matches the callback's OnLineCompositeBean.
 */
package us.renbenix.mix.toolkit.api.share;

import android.os.Bundle;

import us.renbenix.mix.modules.saveshare.OnLineCompositeBean;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.ApiConstants;

public class DetailsApi {

    public static void getDetails(ApiCallback<OnLineCompositeBean> callback, DetailsRequestBean param) {
        Bundle paramBundle = new Bundle();
        // Only the id is copied; a null param fails here before any request starts.
        paramBundle.putString("id", param.getId());
        new DetailsRequest().execute(ApiConstants.API_URL_GET_Details, paramBundle, callback);
    }

    /**
     * Plain holder for the id; getId returns null until setId is called.
     */
    public static class DetailsRequestBean{
        private String id;


        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
