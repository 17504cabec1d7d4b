package com.zenvetix.tonglou.business.message;

import android.content.Context;

import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.data.ChatMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps chat messages in one database file, with one table per conversation. All table access goes
 * through the single message thread. chatStore holds one current table set by setOperateTable, and
 * each task must set that table and use it before another task can switch it.
 */
class ChatStorageManager extends AbstractManager {

	private static final ChatStorageManager instance = new ChatStorageManager();

	private ChatMessageStore chatStore;
	private ExecutorService messageOperateThread;

	public static final ChatStorageManager getInstance() {
		return instance;
	}

	private ChatStorageManager() {

	}

	@Override
	protected void initDelegate(Context context) {
		// On a repeat initialization the previous executor is shut down. Tasks already queued on
		// it still run, and new work goes to the fresh executor.
		if(messageOperateThread != null){
			if(!messageOperateThread.isShutdown() && !messageOperateThread.isTerminated()){
				messageOperateThread.shutdown();
			}
		}
		messageOperateThread = Executors.newSingleThreadExecutor();
		// The database file is <files dir>/message/im.db.
		chatStore = new ChatMessageStore(MainApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "message" + File.separator + "im.db");
	}

	@Override
	protected boolean isMemoryReleased() {
		return chatStore == null;
	}

	@Override
	public void clear() {
	}

	/**
	 * If the executor is missing or shut down, the runnable is dropped without notice, and the
	 * callbacks passed to the methods below are never called.
	 */
	public void runInMessageThread(Runnable runnable) {
		if(messageOperateThread != null){
			if(!messageOperateThread.isShutdown() && !messageOperateThread.isTerminated()){
				messageOperateThread.execute(runnable);
			}
		}
	}

	public void searchChat1v1HistoryMessage(long uid, int status,  int maxCount , long beforeTime, IChatStorageActionResult<List<ChatMessage>> searchResult){
		if(searchResult != null){
			runInMessageThread(new Runnable() {

				@Override
				public void run() {
					// Each task opens the database and closes it again itself, so nothing stays
					// open between tasks.
					chatStore.openDB(true);
					chatStore.setOperateTable(getChatMessageTableName(0, uid));
					List<ChatMessage> messages = chatStore.searchMessage(String.valueOf(ContextManager.getInstance().getCurrentUserId()), String.valueOf(uid), status, beforeTime, maxCount, true);
					chatStore.closeDB();
					searchResult.actionFinish(true, messages);
				}
			});
		}
	}

	public void searchChatRoomHistoryMessage(long chatRoomId, int status,  int maxCount , long beforeTime, IChatStorageActionResult<List<ChatMessage>> searchResult){
		if(searchResult != null){
			// A room id of 0 would produce a user table key. It is refused at once, on the
			// caller's thread, with (false, null).
			if(chatRoomId == 0){
				searchResult.actionFinish(false, null);
			}else{
				runInMessageThread(new Runnable() {
					@Override
					public void run() {
						chatStore.openDB(true);
						chatStore.setOperateTable(getChatMessageTableName(chatRoomId, 0));
						List<ChatMessage> messages = chatStore.searchMessage(status, beforeTime, maxCount);
						chatStore.closeDB();
						searchResult.actionFinish(true, messages);
					}
				});
			}
		}
	}

	public void clearChatRoomHistoryMessage(List<Long> chatRoomIds, IChatStorageActionResult<Void> result){
		runInMessageThread(new Runnable() {

			@Override
			public void run() {
				chatStore.openDB(true);
				for(Long chatRoomId : chatRoomIds){
					chatStore.setOperateTable(getChatMessageTableName(chatRoomId, 0));
					chatStore.dropCurrentTable();
				}
				chatStore.closeDB();
				if(result != null){
					result.actionFinish(true, null);
				}
			}
		});
	}

	public void clearChat1v1HistoryMessage(List<Long> uids, IChatStorageActionResult<Void> result){
		runInMessageThread(new Runnable() {

			@Override
			public void run() {
				chatStore.openDB(true);
				for(Long uid : uids){
					chatStore.setOperateTable(getChatMessageTableName(0, uid));
					chatStore.dropCurrentTable();
				}
				chatStore.closeDB();
				if(result != null){
					result.actionFinish(true, null);
				}
			}
		});
	}

