/*
 * Gson-backed pair of filter key and user id that names one effect to delete; it is serialized
 * with toJsonString and parsed back by DeleteSynchronizationTask.getDeleteSynchronizationTask.
 */
package us.renbenix.mix.modules.synchronization;

import com.google.gson.Gson;

public class DeleteSynchronizationCompositeEffectBean {

    private String filterKey;
    private String userId;

    public String getFilterKey() {
        return filterKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String toJsonString(){
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    /**
     * Returns whatever Gson parses; absent keys leave the fields null.
     */
    public static DeleteSynchronizationCompositeEffectBean getBean(String info){
        Gson gson = new Gson();
        DeleteSynchronizationCompositeEffectBean bean = gson.fromJson(info, DeleteSynchronizationCompositeEffectBean.class);
        return bean;
    }
}
