/*
 * Carries the filter key, user id and new name for a filter rename and converts them to and from
 * JSON with Gson, which uses the private field names as the JSON keys.
 */
package us.renbenix.mix.modules.synchronization;

import com.google.gson.Gson;

public class RenameSynchronizationCompositeEffectBean {
    private String filterKey;
    private String userId;
    private String newName;

    public String getFilterKey() {
        return filterKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getNewName() {
        return newName;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Gson returns null for a null or empty info string, so callers may get a null bean; malformed
     * JSON throws a JsonSyntaxException.
     */
    public static RenameSynchronizationCompositeEffectBean getBean(String info) {
        Gson gson = new Gson();
        RenameSynchronizationCompositeEffectBean bean = gson.fromJson(info,
                RenameSynchronizationCompositeEffectBean.class);
        return bean;
    }
}
