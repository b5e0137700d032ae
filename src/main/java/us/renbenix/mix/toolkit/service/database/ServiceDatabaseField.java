/*
 * Names the content provider authority, the task content URI and the column names of the service
 * task table, with _ID inherited from BaseColumns.
 */
package us.renbenix.mix.toolkit.service.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class ServiceDatabaseField implements BaseColumns {
	
	public static final String AUTHORITY = "us.renbenix.picscraft.service.task";
	
	public static final String TABLE_PATH = "mix_task";
	
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_PATH);
	
	/** 
	 * INTEGER
	 * 优先级
	 */
	public static final String PRIORITY = "priority";

	/**
     * INTEGER
	 * 任务类型
	 */
	public static final String TYPE = "type";
	
	/** 
	 * VARCHAR(700)  
	 * 特效参数
	 */
	public static final String DATA = "data";
}
