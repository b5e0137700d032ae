package us.renbenix.mix.toolkit.service.model;

import us.renbenix.mix.toolkit.api.BaseBean;

/**
 * Data of a queued filter download (task 1012): the shared filter's id and the user who took it.
 */
public class TaskFilterDataDownBean extends BaseBean<TaskFilterDataDownBean> {
    private String id;
    private String userId;

    @Override
    protected boolean isValid(TaskFilterDataDownBean object) {
        return true;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
