/*
 * Instrumentation tests that run against the target app's real content resolver, so testTaskData
 * wipes and rewrites the stored task table. One test checks that a bean survives a JSON round trip
 * through getTaskBean; the other inserts one task and reads each column back through the query
 * helpers.
 */
package us.renbenix.mix.toolkit.service;

import android.content.Context;
import android.test.InstrumentationTestCase;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;

import org.json.JSONException;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.service.command.Task;
import us.renbenix.mix.toolkit.service.model.TaskFilterDataDownBean;

public class TaskManagerTest extends InstrumentationTestCase {

    public static final String TAG = TaskManagerTest.class.getSimpleName();

    private Context mContext = null;

    private TaskDataManager mDataManager = null;

    private TaskManager mTaskManager = null;

    @Override
    protected void setUp() throws Exception {
        GLogger.d(TAG,"setup");
        super.setUp();
        mContext = getInstrumentation().getTargetContext();
        mDataManager = TaskDataManager.instance();
        mTaskManager = TaskManager.instance();
        // The data manager needs a resolver before any query or insert.
        mDataManager.bindContent(mContext.getContentResolver());
    }

    @Override
    protected void tearDown() throws Exception {
        GLogger.d(TAG, "teardown");
    }

    public void testTaskEquals() throws IOException{
        Task task = mTaskManager.getCommand(Constants.CMD_DOWN_FILTER_DATA);
        // getCommand must stamp the requested code on the task.
        assertEquals(task.getType(),Constants.CMD_DOWN_FILTER_DATA);
        TaskFilterDataDownBean bean = new TaskFilterDataDownBean();
        bean.setId(String.valueOf(50));
        try {
            String data = bean.toJsonString(bean);
            BaseBean bean1 = mTaskManager.getTaskBean(Constants.CMD_DOWN_FILTER_DATA, data);
            // The comparison is on JSON text, so it relies on toJsonString producing the same
            // output for equal beans.
            assertEquals(bean.toJsonString(bean),bean1.toJsonString(bean1));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void testTaskData() throws IOException{
        Task task = mTaskManager.getCommand(Constants.CMD_DOWN_FILTER_DATA);
        TaskFilterDataDownBean bean = new TaskFilterDataDownBean();
        bean.setId(String.valueOf(50));
        task.setData(bean);
        // Emptying the table first leaves exactly one row, which is the row the last-row query
        // methods return.
        mDataManager.bulkDeleteTasks();
        mDataManager.insertTask(task);
        int type = mDataManager.queryTaskType();
        assertEquals(task.getType(),type);
        int priority = mDataManager.queryTaskPriority();
        assertEquals(task.getPrioty(),priority);
        String json = null ;
        try {
            json = bean.toJsonString(bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = mDataManager.queryTaskData();
        assertEquals(json,data);
        boolean isImdiate = mDataManager.queryTaskImidiate();
        // Immediacy is not stored, so it is checked by recomputing it from the task's own
        // priority.
        assertEquals(Priority.getInstance().isImdiate(task.getPrioty()),isImdiate);
    }


}
