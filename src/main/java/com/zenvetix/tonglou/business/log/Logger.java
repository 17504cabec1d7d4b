/*
 * Collects analytics events in a shared in-memory list and uploads them through LogRequest,
 * spilling records that could not be sent into files kept by LogCacheManager. Each logEvent call
 * appends one record and schedules syncLogsToServer on a background task, which sends either the
 * oldest cache file or a full batch of 30 memory records, one upload at a time, and then caps the
 * memory list. flush sends every memory record, then prunes the file cache and sends cached files.
 * Nothing is recorded unless isEnabled is set, and nothing is uploaded or stored without a session
 * token.
 */
package com.zenvetix.tonglou.business.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zenvetix.tonglou.app.CommonAsyncTask;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.log.LogRequest;
import com.zenvetix.tonglou.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Logger {

	/**
	 * Master switch: while false, both logEvent overloads record nothing, and flush and
	 * storeLogsInMemory do nothing.
	 */
	public static boolean isEnabled = false;

	/**
	 * When true, each eventId is shown as a toast; init sets it false.
	 */
	private static boolean isShowLogPrompt; // 是否显示事件监听 弹出框

	/**
	 * The memory list is spilled to files only once it holds more than this many records.
	 */
	private static final int MAX_LOG_MEMEORY_CACHE = 59;// 最大内存日志缓存数量
	/**
	 * Batch size for uploads from memory in syncLogsToServer.
	 */
	private static final int LOG_SEND_SIZE = 30;// 每次发送的日志数量
	/**
	 * Cap on how many cached files flushLogsInCache sends per call.
	 */
	private static final int MAC_FLUSH_CACHE_FILE_SIZE = 3;// 每次 flush 最多发送的缓存文件数
	/**
	 * Shared by caller threads and background tasks; structural changes are made under its own
	 * lock.
	 */
	private final static ArrayList<LogData> logsInMemeory = new ArrayList<LogData>();

	/**
	 * Set while a syncLogsToServer upload is in flight and cleared in its listener, so overlapping
	 * syncs return early.
	 */
	private static boolean isSyncLogs = false;

	/**
	 * Loads names of cache files left from earlier runs, so syncLogsToServer sends them before
	 * memory records.
	 */
	public static void init(Context context) {
		isShowLogPrompt = false;
		LogCacheManager.getInstance().init(context);
	}

	/**
	 * Every upload and every store to the file cache needs a session token; without one, records
	 * stay in memory.
	 */
	private static boolean hasToken() {
		return ContextManager.getInstance().getSsoToken() != null;
	}

	/**
	 * Joins pairs in argument order, e.g. ("a","1","b","2") gives a=1&b=2; an empty or odd-length
	 * list yields null, so the record gets no parameters.
	 */
	private static String formatParams(String... keyFollowValues) {
		int size = keyFollowValues == null ? 0 : keyFollowValues.length;
		if (size > 0 && size % 2 == 0) {
			StringBuffer keyValuesBuffer = new StringBuffer();
			for (int i = 0; i < size; i += 2) {
				keyValuesBuffer.append(keyFollowValues[i]);
				keyValuesBuffer.append("=");
				keyValuesBuffer.append(keyFollowValues[i + 1]);
				if (i + 2 < size) {
					keyValuesBuffer.append("&");
				}
			}
			return keyValuesBuffer.toString();
		}
		return null;
	}

	/**
	 * Records an event under the caller's type and schedules an upload attempt.
	 */
	public static void logEvent(String type, String action, Context context,
			String... keyFollowValues) {
		if (!isEnabled) {
			return;
		}
		LogData log = new LogData();
		log.setTimestamp(System.currentTimeMillis());
		log.setType(type);
		log.setAction(action);
		String paramsString = formatParams(keyFollowValues);
		if (paramsString != null && paramsString.trim().length() > 0) {
			log.setParameters(paramsString);
		}
		addLogsInMemory(log);
		checkAndSendLogs(context);
	}

	public static void logEvent(final String eventId, final Context context,
			String... keyFollowValues) {
		// The toast is posted to the main thread and shows even when logging is disabled or
		// eventId is null.
		if (isShowLogPrompt) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(context, eventId == null ? "log id : null"
							: eventId, Toast.LENGTH_LONG);
					toast.show();
				}
			});
		}
		if (eventId == null || !isEnabled) {
			return;
		}
		try {
			long now = System.currentTimeMillis();
			Map<String, String> params = new HashMap<String, String>();
			int size = keyFollowValues == null ? 0 : keyFollowValues.length;
			// Pairs pass through a map, so a repeated key keeps its last value and output order
			// follows the HashMap, not the arguments; an odd count drops every pair.
			if (size > 0 && size % 2 == 0) {
				for (int i = 0; i < size; i += 2) {
					params.put(keyFollowValues[i], keyFollowValues[i + 1]);
				}
			}
			LogData log = new LogData();
			log.setTimestamp(now);
			log.setType("GLOBAL");
			log.setAction(eventId);
			String paramsString = formatParams(params);
			if (paramsString != null && paramsString.trim().length() > 0) {
				log.setParameters(paramsString);
			}
			addLogsInMemory(log);
			checkAndSendLogs(context);
		} catch (Throwable t) {
			Log.e("WZ", "error when using flurry to log event. "
					+ t.getMessage());
		}
	}

	/**
	 * Each logged event schedules one background sync; the gate in syncLogsToServer turns most of
	 * them into no-ops.
	 */
	private static void checkAndSendLogs(final Context context) {
		CommonAsyncTask.executeAsync(new Runnable() {
			@Override
			public void run() {
				syncLogsToServer(context);
			}
		});
	}

	private static void syncLogsToServer(final Context context) {
		// Only one upload through this path at a time; the flag is cleared in the listener
		// whatever the response.
		if (isSyncLogs || !hasToken()) {
			return;
		}
		File cacheFile = takeLogsInCache(context);
		// A cached file goes before memory, one file per call; it is deleted only on success,
		// otherwise it stays on disk.
		if (cacheFile != null) {
			// cache存在时，优先请求文件
			byte[] data = FileUtil.load(cacheFile);
			if (data != null && data.length > 0) {
				isSyncLogs = true;
				final String fileName = cacheFile.getName();
				NetworkTask.execute(new LogRequest(context, data),
						new IActionListener() {
							@Override
							public void actionFinished(HttpRequest request,
									HttpResponse response) {
								try {
									SimpleResponse simpleResponse = new SimpleResponse(
											response);
									if (simpleResponse.isSuccess()) {
										LogCacheManager.getInstance()
												.deleteCache(context, fileName);
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									isSyncLogs = false;
								}
							}
						});
			}
		} else {
			// Memory is sent only in full batches: takeLogsInMemory returns null below 30 records,
			// so 29 records wait for a later event. A failed batch is written to a cache file.
			final LogData[] logsToBeSend = takeLogsInMemory();
			if (logsToBeSend != null && logsToBeSend.length > 0) {
				// 请求失败时，保存
				isSyncLogs = true;
				NetworkTask.execute(new LogRequest(context, logsToBeSend),
						new IActionListener() {
							@Override
							public void actionFinished(HttpRequest request,
									HttpResponse response) {
								try {
									SimpleResponse simpleResponse = new SimpleResponse(
											response);
									if (!simpleResponse.isSuccess()) {
										storeLogs(context, logsToBeSend);
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									isSyncLogs = false;
								}
							}
						});
			}
		}
		// Runs after every sync that passed the gate, even while an upload is still in flight, to
		// cap the memory list.
		checkMemoryLogAndSave(context);
	}

	private static void storeLogs(Context context, LogData[] logs) {
		if (hasToken()) {
			try {
				LogCacheManager.getInstance().store(context, logs);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void addLogsInMemory(LogData log) {
		synchronized (logsInMemeory) {
			logsInMemeory.add(log);
		}
	}

	/**
	 * Size is checked once without the lock as a cheap filter, then again under it because another
	 * thread may have taken records meanwhile; removes the 30 oldest records.
	 */
	private static LogData[] takeLogsInMemory() {
		LogData[] logsTaken = null;
		if (logsInMemeory.size() >= LOG_SEND_SIZE) {
			synchronized (logsInMemeory) {
				if (logsInMemeory.size() >= LOG_SEND_SIZE) {
					logsTaken = new LogData[LOG_SEND_SIZE];
					for (int i = 0; i < LOG_SEND_SIZE; i++) {
						logsTaken[i] = logsInMemeory.remove(0);
					}
				}
			}
		}
		return logsTaken;
	}

	/**
	 * Above 59 records, everything in memory moves to cache files: full batches of 30 each through
	 * their own store call, then the rest. Example: 65 records give two stores of 30 and one of 5,
	 * leaving memory empty.
	 */
	private static void checkMemoryLogAndSave(Context context) {
		if (logsInMemeory.size() > MAX_LOG_MEMEORY_CACHE) {
			synchronized (logsInMemeory) {
				if (logsInMemeory.size() > MAX_LOG_MEMEORY_CACHE) {
					LogData[] logsToStore = takeLogsInMemory();
					while (logsToStore != null && logsToStore.length > 0) {
						storeLogs(context, logsToStore);
						logsToStore = takeLogsInMemory();
					}
					logsToStore = new LogData[logsInMemeory.size()];
					logsInMemeory.toArray(logsToStore);
					logsInMemeory.clear();
					storeLogs(context, logsToStore);
				}
			}
		}
	}

	private static void checkLogCacheAndNeaten(Context context) {
		LogCacheManager.getInstance().checkLogCacheAndNeaten(context);
	}

	private static File takeLogsInCache(Context context) {
		return LogCacheManager.getInstance().takeEarliestLogFile(context);
	}

	/**
	 * Sends every memory record in one request regardless of batch size. Without a token nothing
	 * is sent and callback never runs; with nothing to send callback runs at once, otherwise after
	 * the response, once failed records are stored.
	 */
	private static void flushLogsInMemory(final Context context,
			final Runnable callback) {
		if (hasToken()) {
			final LogData[] logsToBeSend;
			synchronized (logsInMemeory) {
				logsToBeSend = logsInMemeory.toArray(new LogData[0]);
				logsInMemeory.clear();
			}
			if (logsToBeSend != null && logsToBeSend.length > 0) {
				NetworkTask.execute(new LogRequest(context, logsToBeSend),
						new IActionListener() {
							@Override
							public void actionFinished(HttpRequest request,
									HttpResponse response) {
								SimpleResponse simpleResponse = new SimpleResponse(
										response);
								if (!simpleResponse.isSuccess()) {
									storeLogs(context, logsToBeSend);
								}
								if (callback != null) {
									callback.run();
								}
							}
						});
			} else if (callback != null) {
				callback.run();
			}
		}
	}

	/**
	 * Writes the whole memory list to one cache file without uploading, then empties it.
	 */
	public static void storeLogsInMemory(Context context) {
		if (isEnabled && hasToken()) {
			final LogData[] logsToBeSend = new LogData[logsInMemeory.size()];
			logsInMemeory.toArray(logsToBeSend);
			if (logsToBeSend != null && logsToBeSend.length > 0) {
				storeLogs(context, logsToBeSend);
				logsInMemeory.clear();
			}
		}
	}

	/**
	 * Sends up to three cached files per call, each without waiting for the previous response;
	 * each file is deleted only when its own request succeeds.
	 */
	private static void flushLogsInCache(final Context context) {
		if (hasToken()) {
			File logFile = takeLogsInCache(context);
			int requestCount = 0;
			while (logFile != null && logFile.exists()) {
				if (requestCount >= MAC_FLUSH_CACHE_FILE_SIZE) {
					break;
				}
				requestCount += 1;
				byte[] data = FileUtil.load(logFile);
				if (data != null && data.length > 0) {
					final String fileName = logFile.getName();
					NetworkTask.execute(new LogRequest(context, data),
							new IActionListener() {
								@Override
								public void actionFinished(HttpRequest request,
										HttpResponse response) {
									SimpleResponse simpleResponse = new SimpleResponse(
											response);
									if (simpleResponse.isSuccess()) {
										LogCacheManager.getInstance()
												.deleteCache(context, fileName);
									}
								}
							});
				}
				logFile = takeLogsInCache(context);
			}
		}
	}

	/**
	 * Appends key=value& per entry, then drops the final '&'; an empty map gives an empty string,
	 * which the caller treats as no parameters.
	 */
	private static String formatParams(Map<String, String> params) {
		StringBuffer keyValuesBuffer = new StringBuffer();
		for (String key : params.keySet()) {
			String value = params.get(key);
			keyValuesBuffer.append(key).append("=").append(value).append("&");
		}
		if (keyValuesBuffer.length() > 0) {
			keyValuesBuffer.deleteCharAt(keyValuesBuffer.length() - 1);
		}
		return keyValuesBuffer.toString();
	}

	/**
	 * 将缓存和内存中的 log 数据请求到服务器，并存储到缓存
	 */
	public static void flush(final Context context) {

		// Memory goes first; only in its callback are cache files pruned and sent, so a memory
		// batch that failed has already been stored and joins that step.
		if (isEnabled) {
			flushLogsInMemory(context, new Runnable() {
				@Override
				public void run() {
					checkLogCacheAndNeaten(context);
					flushLogsInCache(context);
				}
			});
		}
	}
}
