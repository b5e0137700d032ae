/*
 * Listener for QQ share results that only logs completion, the error message or a cancel;
 * doComplete is an empty hook for subclasses, and onComplete does not call it.
 */
package us.renbenix.mix.modules.saveshare;

import com.renbenix.Camera360Lib.log.GLogger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener{

        @Override
        public void onComplete(Object object) {
            GLogger.i("MING", "share to QQ complete");
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            GLogger.i("MING", "share to QQ error"+e.errorMessage);

        }

        @Override
        public void onCancel() {
            GLogger.i("MING", "share to QQ cancel");

        }


}
