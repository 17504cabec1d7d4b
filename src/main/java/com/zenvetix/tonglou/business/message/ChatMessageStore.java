/*
 * Stores chat messages in one SQLite file, working on one table at a time. The constructor only
 * prepares the parent folder, and openDB opens the file read-write or read-only. setOperateTable
 * then names the table every later call uses and creates it when writable, so it must follow
 * openDB and come before reads or writes. Writes match an existing row by sender plus creation
 * time to decide between skip, update and insert. Reads rebuild ChatMessage objects from the
 * stored JSON blob, and public methods catch their own exceptions, returning null, 0 or nothing
 * instead of throwing.
 */
package com.zenvetix.tonglou.business.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvetix.tonglou.bean.MessageBean;
import com.zenvetix.tonglou.data.ChatMessage;
import com.zenvetix.tonglou.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ChatMessageStore {
	public static final String TAG = "ttx.SqlLiteMessageStorage";
	
	/* 数据库路径*/
	private String databasePath = null;
	/* 数据库 */
	private SQLiteDatabase db ;
	/* 当前正在操作的表 */
	private SqlTable currentOperateTable;
	/* 是否处于可写状态 */
	private boolean isWritable ;
	
	/**
	 * 构造函数
	 */
	public ChatMessageStore(String dbPath) {
		super();
		
		databasePath = dbPath;
		currentOperateTable = new SqlTable();

		// Only the parent folder is created here; the database file itself appears on the first
		// read-write openDB.
		checkFile();
	}
	
	/**
	 * 检测路径和文件
	 */
	private void checkFile() {
		// getParentFile is null for a bare file name, and then nothing is created.
		try {
			File file = new File(databasePath);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开数据库
	 * @param readWrite 是否以读写模式打开
	 */
	public void openDB(boolean readWrite) {
		try {
			// Recorded before opening so setOperateTable knows whether it may create the table; it
			// stays set even if the open fails and db keeps its previous value.
			isWritable = readWrite;
			
			if( readWrite){
				db =this.openOrCreate();
			}else{
				db = this.openReadOnly();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		try {
			// With no open database this throws, and the exception is only printed.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 设置当前操作的表
	 * @param tableName
	 */
	public void setOperateTable(String tableName){
		// The name is kept even in read-only mode, where no table is created and it must already
		// exist for queries to find rows.
		currentOperateTable.tableName = tableName;
		
		if(isWritable){
			
			try {
				if (db != null) {
					// CREATE TABLE IF NOT EXISTS makes repeated calls with the same name harmless.
					db.execSQL(currentOperateTable.getCreateSQL());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 删除目前操作的表 ，如果不存在就会失败 ，没关系
	 */
	public void dropCurrentTable(){
		try {
			if (db != null) {
				// The table name stays set after the drop, so later calls target a missing table
				// until setOperateTable runs again.
				db.execSQL(currentOperateTable.getDropSQL());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 打开数据库
	 * @return SQLiteDatabase
	 */
	private SQLiteDatabase openOrCreate() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
		return db;
	}
	
	/**
	 * 只读打开
	 * @return
	 */
	private SQLiteDatabase openReadOnly() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
		return db;
	}

	private String getSearchSpecifiedMessageSqlWhere(ChatMessage message){
		// A stored message is identified by sender id and creation time; the sender is bound
		// through the placeholder while the time is written into the text, for example sender_id=?
		// AND local_timestamp=1234.
		String where =  SqlTable.COLUMN_SENDER + "=?" + " AND " +
						SqlTable.COLUMN_MESSAGE_TIME + "=" + message.getMessage().getCreateTime();
		
		return where;
	}
	
	/* getSearchSpecifiedMessageSqlWhere 中占位符对应的参数 */
	private String[] getSearchSpecifiedMessageSqlWhereArgs(ChatMessage message){
		return new String[] { String.valueOf(message.getMessage().getSender()) };
	}
	
	
	/**
	 * Inserts each non-null message that has no row with the same sender and time, all in one
	 * transaction; earlier inserts are visible to later lookups, so a duplicate inside the same
	 * batch is skipped too.
	 */
	public void storeMessages(ChatMessage... messages) {
		try {
			db.beginTransaction();
			for(ChatMessage message : messages){
				if(message != null){
					boolean exist;
					try{
						String where = getSearchSpecifiedMessageSqlWhere(message);
						String[] whereArgs = getSearchSpecifiedMessageSqlWhereArgs(message);
						Cursor cur = db.query(currentOperateTable.tableName, new String[] { SqlTable.COLUMN_MSG_ID },
															where ,whereArgs, null, null, null);
						if (cur != null && cur.moveToFirst()) {
							exist = true;
						}else{
							exist = false;
						}
						
						try{
							cur.close();
						}catch(Exception e){}
						
						
						if(!exist){
							ContentValues values = generateContentValues(message);
							db.insert(currentOperateTable.tableName, "", values);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			// Marking success before endTransaction is what commits the inserts; without it they
			// would be rolled back.
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Throwable e) {
		
		}
	}
	/**
	 * 修改消息
	 * @param chatMessages
	 */
	public void updateMessage(ChatMessage ...chatMessages){
		// Only rewrites messages that already have a row; a message with no match is ignored, and
		// every row with that sender and time gets the same new values.
		try {
			db.beginTransaction();
			for(ChatMessage message : chatMessages){
				try{
					String where = getSearchSpecifiedMessageSqlWhere(message);
					String[] whereArgs = getSearchSpecifiedMessageSqlWhereArgs(message);
					Cursor cur = db.query(currentOperateTable.tableName, new String[] { SqlTable.COLUMN_MSG_ID },
							where ,whereArgs, null, null, null);
					boolean isExist = false;
					if (cur != null && cur.moveToFirst()) {
						isExist = true;
					}
					
					try{
						cur.close();
					}catch(Exception e){}
					
					if(isExist){
						ContentValues values = generateContentValues(message);
						if(values != null){
							db.update(currentOperateTable.tableName, values, where, whereArgs);
						}
					}
				}catch(Exception e){
					
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 替换消息
	 * @param chatMessages
	 */
	public void replaceMessage(ChatMessage ...chatMessages){
		// Acts as an upsert: a matching row is updated, otherwise the message is inserted, all in
		// one transaction.
		try {
			db.beginTransaction();
			for(ChatMessage message : chatMessages){
				try{
					String where = getSearchSpecifiedMessageSqlWhere(message);
					String[] whereArgs = getSearchSpecifiedMessageSqlWhereArgs(message);
					Cursor cur = db.query(currentOperateTable.tableName, new String[] { SqlTable.COLUMN_MSG_ID },
							where ,whereArgs, null, null, null);
					
					boolean isExist = false;
					if (cur != null && cur.moveToFirst()) {
						isExist = true;
					}
					
					try{
						cur.close();
					}catch(Exception e){}
					
					if(isExist){
						ContentValues values = generateContentValues(message);
						if(values != null){
							db.update(currentOperateTable.tableName, values, where, whereArgs);
						}
					}else{
						//没有的消息
						ContentValues values = generateContentValues(message);
						if(values != null){
							db.insert(currentOperateTable.tableName, "", values);
						}
					}
				}catch(Exception e){
					
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public int getUnReadMessageCount(String sender)
	{
		Cursor cur = null;
		try {
			// Counts the rows from this sender whose status is 16; the fetched columns are never
			// read, only the row count matters.
			String where = SqlTable.COLUMN_SENDER+"=? AND "+SqlTable.COLUMN_STATUS+"="+16;
			cur = db.query(currentOperateTable.tableName, new String[] { SqlTable.COLUMN_MESSAGE_TIME,
					SqlTable.COLUMN_STATUS }, where , new String[] { String.valueOf(sender) }, null, null,  null);

			return cur.getCount();
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				if (cur != null) {
					cur.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取数据库中最近的一条消息时间
	 * @return
	 */
	public long latestMessageTime(){
		Cursor cur = null;
		try {
			String where = null;
			String order = SqlTable.COLUMN_MESSAGE_TIME+" DESC";
			// Offset 0, count 1: with descending time this returns just the newest row, while an
			// empty table or any error yields 0.
			String limit = "0,1";
			cur = db.query(currentOperateTable.tableName, new String[] { SqlTable.COLUMN_MESSAGE_TIME,
					 }, where , null, null, null,order, limit);

			if (cur.moveToFirst()) {
				return cur.getLong(0);
			}
		} catch (Exception e) {

		}finally{
			try {
				if (cur != null) {
					cur.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	
	/**
	 * Maps a message to a row with its message id, time, JSON of the message bean, status and
	 * sender, plus the room id for room messages or else the first receiver; any exception yields
	 * null.
	 */
	private ContentValues generateContentValues(ChatMessage message){
		ContentValues values = null;
		try{
			values = new ContentValues();
			values.put(SqlTable.COLUMN_MSG_ID, message.getMessage().getId());
			values.put(SqlTable.COLUMN_MESSAGE_TIME, message.getMessage().getCreateTime());
			values.put(SqlTable.COLUMN_MSG_JSON, JsonUtil.toJsonString(message.getMessage()));
			values.put(SqlTable.COLUMN_STATUS, message.getStatus());
			values.put(SqlTable.COLUMN_SENDER, message.getMessage().getSender());
			
			if(ChatMessage.isChatRoomMessage(message)){
				values.put(SqlTable.COLUM_ROOM_ID,message.getMessage().getChatRoomId());
			}else{
				values.put(SqlTable.COLUMN_RECEIVER,message.getMessage().getReceivers().get(0));
			}
			
		}catch(Exception e){
			e.printStackTrace();
			values = null;
		}
		return values;
	}
	
	/**
	 * Treats status as a bit set and adds one equality test per set bit, in the order 1, 4, 2, 8,
	 * 16; status 5 gives msg_status=1 OR msg_status=4, while a value with none of these bits gives
	 * an empty string.
	 */
	private String getStatusConditionString(int status){
		StringBuffer statusCondition = new StringBuffer();
		
		if((1&status)>0){
			statusCondition.append(SqlTable.COLUMN_STATUS).append("=").append(1);
		}
		
		if((4&status)>0){
			if(statusCondition.length() > 0){statusCondition.append(" OR ");}
			statusCondition.append(SqlTable.COLUMN_STATUS).append("=").append(4);
		}
		
		if((2&status)>0){
			if(statusCondition.length() > 0){statusCondition.append(" OR ");}
			statusCondition.append(SqlTable.COLUMN_STATUS).append("=").append(2);
		}
		
		if((8&status)>0){
			if(statusCondition.length() > 0){statusCondition.append(" OR ");}
			statusCondition.append(SqlTable.COLUMN_STATUS).append("=").append(8);
		}
		
		if((0x10&status)>0){
			if(statusCondition.length() > 0){statusCondition.append(" OR ");}
			statusCondition.append(SqlTable.COLUMN_STATUS).append("=").append(16);
		}
		
		return statusCondition.toString();
	}
	/**
	 * 查询消息
	 * @param sender 
	 * @param receiver
	 * @param status 状态 查询
	 * @param beforeTime 时间
	 * @param maxCount 个数
	 * @param allowRolePlayExchange 
	 * @return
	 */
	public List<ChatMessage> searchMessage(String sender,String receiver , int status , long beforeTime , int maxCount,boolean allowRolePlayExchange){
		Cursor cursor = null;
		List<ChatMessage> list = null;
		try {
			// 当前会话
			//比如 
			/*
			sender receiver allowRolePlayExchange
			1      2       true
			2      1      

			2      1       true 
			1      2
			*/
		
			String where  = SqlTable.COLUMN_SENDER +		"=?" + " AND " +
							SqlTable.COLUMN_RECEIVER + 	"=?";
			// Both values are bound as text, matching the TEXT sender and receiver columns.
			String[] whereArgs = new String[] { String.valueOf(sender), String.valueOf(receiver) };
			
			// Adds the reversed direction so both sides of a two-party exchange are returned;
			// sender 1 and receiver 2 give (sender_id=? AND receiver_id=?) OR (sender_id=? AND
			// receiver_id=?) with args 1, 2, 2, 1.
			if(allowRolePlayExchange){
				String roleExchangeChat =  SqlTable.COLUMN_SENDER +		"=?" + " AND " +
										   SqlTable.COLUMN_RECEIVER + 	"=?";
				
				where = "(" + where + ")" + " OR " + "(" + roleExchangeChat + ")";
				whereArgs = new String[] { String.valueOf(sender), String.valueOf(receiver),
										   String.valueOf(receiver), String.valueOf(sender) };
			}
			
			//状态条件
			String statusCondition = getStatusConditionString(status);
			
			// The status filter is ANDed around the whole sender/receiver clause, and the
			// parentheses keep the OR from escaping it.
			if(statusCondition != null && statusCondition.length() > 0){
				where = "(" + where  +")" + " AND (" + statusCondition +")";
			}
			
			//时间条件
			if(beforeTime > 0){
				where = "(" + SqlTable.COLUMN_MESSAGE_TIME + "<" +beforeTime+") AND (" + where +")";
			}
			
			// Newest first, so the limit keeps the latest rows before beforeTime; a beforeTime of
			// 0 or less sets no time bound and a maxCount of 0 or less sets no limit.
			String order = SqlTable.COLUMN_MESSAGE_TIME +" DESC";
			String limit = null;
			if (maxCount > 0) {
				limit = "0,"+maxCount;
			}
			cursor = db.query(currentOperateTable.tableName, 
							  new String[] { SqlTable.COLUMN_STATUS,
											 SqlTable.COLUMN_MSG_JSON,
											 SqlTable.COLUMN_LOCAL_ID},
							  where,
							  whereArgs, 
							  null, 
							  null,
							  order, limit);

			list = new ArrayList<ChatMessage>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				int messageStatus = cursor.getInt(0);
				byte[] bytes = cursor.getBlob(1);
				long localId = cursor.getLong(2);
				
				// The blob holds the JSON text as UTF-8 bytes and is decoded before parsing into a
				// MessageBean.
				String messageJson = new String (bytes,"UTF-8");
				ChatMessage imBean = new ChatMessage();
				imBean.setStatus(messageStatus);
				imBean.setMessage(JsonUtil.fromJsonString(messageJson, MessageBean.class));
				imBean.setLocalId(localId);
				
				// Inserting at index 0 reverses the descending cursor, so the list runs oldest to
				// newest; times 30, 20, 10 come back as 10, 20, 30.
				list.add(0, imBean);
			}
		} catch (Exception e) {
			// Any failure, including a table that does not exist, returns null rather than an
			// empty list.
			return null;
		}
		try {
			cursor.close();
		} catch (Exception e) {
		}
		return list;
	}

	
	/**
	 * 按照状态查找
	 */
	public List<ChatMessage> searchMessage(int status , long beforeTimeStamp , int maxCount){
		Cursor cursor = null;
		List<ChatMessage> list = null;
		try {
			String where = null;
			String order = SqlTable.COLUMN_MESSAGE_TIME +" DESC";
			String limit = null;
			if (maxCount > 0) {
				limit = "0,"+maxCount;
			}
			
			//状态条件
			where = getStatusConditionString(status);
			
			if(beforeTimeStamp > 0){
				// For example, status 1 and time 500 give (local_timestamp<500) AND
				// (msg_status=1).
				String timeCondition = "(" + SqlTable.COLUMN_MESSAGE_TIME + "<" +beforeTimeStamp+")";
				where = where.length() > 0 ? timeCondition + " AND (" + where +")" : timeCondition;
			}
			
			cursor = db.query(currentOperateTable.tableName, new String[] {
					SqlTable.COLUMN_STATUS, SqlTable.COLUMN_MSG_JSON,SqlTable.COLUMN_LOCAL_ID},
					where,
					null, null, null, order, limit);

			list = new ArrayList<ChatMessage>();

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				int messageStatus = cursor.getInt(0);
				byte[] bytes = cursor.getBlob(1);
				long localId = cursor.getLong(2);
				
				String messageJson = new String (bytes,"UTF-8");
				ChatMessage imBean = new ChatMessage();
				imBean.setStatus(messageStatus);
				imBean.setMessage(JsonUtil.fromJsonString(messageJson, MessageBean.class));
				imBean.setLocalId(localId);
				
				// Reversed into oldest-first order, as in the conversation search.
				list.add(0, imBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			cursor.close();
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * 将某种状态的消息都改为某种状态
	 * @param statusFrom
	 * @param statusTo
	 */
	public void setAllMessageStatus(int statusFrom,int  statusTo){
		try{
			// Affects the current table only; when no row has statusFrom, nothing changes.
			String where = SqlTable.COLUMN_STATUS + "=" + statusFrom;
			ContentValues values = new ContentValues();
			values.put(SqlTable.COLUMN_STATUS, statusTo);
			db.update(currentOperateTable.tableName, values, where, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 获取所以表名
	 * @return
	 */
	public List<String> getAllTableNames(){
		Cursor cursor = null;
		List<String> tableNames = null;
		try {
			// sqlite_master lists every table in the file, including SQLite's own sqlite_sequence
			// created for the AUTOINCREMENT column.
			String tableNameWhere = "type='table'";
			cursor = db.query("sqlite_master", 
							  new String[] { "name" },
							  tableNameWhere ,
							  null, null, null, null);

			tableNames = new ArrayList<String>();

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				try{
					String name = cursor.getString(0);
					tableNames.add(name);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			cursor.close();
		} catch (Exception e) {
		}
		return tableNames;
	}
	
	/**
	 * 删除消息
	 * @param chatMessage
	 */
	public void deleteMessage(ChatMessage chatMessage){
		try {
			// Deletes by the local _id that searchMessage copies into each ChatMessage, so only a
			// message carrying that read-back id matches a row.
			String where = SqlTable.COLUMN_LOCAL_ID + "=" + chatMessage.getLocalId();
			db.delete(currentOperateTable.tableName, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * sql表
	 */
	private class SqlTable{
		/**
		 * The only mutable part of the table description, and every query in the store uses it, so
		 * one store instance works on a single table at a time.
		 */
		private String tableName ;
		
		public static final String COLUM_ROOM_ID = "room_id";
		
		//数据库本地ID
		public static final String COLUMN_LOCAL_ID = "_id";
		
		//服务器的消息对应id
		public static final String COLUMN_MSG_ID = "message_id";
		
		//消息时间
		public static final String COLUMN_MESSAGE_TIME = "local_timestamp";

		// 发送者
		public static final String COLUMN_SENDER = "sender_id";
		
		//接受者
		public static final String COLUMN_RECEIVER = "receiver_id";
		
		
		
		public static final String COLUMN_MSG_JSON = "msg_json";
		
		public static final String COLUMN_STATUS = "msg_status";
		
		
		/**
		 * _id is the autoincrement key; message_id and local_timestamp carry no uniqueness
		 * constraint, so duplicate checks depend on the lookups in storeMessages and
		 * replaceMessage.
		 */
		public String getCreateSQL(){
			return "CREATE TABLE IF NOT EXISTS " + tableName + "(" + 
					COLUMN_LOCAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					COLUMN_MESSAGE_TIME + " INTEGER," + 
					COLUMN_MSG_ID + " INTEGER," +
					COLUMN_SENDER + " TEXT," +
					COLUMN_RECEIVER + " TEXT," + 
					COLUMN_STATUS + " INTEGER," +
					COLUMN_MSG_JSON + " BLOB,"+
					COLUM_ROOM_ID + " INTEGER" +");";
					
		}
		
		public String getDropSQL() {
			return "DROP TABLE IF EXISTS " + tableName;
		}
	}
	
}
