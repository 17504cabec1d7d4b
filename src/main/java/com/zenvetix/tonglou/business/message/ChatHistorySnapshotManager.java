/*
 * Keeps the chat history snapshots in memory, newest first, loaded from saved JSON by initDelegate
 * and written back only when store is called. Each incoming message replaces the snapshot it
 * matches and goes to the front of the list. The other public methods either remove snapshots by
 * snapshot, room id or uid, or rewrite statuses in place. The list is null until initDelegate
 * runs, and the public methods after initDelegate lock on the shared instance.
 */
package com.zenvetix.tonglou.business.message;

import android.content.Context;

import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.data.ChatHistorySnapshot;
import com.zenvetix.tonglou.data.ChatMessage;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

class ChatHistorySnapshotManager extends AbstractManager {

	/**
	 * One instance is created when the class loads, and getInstance always returns it.
	 */
	private final static ChatHistorySnapshotManager instance = new ChatHistorySnapshotManager();
	
	/**
	 * Snapshots are ordered most recent first; the field stays null until initDelegate runs, which
	 * isMemoryReleased reports as released.
	 */
	private List<ChatHistorySnapshot> chatHistorySnapshots;
	
	public final static ChatHistorySnapshotManager getInstance(){
		return instance;
	}

	@Override
	protected void initDelegate(Context context) {
		// The list starts empty, so a missing or unparsable saved JSON still leaves a usable list.
		chatHistorySnapshots = new ArrayList<ChatHistorySnapshot>();
		String chatHistorySnapShotsJson = FileUtil.loadString(context, "KEY_CHAT_HISTORY_SNAPSHOT");
		if(chatHistorySnapShotsJson != null){
			List<ChatHistorySnapshot> histroySnapshot = JsonUtil.fromJsonStringToList(chatHistorySnapShotsJson, ChatHistorySnapshot.class);
			if(histroySnapshot != null){
				chatHistorySnapshots.addAll(histroySnapshot);
			}
		}
	}

	@Override
	protected boolean isMemoryReleased() {
		return chatHistorySnapshots == null;
	}

	@Override
	public void clear() {
		// Empties the list but keeps it non-null, so isMemoryReleased stays false afterwards.
		if ( chatHistorySnapshots != null) {
			chatHistorySnapshots.clear();
		}
	}
	
	public synchronized void store(Context context){
		// Writes the whole list under the same key initDelegate reads; in-memory changes are lost
		// unless this is called.
		FileUtil.save(context, "KEY_CHAT_HISTORY_SNAPSHOT", chatHistorySnapshots);
	}
	
	public synchronized void produceChatHistorySnapshot(ChatMessage message){
		// Dropping the first snapshot that isChatMessageHistorySnapshot matches before adding
		// keeps one entry per match, and the new one at index 0 lists first.
		deleteOldChatHistorySnapshot(message);
		chatHistorySnapshots.add(0, ChatHistorySnapshot.constructHistorySnapshot(message));
	}
	
	private synchronized void deleteOldChatHistorySnapshot(ChatMessage message){
		for(int i = 0 ; i < chatHistorySnapshots.size() ; i++){
			ChatHistorySnapshot snapshot = chatHistorySnapshots.get(i);
			
			if(ChatHistorySnapshot.isChatMessageHistorySnapshot(snapshot, message)){
				chatHistorySnapshots.remove(i);
				break;
			}
		}
	}
	
	public synchronized void deleteChatHistorySnapshot(ChatHistorySnapshot chatSnapshot){
		for(int i = 0 ; i < chatHistorySnapshots.size() ; i++){
			ChatHistorySnapshot tmp = chatHistorySnapshots.get(i);
			if(ChatHistorySnapshot.isEqual(tmp, chatSnapshot)){
				chatHistorySnapshots.remove(i);
				break;
			}
		}
	}
	
	public synchronized List<ChatHistorySnapshot> getChatHistorySnapshotsCopy(){
		// A shallow copy: callers may add or remove entries freely, but the snapshot objects
		// themselves are shared with this manager.
		return new ArrayList<ChatHistorySnapshot>(chatHistorySnapshots);
	}
	
	public synchronized void changeAllSendingStautsChatHistorySnapshotsStatusToFail(){
		// Rewrites status 1 to 4 in place and leaves every other status alone; the change reaches
		// disk only through a later store call.
		for(ChatHistorySnapshot snapshot:chatHistorySnapshots){
			if(snapshot.getMessageStatus() == 1){
				snapshot.setMessageStatus(4);
			}
		}
	}
	
	public synchronized void deleteChatRoomHistorySnapshot(List<Long> chatRoomIds){
		// For each id, only the first room snapshot with that room id is removed, then the loop
		// moves on to the next id.
		for(Long chatRoomId:chatRoomIds){
			for(int i = 0 ; i < chatHistorySnapshots.size() ; i++){
				ChatHistorySnapshot snapshot = chatHistorySnapshots.get(i);
				
				if(ChatHistorySnapshot.isChatRoomHistorySnapshot(snapshot) && chatRoomId.equals(snapshot.getChatRoomId())){
					chatHistorySnapshots.remove(i);
					break;
				}
			}
		}
	}
	
	public synchronized void deleteChat1v1HistorySnapshot(List<Long> uids){
		for(Long uid:uids){
			for(int i = 0 ; i < chatHistorySnapshots.size() ; i++){
				ChatHistorySnapshot snapshot = chatHistorySnapshots.get(i);
				
				// Only non-room snapshots are compared by uid, so a room snapshot is never removed
				// here.
				if(!ChatHistorySnapshot.isChatRoomHistorySnapshot(snapshot) && uid.longValue() == snapshot.getUid()){
					chatHistorySnapshots.remove(i);
					break;
				}
			}
		}
	}
}