	public void setChatRoomMessageRead(List<Long> chatRoomIds, IChatStorageActionResult<Void> result){
		runInMessageThread(new Runnable() {

			@Override
			public void run() {
				chatStore.openDB(true);
				for(Long chatRoomId : chatRoomIds){
					chatStore.setOperateTable(getChatMessageTableName(chatRoomId, 0));
					// Passes 16, the status the unread queries below search for, together with 8,
					// for every row of each listed room.
					chatStore.setAllMessageStatus(16, 8);
				}
				chatStore.closeDB();
				if(result != null){
					result.actionFinish(true, null);
				}
			}
		});
	}
	
	public void setChat1V1MessageRead(List<Long> uids, IChatStorageActionResult<Void> result){
		runInMessageThread(new Runnable() {

			@Override
			public void run() {
				chatStore.openDB(true);
				for(Long uid : uids){
					chatStore.setOperateTable(getChatMessageTableName(0 , uid));
					chatStore.setAllMessageStatus(16, 8);
				}
				chatStore.closeDB();
				if(result != null){
					result.actionFinish(true, null);
				}
			}
		});
	}

	public void deleteChatMessage(ChatMessage chatMessage, IChatStorageActionResult<Void> result){
		runInMessageThread(new Runnable() {

			@Override
			public void run() {
				chatStore.openDB(true);
				chatStore.setOperateTable(getChatMessageTableName(chatMessage));
				chatStore.deleteMessage(chatMessage);
				chatStore.closeDB();
				if(result != null){
					result.actionFinish(true, null);
				}
			}
		});
	}

	public void setAllChatMessageSendingStatusToFail(){
		runInMessageThread(new Runnable() {

			@Override
			public void run() {
				chatStore.openDB(true);
				List<String> allTables = chatStore.getAllTableNames();
				if (allTables != null && !allTables.isEmpty()) {
					for(String tableName : allTables){
						// Only tables whose names carry a chat prefix are touched. Any other table
						// in the file is skipped.
						if(isChatMessageTable(tableName)){
							chatStore.setOperateTable(tableName);
							chatStore.setAllMessageStatus(1, 4);
						}
					}
				}
				chatStore.closeDB();
			}
		});
	}

	public void storeChatMessage(final ChatMessage...  imBeans){
		if(imBeans != null && imBeans.length > 0){
			runInMessageThread(new Runnable() {

				@Override
				public void run() {
					chatStore.openDB(true);
					for(ChatMessage imBean : imBeans){
						chatStore.setOperateTable(getChatMessageTableName(imBean));
						chatStore.replaceMessage(imBean);
					}
					chatStore.closeDB();
				}
			});
		}
	}

	public void queryChatRoomUnReadMessageCount(final List<Long> chatRoomIds, final IChatStorageActionResult<Map<Long, Integer>> resultListener){
		if(resultListener != null){
			runInMessageThread(new Runnable() {
				@Override
				public void run() {
					Map<Long, Integer> unReadCountMap = new HashMap<Long, Integer>();
					chatStore.openDB(true);
					for(Long chatRoomId : chatRoomIds){
						chatStore.setOperateTable(getChatMessageTableName(chatRoomId, 0));
						// The count is the size of the returned list. Rooms with no match are left
						// out of the map rather than mapped to 0, and an empty id list gives an
						// empty map.
						List<ChatMessage> chatMessags = chatStore.searchMessage(16,0,0);
						if(chatMessags != null && chatMessags.size() > 0){
							unReadCountMap.put(chatRoomId, chatMessags.size());
						}
					}
					chatStore.closeDB();
					resultListener.actionFinish(true, unReadCountMap);
				}
			});
		}
	}

	public void queryChat1v1UnReadMessageCount(final List<Long> uids, final IChatStorageActionResult<Map<Long, Integer>> resultListener){
		if(resultListener != null){
			runInMessageThread(new Runnable() {
				@Override
				public void run() {
					Map<Long, Integer> unReadCountMap = new HashMap<Long, Integer>();
					chatStore.openDB(true);
					for(Long uid : uids){
						chatStore.setOperateTable(getChatMessageTableName(0, uid));
						List<ChatMessage> chatMessags = chatStore.searchMessage(16,0,0);
						if(chatMessags != null && chatMessags.size() > 0){
							unReadCountMap.put(uid, chatMessags.size());
						}
					}
					chatStore.closeDB();
					resultListener.actionFinish(true, unReadCountMap);
				}
			});
		}
	}

