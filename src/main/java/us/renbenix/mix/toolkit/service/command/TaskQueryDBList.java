package us.renbenix.mix.toolkit.service.command;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.toolkit.service.TaskDataManager;

/**
 * isSucceed becomes true whenever queryTaskListForStart returns without throwing.
 */
public class TaskQueryDBList extends Task {

    private static final String TAG = TaskQueryDBList.class.getName();

    @Override
    public void run() {

        GLogger.i(TAG, "Start TaskQueryDBList!");
        TaskDataManager.instance().queryTaskListForStart();
        isSucceed = true;
        GLogger.i(TAG, "get TaskQueryDBList " + isSucceed);

    }
}
