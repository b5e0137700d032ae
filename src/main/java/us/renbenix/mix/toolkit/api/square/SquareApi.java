/*
 * Builds the request for the hottest composite list and passes it, with the caller's callback, to
 * a common request. HottestRequestBean carries the page size, an optional tag and an optional
 * lastTime cursor. getHottestCompositeList reads these, always sends skip as 0, and adds tag and
 * lastTime only when they are set.
 */
package us.renbenix.mix.toolkit.api.square;

import android.os.Bundle;

import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.ApiConstants;
import us.renbenix.mix.toolkit.api.CommomReuquest;

public class SquareApi {

    public static void getHottestCompositeList(ApiCallback callback, HottestRequestBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("limit", String.valueOf(bean.getLimit()));
        // skip is fixed at 0, so a later page differs from the first only by the lastTime value
        // sent with it.
        bundle.putString("skip", "0");
        if (bean.hasTag()) {
            bundle.putString("tag", bean.getTag());
        }

        if (bean.hasLastTime()) {
            bundle.putString("lastTime", bean.getLastTime());
        }
        new CommomReuquest().execute(ApiConstants.API_URL_GET_FILTER_HOT_INFO, bundle, callback);
    }

    public static class HottestRequestBean {
        public static final int REQUEST_COUNT_FOR_ONCE = 30;

        /**
         * 用于上拉加载更多,获取更多图片
         */
        private String lastTime;

        private String tag;

        /**
         * 请求条数，默认30
         */
        private int limit = REQUEST_COUNT_FOR_ONCE;

        public String getLastTime() {
            return lastTime;
        }

        public int getLimit() {
            return limit;
        }

        public void setLastTime(String lastTime) {
            this.lastTime = lastTime;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public boolean hasLastTime() {
            // An empty string counts as set here and is sent as lastTime, unlike the tag check
            // below.
            return lastTime != null;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public boolean hasTag() {
            // Both null and "" mean no tag, so either one keeps the tag key out of the request.
            return tag != null && !"".equals(tag);
        }
    }
}