	public void queryHasUnreadMessage(final List<Long> excludeUids, final List<Long> excludeChatRoomIds, final IChatStorageActionResult<Boolean> result){
		if(result != null){
			runInMessageThread(new Runnable() {

				@Override
				public void run() {
					boolean hasUnreadMessage = false;
					chatStore.openDB(true);
					List<String> allTables = chatStore.getAllTableNames();
					if(allTables != null && !allTables.isEmpty()){
						List<String> exludeTables = new ArrayList<String>();
						if(excludeUids != null){
							for(long uid : excludeUids){
								exludeTables.add(getChatMessageTableName(0, uid));
							}
						}

						if(excludeChatRoomIds != null){
							for(long chatRomId : excludeChatRoomIds){
								exludeTables.add(getChatMessageTableName(chatRomId, 0));
							}
						}

						// Excluded names are built with the same key function as the table names,
						// so removeAll matches them exactly. For example, excluding uid 42 removes
						// "user_42".
						allTables.removeAll(exludeTables);
						for(String tableName : allTables){
							if(isChatMessageTable(tableName)){
								chatStore.setOperateTable(tableName);
								// A max count of 1 is enough, because the loop stops at the first
								// table with any match.
								List<ChatMessage> messages = chatStore.searchMessage(16,0,1);
								if(messages != null && !messages.isEmpty()){
									hasUnreadMessage = true;
									break;
								}
							}
						}
					}
					chatStore.closeDB();
					if(result != null){
						result.actionFinish(true, hasUnreadMessage);
					}
				}
			});
		}
	}

	public void getChatRoomLatestMessageTime(final long chatRoomId, final IChatStorageActionResult<Long> result){
		runInMessageThread(new Runnable() {

			@Override
			public void run() {
				chatStore.openDB(true);
				chatStore.setOperateTable(getChatMessageTableName(chatRoomId, 0));
				long latestMessageTime = chatStore.latestMessageTime();
				chatStore.closeDB();
				result.actionFinish(true, latestMessageTime);
			}
		});
	}

	public void getChat1v1LatestMessageTime(final long uid, final IChatStorageActionResult<Long> result){
		runInMessageThread(new Runnable() {

			@Override
			public void run() {
				chatStore.openDB(true);
				chatStore.setOperateTable(getChatMessageTableName(0, uid));
				long lateastMessageTime = chatStore.latestMessageTime();
				chatStore.closeDB();
				result.actionFinish(true, lateastMessageTime);
			}
		});
	}

	@Deprecated
	public long getChatRoomLatestMessageTimeSync(long chatRoomId){
		// Runs on the caller's thread, not on the message thread.
		chatStore.openDB(true);
		chatStore.setOperateTable(getChatMessageTableName(chatRoomId, 0));
		long lateastMessageTime = chatStore.latestMessageTime();
		chatStore.closeDB();
		return lateastMessageTime;
	}

	@Deprecated
	public long getChat1v1LatestMessageTimeSync(long uid){
		chatStore.openDB(true);
		chatStore.setOperateTable(getChatMessageTableName(0, uid));
		long lateastMessageTime = chatStore.latestMessageTime();
		chatStore.closeDB();
		return lateastMessageTime;
	}

	private String getChatMessageTableName(ChatMessage imBean){
		return getUUKey(imBean);
	}

	private String getChatMessageTableName(long chatRoomId, long uid){
		return getUUKey(chatRoomId, uid);
	}

	/**
	 * Must produce the same string as the (chatRoomId, uid) overload, so a stored message and a
	 * later lookup reach the same table.
	 */
	public static String getUUKey(ChatMessage imBean){
		return ChatMessage.isChatRoomMessage(imBean) ? ("chat_room_" + imBean.getMessage().getChatRoomId()) : ("user_" + ChatMessage.praseUUid(imBean));
	}

	/**
	 * A nonzero room id wins over the uid. (5, 42) gives "chat_room_5", (0, 42) gives "user_42",
	 * and (0, 0) gives "user_0".
	 */
	public static String getUUKey(long chatRoomId, long uid){
		return chatRoomId != 0 ? ("chat_room_" + chatRoomId) : ("user_" + uid);
	}

	private static boolean isChatMessageTable(String tableName){
		// These prefixes must match the ones built in getUUKey. A null name is not a chat table.
		return tableName != null && (tableName.startsWith("chat_room_") || tableName.startsWith("user_"));
	}

	public interface IChatStorageActionResult<T>{
		public void actionFinish(boolean success, T result);
	}
}
