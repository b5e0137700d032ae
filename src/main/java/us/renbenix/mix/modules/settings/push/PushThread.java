/*
 * Runs one pass over stored and newly queued pushes on a background thread started for a
 * PushService. It first works out whether the current local time lies strictly between 9:00 and
 * 22:00. It then deletes history files dated more than 15 days back and collects the ids still in
 * history. Each pending push is handed to a PushCenter, pending files from the activity folder
 * first and then beans added through addPushBean. The outcome decides whether the push's JSON
 * moves to history, stays in activity under a new name, or is deleted. Every file name records
 * state as a success digit, a fail-count digit, an eight-digit yyyyMMdd day, '_', the id and
 * ".json".
 */
package us.renbenix.mix.modules.settings.push;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;

import us.renbenix.mix.modules.settings.push.utils.PushUtils;

public class PushThread extends Thread {

    public static final int PUSH_SUCCESS          = 1;
    public static final int PUSH_FAIL             = 2;
    /**
     * Offsets from local midnight in milliseconds: 9 h is 32,400,000 and 22 h is 79,200,000.
     */
    private static final int START_CLOCK          = 9 * 60 * 60 * 1000;
    private static final int END_CLOCK            = 22 * 60 * 60 * 1000;
    private static final int DAY_TIME             = 24 * 60 * 60 * 1000;
    private static final long OLD_DAY_INTERVAL    = 15 * 24 * 60 * 60 * 1000L;
    /**
     * The raw offset leaves out daylight saving, so it is read once and used to move UTC millis
     * into local time before they are cut to whole days.
     */
    private static final int ZONE_OFFSET          = TimeZone.getDefault().getRawOffset();
    
    private Queue<FileBean> queue                 = null;
    private WeakReference<PushService> serviceRef = null;

    private String pushPath    = null;
    private String day         = null;
    private String oldDay      = null;
    /**
     * Stays 0 until run sets it, so the day computed in the constructor comes from 0. Beans queued
     * before run recomputes day carry that value.
     */
    private long   timeMillis  = 0;
    private String activityPath = null;
    private String historyPath = null;
    private Set<String> historyIdSet = null;
    private boolean canNotify  = false;

    public PushThread(PushService service) {
        setName("push thread");
        serviceRef = new WeakReference<PushService>(service);
        // Capacity 10; addPushBean uses offer, which drops a bean once ten are waiting.
        queue = new ArrayBlockingQueue<PushThread.FileBean>(10);
        pushPath = getPushPath(service);
        GLogger.i("newpush", "push path : " + pushPath);
        day   = TimeUtils.getStringDate(timeMillis, "yyyyMMdd");
    }

    @Override
    public void run() {
    	try {
			GLogger.i("newpush", "push thread start");
	    	PushCenter pushCenter = new PushCenter(serviceRef);
	    	timeMillis = System.currentTimeMillis();
	        long nowPushTimeMillis = timeMillis + ZONE_OFFSET;
	        // Integer division cuts local time down to local midnight. For example, 129,600,000
	        // (1.5 days) becomes 86,400,000, which makes the window 118,800,000 to 165,600,000.
	        long nowPushDayTimeMillis = nowPushTimeMillis / DAY_TIME * DAY_TIME;
	        long maxPushTimeMillis = nowPushDayTimeMillis + END_CLOCK;
	        long minPushTimeMillis = nowPushDayTimeMillis + START_CLOCK;
	        // The comparisons are strict, so exactly 9:00 or 22:00 falls outside the window.
	        canNotify = (nowPushTimeMillis > minPushTimeMillis && nowPushTimeMillis < maxPushTimeMillis);
	        day   = TimeUtils.getStringDate(timeMillis, "yyyyMMdd");
	        // History files whose embedded date sorts before this day, 15 days back, are deleted
	        // by clearHistory.
	        oldDay = TimeUtils.getStringDate(timeMillis - OLD_DAY_INTERVAL, "yyyyMMdd");
	        
	        if(pushPath != null){
	        	activityPath = pushPath + File.separator + "activity";
	        	if(!FileUtils.checkFolder(activityPath)){
	        		activityPath = null;
	        	}
	        	historyPath = pushPath + File.separator + "history";
	        	if(!FileUtils.checkFolder(historyPath)){
	        		historyPath = null;
	        	}
	        }
	        // clearHistory needs oldDay and historyPath set first, and it must run before the id
	        // set is built so that expired entries no longer block their ids.
	        clearHistory();
	        historyIdSet = getHistoryIsSet();
	        Queue<FileBean> fileQueue = readFileQueue();
	        FileBean fbean = null;
	        // Beans are processed in order, and each result is written to disk right away. An id
	        // moved to history here is skipped if it shows up again in the in-memory queue.
	        while((fbean = fileQueue.poll()) !=null){
	        	fbean = dealPushBean(fbean, pushCenter);
	        	updatePushBean(fbean);
	        }
	        while((fbean = queue.poll()) !=null){
	        	fbean = dealPushBean(fbean, pushCenter);
	        	updatePushBean(fbean);
	        }
	        
	        // The service is held weakly and may already be gone.
	        final PushService service = serviceRef.get();
	        if (service != null) {
	            service.stopSelf();
	        }
    	}catch (Exception e) {
    		GLogger.e("newpush", e);
		}
    }
    
