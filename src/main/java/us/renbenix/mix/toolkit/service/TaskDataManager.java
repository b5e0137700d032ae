/*
 * Persists pending tasks as rows of priority, type and JSON data through a ContentResolver, which
 * must be set with bindContent before any other call. insertTask records each stored task's row id
 * in a weak map, so deleteTask removes exactly that row. queryTaskListForStart replays every
 * stored row through CompletionService, rebuilding each bean with TaskManager.getTaskBean, then
 * deletes all rows and resets the Priority counters. The single-value query methods scan the whole
 * table and return the last row's value, which the test relies on after inserting one row.
 */
package us.renbenix.mix.toolkit.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.renbenix.Camera360Lib.log.GLogger;

import org.json.JSONException;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import us.renbenix.mix.toolkit.service.command.Task;
import us.renbenix.mix.toolkit.service.database.ServiceDatabaseField;

public class TaskDataManager {
    private static final String TAG = TaskDataManager.class.getName();

    private static TaskDataManager mInstance = new TaskDataManager();

    private TaskDataManager() {
    }

    public static TaskDataManager instance() {
        return mInstance;
    }

    private static final Uri BASEURI = ServiceDatabaseField.CONTENT_URI;

    private ContentResolver mContentResolver;

    // Row id of each stored task, set by insertTask.
    private final Map<Task, Long> mRowIds = Collections.synchronizedMap(new WeakHashMap<Task, Long>());

    public void bindContent(ContentResolver resolver) {
        mContentResolver = resolver;
    }

    public ContentResolver getContent() {
        return mContentResolver;
    }

    /**
     * 批量删除Task
     *
     */
    public void bulkDeleteTasks() {
        // A null selection removes every row of the table.
        int deleteCount = mContentResolver.delete(
                BASEURI, null, null);
        // Cleared so that no recorded id outlives the rows it pointed to.
        mRowIds.clear();
        //deleteCount指删除的条数
        GLogger.i("test", "deleteCount=" + deleteCount);
    }

    /**
     * 删除一条Task
     *
     */
    public void deleteTask(Task task) {
        // Matches the row id this task was stored under, so rows of other tasks with the same
        // priority stay. Its data may have changed since it was stored.
        Long rowId = mRowIds.remove(task);
        // A task with no recorded id (never stored, insert returned null, or already deleted)
        // deletes nothing and logs 0.
        int deleteCount = rowId == null ? 0 : mContentResolver.delete(BASEURI, ServiceDatabaseField._ID + "=?",
                new String[]{String.valueOf(rowId)});
        //deleteCount指删除的条数
        GLogger.i("test", "deleteCount=" + deleteCount);
    }

    public void queryTaskListForStart() {
        GLogger.v("db_query_task",
                "queryTaskListForStart, the url is: " + BASEURI);

        Cursor cursor = null;
        try {

            cursor = mContentResolver.query(BASEURI,
                    null, null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                int prioty  = cursor.getInt(cursor
                        .getColumnIndex("priority"));

                // Immediacy is not stored; it is derived from the saved priority, e.g. 19 gives
                // true and 21 gives false.
                boolean isImmediate = Priority.getInstance().isImdiate(prioty);
                int type = cursor.getInt(cursor
                        .getColumnIndex("type"));
                String data = cursor.getString(cursor
                        .getColumnIndex("data"));
                // Replayed tasks carry no callback, and the bean is null for command types that
                // have no bean.
                CompletionService.instance().post(type,TaskManager.instance().getTaskBean(type,data),null,isImmediate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLogger.i(TAG, "queryTaskListForStart exception ");
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Runs after the cursor is closed, whether or not the loop finished, so every row is
        // deleted and the counters restart at 19 and 21; replayed tasks that fail are stored again
        // by TaskService.
        bulkDeleteTasks();
        Priority.getInstance().clearPrioty();
    }

    public int queryTaskType() {
        int type = 0;
        Cursor cursor = null;
        try {

            cursor = mContentResolver.query(BASEURI,
                    null, null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                // Overwritten for each row, so the last row's type wins; the result is 0 if the
                // table is empty or the query fails.
                type = cursor.getInt(cursor
                        .getColumnIndex("type"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLogger.i(TAG, "queryTaskType exception ");
        } finally{
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return type;
    }

    public int queryTaskPriority() {
        // Follows the same last-row rule as queryTaskType and stays 0 when nothing is read.
        int prioty = 0;
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(BASEURI, null, null,
                    null, null);
            while (cursor != null && cursor.moveToNext()) {
                prioty = cursor.getInt(cursor
                        .getColumnIndex("priority"));

            }
        } catch (Exception e) {
            e.printStackTrace();
            GLogger.i(TAG, "queryTaskPriority exception ");
        } finally{
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return prioty;
    }

    public String queryTaskData() {
        Cursor cursor = null;
        // Stays empty when there are no rows or the query throws.
        String data = "";
        try {
            cursor = mContentResolver.query(BASEURI, null, null,
                    null, null);
            while (cursor != null && cursor.moveToNext()) {
                data = cursor.getString(cursor
                        .getColumnIndex("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLogger.i(TAG, "queryTaskData exception ");
        } finally{
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return data;
    }

    public boolean queryTaskImidiate() {
        boolean isImmediate = false;
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(BASEURI, null, null,
                    null, null);
            while (cursor != null && cursor.moveToNext()) {
                int priority = cursor.getInt(cursor
                        .getColumnIndex("priority"));
                // Derived from the last row's priority; false when no row is read.
                isImmediate = Priority.getInstance().isImdiate(priority);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLogger.i(TAG, "queryTaskData exception ");
        } finally{
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isImmediate;
    }

    /**
     * bulkinsert一条Task（多条）
     *
     */
    public void bulkInsertTasks(Task[] tasks) {

        // There is no batching: each task is its own insert and gets its own recorded row id.
        for(Task task  : tasks) {
            insertTask(task);
        }
    }

    /**
     * insert一条Task（一条）
     *
     */
    public void insertTask(Task task) {
        ContentValues values = new ContentValues();

        values.put("priority", task.getPrioty());
        values.put("type", task.getType());
        // Left as an empty string when the task has no data or its serialization throws
        // JSONException.
        String data = "";
        if(task.getData() != null) {
            try {
                data = task.getData().toJsonString(task.getData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        values.put("data", data);
        Uri uri = mContentResolver.insert(BASEURI, values);
        if (uri != null) {
            // parseId reads the trailing numeric segment of the returned uri; a null uri records
            // nothing, so deleteTask later skips this task.
            mRowIds.put(task, ContentUris.parseId(uri));
        }
    }


}
