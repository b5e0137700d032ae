/*
 * Wraps the reply's single int, which is 0 until set; isValid accepts every object.
 */
package us.renbenix.mix.toolkit.network.bean;

import us.renbenix.mix.toolkit.api.BaseBean;

/**
 * Update reminder: the bare number the server sends.
 */
public class FilterRemindData extends BaseBean<FilterRemindData> {
    private int data;

    @Override
    protected boolean isValid(FilterRemindData data) {
        return true;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
