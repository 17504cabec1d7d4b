/*
 * Keeps batches of log records as JSON files in the app cache directory and tracks their names in
 * a shared queue, oldest first. store writes a file and appends its name, takeEarliestLogFile pops
 * the head for upload, and deleteCache removes a sent file. init and resetCachedLogs rebuild the
 * queue from disk by merging, and checkLogCacheAndNeaten deletes the older half once the file
 * count passes 100.
 */
package com.zenvetix.tonglou.business.log;

import android.content.Context;

import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

class LogCacheManager {
	private static final String LOG_CACHE_FILE_NAME_PREFIX = "ttx_client_log_";
	/**
	 * Threshold on the number of cache files; pruning happens only when it is exceeded.
	 */
	private static final int MAX_LOG_CACHE_FILE_SIZE = 100;
	private final static LogCacheManager clientEventLogCacheManager = new LogCacheManager();
	/**
	 * Static queue shared by all callers; store appends at the tail and takeEarliestLogFile
	 * removes from the head.
	 */
	private final static ArrayList<String> cacheFileNames = new ArrayList<String>();

	private LogCacheManager() {

	}

	public final static LogCacheManager getInstance() {
		return clientEventLogCacheManager;
	}

	/**
	 * Same work as resetCachedLogs but without taking the instance lock.
	 */
	public void init(Context context) {
		loadCacheFiles(context, cacheFileNames);
	}

	public synchronized void resetCachedLogs(Context context) {
		loadCacheFiles(context, cacheFileNames);
	}

	/**
	 * The name leaves the queue here, before any upload; the file stays on disk until deleteCache,
	 * so after a failed upload only a later reload from disk queues it again. Returns null when
	 * the queue is empty.
	 */
	public synchronized File takeEarliestLogFile(Context context) {
		File file = null;
		if (cacheFileNames.size() > 0) {
			String fileName = getStorePath(context) + File.separator
					+ cacheFileNames.remove(0);
			file = new File(fileName);
		}
		return file;
	}

	/**
	 * Adds only names not already in resultList, so a reload merges with the queue rather than
	 * replacing it.
	 */
	private void loadCacheFiles(Context context, ArrayList<String> resultList) {
		File cacheFileDir = context.getCacheDir();
		if (!cacheFileDir.exists() || !cacheFileDir.isDirectory()) {
			return;
		}
		FilenameFilter fileNameFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return (filename != null)
						&& filename.startsWith(LOG_CACHE_FILE_NAME_PREFIX);
			}
		};
		File[] children = cacheFileDir.listFiles(fileNameFilter);
		// Names share the prefix followed by zero-padded date fields from year down to second, so
		// string order equals creation order.
		Arrays.sort(children, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				String fileName1 = lhs.getName();
				String fileName2 = rhs.getName();
				return fileName1.compareTo(fileName2);
			}
		});
		for (File file : children) {
			String fileName = file.getName();
			if (!resultList.contains(fileName)) {
				resultList.add(file.getName());
			}
		}
	}

	/**
	 * Returns true only when a new file was created and its JSON written, and only then is its
	 * name queued; any exception is printed and yields false.
	 */
	public synchronized boolean store(Context context, LogData[] logs)
			throws IOException {
		try {
			long timestamp = System.currentTimeMillis();
			SimpleDateFormat dateFormatting = new SimpleDateFormat(
					"yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
			String dateString = dateFormatting.format(new Date(timestamp));
			String fileName = LOG_CACHE_FILE_NAME_PREFIX + dateString + ".txt";
			String filePath = getStorePath(context) + File.separator + fileName;
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			if (file.createNewFile()) {
				String data = JsonUtil.toJsonString(logs);
				boolean save = FileUtil.save(file, data.getBytes());
				if (save) {
					cacheFileNames.add(file.getName());
				}
				return save;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removing the name is a no-op when takeEarliestLogFile already dropped it from the queue.
	 */
	public synchronized boolean deleteCache(Context context, String fileName) {
		cacheFileNames.remove(fileName);
		return deleteCacheFile(context, fileName);
	}

	/**
	 * Reports true when no file exists under that name.
	 */
	private boolean deleteCacheFile(Context context, String fileName) {
		try {
			String filePath = getStorePath(context) + File.separator + fileName;
			File file = new File(filePath);
			if (file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private String getStorePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	/**
	 * Lists files afresh into a local list, so files not yet queued are counted too. Example: 101
	 * files gives 101 >> 1 = 50 deletions of the oldest, leaving 51; at 100 or fewer nothing is
	 * deleted.
	 */
	public void checkLogCacheAndNeaten(Context context) {
		// 清理多余的文件
		ArrayList<String> logs = new ArrayList<String>();
		loadCacheFiles(context, logs);
		if (logs.size() > MAX_LOG_CACHE_FILE_SIZE) {
			int clearCount = logs.size() >> 1;
			for (int i = 0; i < clearCount; i++) {
				deleteCacheFile(context, logs.remove(0));
			}
		}
		// Merges the names still on disk back into the shared queue.
		resetCachedLogs(context);
	}
}