    /**
     * Wraps the bean with the current day and no file, so a later update writes its JSON instead
     * of renaming a file. It rebuilds the queue if clear() nulled it.
     */
    public void addPushBean(PushBean bean){
    	if(bean != null){
    		if(queue == null){
    			queue = new ArrayBlockingQueue<PushThread.FileBean>(10);
    		}
    		FileBean fbean = new FileBean(bean.getId(), day);
    		fbean.pushBean = bean;
    		queue.offer(fbean);
    	}
    }
    
    public void clear() {
        if (queue != null) {
            queue.clear();
            queue = null;
        }
    }
    
    private void clearHistory() {
    	if(historyPath != null){
    		// The filter returns true for files to delete. Directories and names that don't match
    		// the pattern are deleted too, not only expired entries.
    		File[] delFiles = new File(historyPath).listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					// 只保留命名合法且未过期的历史记录
					if(!pathname.isDirectory()){
						String fileName = pathname.getName();
						int index = fileName.indexOf('_');
						// A '_' at index 10 means two state digits and an eight-digit date come
						// first; length above 15 leaves room for ".json" plus at least one id
						// character.
						if(index == 10 && fileName.endsWith(".json") && fileName.length() > 15){
							String sub = fileName.substring(2, 10);
							// yyyyMMdd strings have the same width, so string order matches date
							// order. Entries dated on or after oldDay are kept.
							if(oldDay.compareTo(sub) <= 0){
								return false;
							}
						} 
					} 
					return true;
				}
			});
    		for(File f : delFiles){
    			f.delete();
    		}
    	}
	}

	/**
	 * Returns "<external cache dir>/push", creating folders through FileUtils.checkFolder, or null
	 * if any step fails.
	 */
	public static String getPushPath(PushService service) {
    	
        File pathFile = PushUtils.getExternalCacheDir(service);
        if (pathFile == null) {
            return null;
        }

        if (!FileUtils.checkFolder(pathFile)) {
            return null;
        }

        String path = pathFile.getAbsolutePath() + File.separator + "push";
        if (!FileUtils.checkFolder(path)) {
            return null;
        }
        
        return path;
    }
    
    /**
     * Files that getFileBean rejects are deleted as they are read.
     */
    private Queue<FileBean> readFileQueue(){
    	Queue<FileBean> fileQueue = new LinkedList<PushThread.FileBean>();
    	if(activityPath == null){
    		return fileQueue;
    	}
    	File dir = new File(activityPath);
    	File[] filelist = dir.listFiles();
    	for (File jsonFile : filelist) {
			FileBean fbBean = getFileBean(jsonFile);
			if(fbBean != null){
				fileQueue.add(fbBean);
			}
		}
    	
    	return fileQueue;
    }
    
    /**
     * For a history name of ten characters followed by "_abc.json", the id is "abc". Names without
     * '_' at 10 or without ".json" are deleted.
     */
    private Set<String> getHistoryIsSet(){
    	Set<String> hisIdSet = new HashSet<String>();
    	if(historyPath == null){
    		return hisIdSet;
    	}
    	File dir = new File(historyPath);
    	File[] files = dir.listFiles();
    	String name = null;
    	for (File hf : files) {
			name = hf.getName();
			int index = name.indexOf('_');
			if(name.endsWith(".json") && index == 10){
				String id = name.substring(11, name.length() - 5);
				hisIdSet.add(id);
			} else {
				//delete file
				hf.delete();
			}
		}
    	return hisIdSet;
    }
    
    /**
     * A null result means the bean is dropped with no file change. A returned bean goes to
     * updatePushBean.
     */
    private FileBean dealPushBean(FileBean fbean, PushCenter pushCenter){
    	
    	if(fbean == null || fbean.pushBean == null){
    		return null;
    	}
    	if(historyIdSet.contains(fbean.id)){
    		//已在历史记录中
    		return null;
    	}
		// Outside the window the bean is returned unchanged, so a stored file keeps its name. A
		// newly queued bean still has success 0, so it is written to activity.
		if(!canNotify){
			//不在通知时段内
			return fbean;
		}
		PushBean pushBean = fbean.pushBean;
		//上架时间
		Date from = pushBean.getFrom();
		Date to = pushBean.getTo();
		if(from != null && from.getTime() > timeMillis){
			//还未到达开始时间
			fbean.success = 0;
			return fbean;
		} else if(to != null && to.getTime() < timeMillis){
			//时间已过，状态修改
			fbean.success = 3;
			fbean.day = day;
			return fbean;
		} else {
			// 1 marks success and any value of 2 or more counts as a failure. Other values return
			// the bean with its stored day and fail count unchanged.
			fbean.success = pushCenter.dealPushMessage(pushBean);
			if (fbean.success == PUSH_SUCCESS) {
				fbean.day = day;
				return fbean;
			} else if (fbean.success >= PUSH_FAIL) {
                fbean.day = day;
                fbean.failCount++;
                return fbean;
            }
		}
		
    	return fbean;
    }
    
    private void updatePushBean(FileBean bean){
    	if(bean == null || bean.pushBean == null){
    		return;
    	}
    	
    	// Two failures move a push to history. The first failure is stored in activity as
    	// "21<day>_<id>.json" and the second goes to history as "22<day>_<id>.json".
    	if(bean.failCount >= 2 || bean.success == PUSH_SUCCESS){
    		//成功或失败次数过多，移入历史记录
    		if(historyPath != null){
    			String name = String.valueOf(bean.success) + String.valueOf(bean.failCount) + bean.day + "_" + bean.id + ".json";
    			File historyFile = new File(historyPath + File.separator + name);
    			if(bean.file != null){
    				bean.file.renameTo(historyFile);
    			} else {
        			try {
        				GLogger.d("push", "historyFile: " + historyFile);
						FileUtils.writeFileContent(historyFile, bean.pushBean.getJson());
					} catch (Exception e) {
						GLogger.d("push", e);
					}
    			}
    		}
    		// Adding the id keeps a later bean with the same id from being processed again in this
    		// run.
    		historyIdSet.add(bean.id);
    	} else {
    		// Only "not started yet" (0) and "failed" (2) are kept in activity. Other codes, such
    		// as expired (3), are not written, and any existing activity file is deleted.
    		if(bean.success != 0 && bean.success != PUSH_FAIL){
    			//时间失败等问题
    			if(bean.file != null){
    				bean.file.delete();
    			}
    	    	return ;
    		}
			//普通失败，放入有效期内。
			if (activityPath == null) {
				return;
			}
			String name = String.valueOf(bean.success) + String.valueOf(bean.failCount) + bean.day + "_" + bean.id + ".json";
			File newFile = new File(activityPath + File.separator + name);
			if(bean.file != null){
				bean.file.renameTo(newFile);
			} else {
    			try {
    				GLogger.d("push", "newFile: " + newFile);
					FileUtils.writeFileContent(newFile, bean.pushBean.getJson());
				} catch (Exception e) {
					GLogger.d("push", e);
				}

			}
    	}
	}
    
    private FileBean getFileBean(File file){
    	FileBean fileBean = null;
    	String fname = file.getName();
    	if(!fname.endsWith(".json")){
    		file.delete();
    		return null;
    	}
    	int index = fname.indexOf('_');
    	if(index != 10){
    		file.delete();
    		return null;
    	}
    	// Character arithmetic reads the first two characters as single digits, for example '2'
    	// becomes 2.
    	int success = fname.charAt(0) - '0';
    	int count = fname.charAt(1) - '0';
    	String date = fname.substring(2, 10);
    	String id = fname.substring(11, fname.length() -5);
    	
    	fileBean = new FileBean(id, date);
    	fileBean.failCount = count;
    	fileBean.success = success;
    	fileBean.file = file;
    	PushBean pushBean = null;
    	try {
    		// A file whose content PushBean cannot parse is deleted below.
    		pushBean = PushBean.getPushBean(FileUtils.getFileContent(file));
		} catch (Exception e) {
			GLogger.e("push", e);
		}
    	if(pushBean == null){
    		file.delete();
    		return null;
    	}
    	fileBean.pushBean = pushBean;
    	
    	return fileBean;
    }
    
    /**
     * file is null for beans queued in memory and set for beans read from activity, which are then
     * renamed rather than rewritten.
     */
    private static class FileBean {
    	private File file = null;
    	private int failCount = 0;
    	private int success = 0;
    	private String day = null;
    	private String id = null;
    	private PushBean pushBean = null;
    	private FileBean(String id, String day){
    		this.id = id;
    		this.day = day;
    	}
    }

}
