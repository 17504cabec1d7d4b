/*
 * Central chat singleton for one-to-one and group conversations. It caches group rooms, each
 * room's last received message id, the blocked-chat and blocked-push user sets, pending media ids,
 * recent contacts and quick-reply shortcuts, and saves each of them to files through FileUtil.
 * Outgoing messages are built here and stored in the sending state in ChatStorageManager and
 * ChatHistorySnapshotManager, after a media upload where needed; they then get a push payload, are
 * posted, and listeners hear of prepare, success or failure. Incoming messages from MessageChannel
 * or history requests are filtered, given strictly increasing times per conversation, stored on
 * the storage thread and dispatched to listeners keyed by conversation. initDelegate must run
 * before everything else, and changes are broadcast as NOTIFICATION_CHAT_MESSAGE_UPDATE, which
 * this object also observes to refresh its unread flag.
 */
package com.zenvetix.tonglou.business.message;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.ChatRoomBean;
import com.zenvetix.tonglou.bean.ChatRoomDetailBean;
import com.zenvetix.tonglou.bean.ChatRoomListBean;
import com.zenvetix.tonglou.bean.MessageBean;
import com.zenvetix.tonglou.bean.MessageListBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.FaceManager;
import com.zenvetix.tonglou.business.ServerConfigManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.data.AssetInfo;
import com.zenvetix.tonglou.data.AudioInfo;
import com.zenvetix.tonglou.data.CarpoolDemandConfirmInfo;
import com.zenvetix.tonglou.data.ChatHistorySnapshot;
import com.zenvetix.tonglou.data.ChatMessage;
import com.zenvetix.tonglou.data.ChatMessageContent;
import com.zenvetix.tonglou.data.FaceHtmlInfo;
import com.zenvetix.tonglou.data.Size;
import com.zenvetix.tonglou.network.GeneralHttpGetRequest;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.chat.BlockChatRoomPushRequest;
import com.zenvetix.tonglou.network.chat.BlockUserChatRequest;
import com.zenvetix.tonglou.network.chat.BlockUserPushRequest;
import com.zenvetix.tonglou.network.chat.CreateChatRoomRequest;
import com.zenvetix.tonglou.network.chat.CreateChatRoomResponse;
import com.zenvetix.tonglou.network.chat.GetBlockUsersRequest;
import com.zenvetix.tonglou.network.chat.GetBlockUsersResponse;
import com.zenvetix.tonglou.network.chat.GetChatBlockUsersRequest;
import com.zenvetix.tonglou.network.chat.GetChatHistoryRequest;
import com.zenvetix.tonglou.network.chat.GetChatHistoryResponse;
import com.zenvetix.tonglou.network.chat.GetChatRoomDetailRequest;
import com.zenvetix.tonglou.network.chat.GetChatRoomDetailResponse;
import com.zenvetix.tonglou.network.chat.GetChatRoomListRequest;
import com.zenvetix.tonglou.network.chat.GetChatRoomListResponse;
import com.zenvetix.tonglou.network.chat.HideChatRoomRequest;
import com.zenvetix.tonglou.network.chat.JoinChatRoomRequest;
import com.zenvetix.tonglou.network.chat.LeaveChatRoomRequest;
import com.zenvetix.tonglou.network.chat.SendChatMessageRequest;
import com.zenvetix.tonglou.network.chat.UpdateChatRoomRequest;
import com.zenvetix.tonglou.network.message.GetUnreadMessageRequest;
import com.zenvetix.tonglou.network.message.GetUnreadMessageResponse;
import com.zenvetix.tonglou.network.upload.UploadPhotoRequest;
import com.zenvetix.tonglou.network.upload.UploadVoiceRequest;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.LocalMediaFileUtil;
import com.zenvetix.tonglou.util.SharePreferenceUtil;
import com.zenvetix.tonglou.util.SoundUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;

/**
 * 《h2》聊天管理《/h2》
 * <p>
 * 〈功能详述〉
 * <ul>
 * <b>作用域</b>
 * <li>点对点以及群聊消息发送</li>
 * <li>点对点以及群聊消息接收</li>
 * <li>聊天列表缓存</li>
 * <li>群聊（建立群，加入群，离开群）</li>
 * <li>群聊重命名</li>
 * <li>屏蔽聊天接收</li>
 * </ul>
 * 
 */
public class ChatManager extends AbstractManager implements MessageChannel.IMessageChannelConnectionActionListener,
    MessageChannel.IMessageChannelMessageListener, Observer {
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms. formatChatListItemTime adds this to a time and asks
     * whether the sum falls today, which means the time was yesterday.
     */
    private static final long TIME_ONE_DAY = 1000 * 60 * 60 * 24L;// long :1天
    /**
     * 604,800,000 ms. formatChatMessageTime switches from the weekday form to a dated form once a
     * time is this far or more from now.
     */
    private static final long TIME_ONE_WEEK = 1000 * 60 * 60 * 24 * 7L;// 1周

    /**
     * Sender id checked in onMessageReceivedNew. A one-to-one message from this sender that has no
     * receivers gets the current user filled in as its receiver, so getUUKey can place it in a
     * conversation.
     */
    private static final long systemUserId = -1000;// 系统消息
    /**
     * Created eagerly with every collection empty. Nothing is loaded until initDelegate runs, so
     * callers must not rely on cached rooms or block lists before that.
     */
    private static final ChatManager instance = new ChatManager();
    /**
     * Static guard for room-list loads. requestAllChatRoom sets it when a request starts and
     * clears it when the response arrives. It only stops a second call that passes no listener.
     */
    private static boolean isLoadingChatRoom;

    public static final ChatManager getInstance() {
        return instance;
    }

    /**
     * The single channel this manager uses. Its server URL and connection listener are set in
     * initDelegate, and startConnect or stopConnect attach and detach the message listener.
     */
    private MessageChannel messageChannel = new MessageChannel();// 初始化消息通道
    /**
     * Keys are conversation keys from getUUKey. Values hold weak references, so an entry here does
     * not keep a listener alive, and cleared references are trimmed on every add and every notify.
     */
    private Map<String, List<WeakReference<IChatMessageListener>>> imMessageListeners = new HashMap<String, List<WeakReference<IChatMessageListener>>>(); // 聊天消息监听器
    /**
     * Room details by room id, saved under KEY_CHAT_ROOMS. onMessageReceivedNew fetches rooms
     * missing from here and drops messages whose room still cannot be found.
     */
    private Map<Long, ChatRoomDetailBean> chatRooms = new HashMap<Long, ChatRoomDetailBean>();// 群聊集合
    /**
     * Id of the newest received message per room, saved under KEY_CHAT_ROOM_LAST_MESSAGE_ID.
     * requestReloadAllChatRoomMessage uses it as the starting id when it fetches history.
     */
    private Map<Long, Long> chatRoomsLastMessageId = new HashMap<Long, Long>();// 群聊最后一条消息ID
    private Set<Long> blockChatUsers = new HashSet<Long>(); // 屏蔽聊天的用户
    /**
     * Users whose pushes are blocked. requestBlockPushUsers replaces the whole set,
     * requestMarkUserPushEnable edits it one id at a time, and isPushEnableForUser reads it.
     */
    private Set<Long> blockPushUsers = new HashSet<Long>();
    /**
     * Names of local images of outgoing messages. A name is added when an image message is created
     * and removed after a successful send or a confirmed deletion. getKeptLocalResources reports
     * these names.
     */
    private Set<String> cachePhotoIds = new HashSet<String>();// 缓存图片
    /**
     * Fixed audio ids of local voice files of outgoing messages. sendChatVoiceMessage adds an id,
     * and sendChatMessage removes it once the send succeeds.
     */
    private Set<String> cacheVoiceIds = new HashSet<String>();// 缓存语音
    /**
     * Recently contacted user ids, newest first. addHistoryUser keeps at most 20 entries, and
     * store() writes the list to file.
     */
    private List<Long> historyUsers = new ArrayList<Long>();// 用户集合
    /**
     * Read from the chat_shortcut string array. customShortcuts is padded to at least this length,
     * and an empty custom entry means the default at the same index is used.
     */
    private List<String> defaultShortcuts;
    private List<String> customShortcuts;

    /**
     * Written by the unread query in queryHasNewMessage and read through hasNewChatMessage().
     */
    private boolean hasNewChatMessage;// 是否有新的聊天信息

    /**
     * The order matters. The caches are loaded and both storage managers initialised before
     * removeChatRoomMessage and queryHasNewMessage read them, and the server URL is set before
     * anything can connect. The block lists are requested in the background; until they return,
     * the copies loaded from file are used.
     */
    @Override
    protected void initDelegate(Context context) {
        load(context);
        ChatStorageManager.getInstance().init(context); // 初始化存储
        ChatHistorySnapshotManager.getInstance().init(context);// 初始化聊天历史记录
        // Runs at every start, so stored messages and snapshots of all group conversations are
        // wiped before the room reloads fill them again.
        removeChatRoomMessage(context); // 清空群聊的消息
        messageChannel.setServerUrl(ServerConfigManager.getInstance().getServer(context)
            .getImServerUrl());
        messageChannel.setMessageChannelConnectionActionListener(this);// 初始化消息监听器
        // These are called with null listeners, so the responses only refresh and save the two
        // sets.
        requestBlockPushUsers(context, null);// 获取屏蔽推送的用户
        requestBlockChatUsers(context, null); // 获取屏蔽聊天的用户
        // After this, every chat-update notification, including the ones this class posts, reaches
        // update() and reruns the unread query.
        NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_CHAT_MESSAGE_UPDATE");
        queryHasNewMessage(); // 判断是否有新聊天消息

        String historyJson = FileUtil.loadString(context, "KEY_O_CHAT_HISTORY_USER_IDS");
        List<Long> historyUsers = JsonUtil.fromJsonStringToList(historyJson, Long.class);
        // The null check covers a missing or unparsable file, which leaves historyUsers empty.
        if (historyUsers != null) {
            this.historyUsers.addAll(historyUsers);
        }

        defaultShortcuts = Arrays.asList(context.getResources().getStringArray(R.array.chat_shortcut));// 默认快捷回复

        String shortcutsJson = FileUtil.loadString(context, "KEY_CHAT_SHORTCUTS");
        if (shortcutsJson != null && shortcutsJson.length() > 0) {
            // Copied into an ArrayList so that later padding with add and edits with set work on a
            // list that can grow.
            customShortcuts = new ArrayList<String>(JsonUtil.fromJsonStringToList(shortcutsJson, String.class));
        }
        // 自定义快捷回复不足时用空串补齐
        if (customShortcuts == null || customShortcuts.size() < defaultShortcuts.size()) {
            if (customShortcuts == null) {
                customShortcuts = new ArrayList<String>();
            }
            for (int i = customShortcuts.size(); i < defaultShortcuts.size(); i++) {
                customShortcuts.add("");
            }
        }
    }

    /**
     * True when the singleton needs initialising again. That is the case when a core collection or
     * the channel is null, when the server URL is null or empty, or when either storage manager
     * reports itself released.
     */
    @Override
    protected boolean isMemoryReleased() {
        return chatRooms == null || blockChatUsers == null || blockPushUsers == null || messageChannel == null
            || messageChannel.getServerUrl() == null || messageChannel.getServerUrl().length() == 0
            || ChatStorageManager.getInstance().isMemoryReleased()
            || ChatHistorySnapshotManager.getInstance().isMemoryReleased();
    }

    /**
     * Stops observing, empties the block sets, media caches, room cache and listener map, and
     * stops the channel. historyUsers, chatRoomsLastMessageId and the default shortcuts are not
     * changed here.
     */
    @Override
    public void clear() {
        NotificationCenter.getInstance().removeObserver(this);
        blockChatUsers.clear();
        blockPushUsers.clear();
        cachePhotoIds.clear();
        cacheVoiceIds.clear();
        chatRooms.clear();
        imMessageListeners.clear();
        messageChannel.stopConnect();
        // Entries are blanked rather than removed, so customShortcuts keeps one slot per default
        // and getCombinedShortcuts falls back to the defaults.
        for (int i = 0; i < defaultShortcuts.size(); i++) {
            customShortcuts.set(i, "");
        }
        ChatHistorySnapshotManager.getInstance().clear();
    }

    /**
     * Called for each NotificationCenter broadcast this object observes. Only
     * NOTIFICATION_CHAT_MESSAGE_UPDATE triggers work, and this class posts that name after sends,
     * receipts, clears and read changes.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof NotificationCenter.INotification) {
            if ("NOTIFICATION_CHAT_MESSAGE_UPDATE"
                .equals(((NotificationCenter.INotification) data).getName())) {
                queryHasNewMessage();
            }
        }
    }

    /**
     * Loops over a copy of the snapshots, so clearChatRoomHistoryMessage can delete from the
     * snapshot manager while the loop runs. Snapshots without a room id are skipped, and an
     * exception on one is printed before the loop moves on.
     */
    @Deprecated
    private void removeChatRoomMessage(Context context) {
        List<ChatHistorySnapshot> historis = ChatHistorySnapshotManager.getInstance().getChatHistorySnapshotsCopy();
        for (ChatHistorySnapshot snapshot : historis) {
            try {
                if (snapshot.getChatRoomId() != null) {
                    clearChatRoomHistoryMessage(context, Arrays.asList(snapshot.getChatRoomId()), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks storage whether any unread message exists, with nothing excluded. The answer is kept in
     * hasNewChatMessage, then NOTIFICATION_CHAT_HAS_NEW_MESSAGE is posted so observers can read
     * it.
     */
    private void queryHasNewMessage() {
        queryHasNewMessage(null, null, new IChatMessageActionResult<Boolean>() {

            @Override
            public void actionFinish(boolean status, Boolean result) {
                hasNewChatMessage = result;
                NotificationCenter.getInstance()
                    .postNotification("NOTIFICATION_CHAT_HAS_NEW_MESSAGE", null);
            }
        });
    }

    /**
     * Restores rooms, blocked-chat users, blocked-push users, cached photo ids and room
     * last-message ids from their file keys. A missing file or failed parse leaves that cache
     * unchanged. Rooms and blocked-chat users are merged only when non-empty, the others whenever
     * non-null.
     */
    private void load(Context context) {
        String chatRoomJson = FileUtil.loadString(context, "KEY_CHAT_ROOMS");
        if (chatRoomJson != null) {
            Map<Long, ChatRoomDetailBean> chatRooms = JsonUtil.fromJsonStringToMap(chatRoomJson, Long.class,
                ChatRoomDetailBean.class);
            if (chatRooms != null && !chatRooms.isEmpty()) {
                this.chatRooms.putAll(chatRooms);
            }
        }
        String blockChatUsersJson = FileUtil.loadString(context, "KEY_CHAT_BLOCK_CHAT_USERS");
        if (blockChatUsersJson != null) {
            Set<Long> blockChatUsers = JsonUtil.fromJsonStringToSet(blockChatUsersJson, Long.class);
            if (blockChatUsers != null && !blockChatUsers.isEmpty()) {
                this.blockChatUsers.addAll(blockChatUsers);
            }
        }
        String blockPushUserJson = FileUtil.loadString(context, "KEY_CHAT_BLOCK_PUSH_USERS");
        if (blockPushUserJson != null) {
            Set<Long> blockPushUsers = JsonUtil.fromJsonStringToSet(blockPushUserJson, Long.class);
            if (blockPushUsers != null) {
                this.blockPushUsers.addAll(blockPushUsers);
            }
        }
        String cachedPhotoIdsJson = FileUtil.loadString(context, "KEY_CHAT_CACHE_PHOTO_ID");
        if (cachedPhotoIdsJson != null) {
            Set<String> cachePhotoIds = JsonUtil.fromJsonStringToSet(cachedPhotoIdsJson, String.class);
            if (cachePhotoIds != null) {
                this.cachePhotoIds.addAll(cachePhotoIds);
            }
        }
        String chatRoomsLastMessageIdJson = FileUtil.loadString(context, "KEY_CHAT_ROOM_LAST_MESSAGE_ID");
        if (chatRoomsLastMessageIdJson != null) {
            Map<Long, Long> chatRoomsLastMessageId = JsonUtil.fromJsonStringToMap(chatRoomsLastMessageIdJson,
                Long.class, Long.class);
            if (chatRoomsLastMessageId != null) {
                this.chatRoomsLastMessageId.putAll(chatRoomsLastMessageId);
            }
        }
    }

    /**
     * Saves only the recent-user list and the photo ids. The other caches are written by the
     * methods that change them.
     */
    public void store(Context context) {
        storeHistoryUsers(context);
        storeCachedPhotoId(context);
    }

    /**
     * Each storeX method writes one collection under its own file key and does nothing when the
     * field is null.
     */
    private void storeHistoryUsers(Context context) {
        if (historyUsers != null) {
            FileUtil.save(context, "KEY_O_CHAT_HISTORY_USER_IDS", historyUsers);
        }
    }

    private void storeChatRoom(Context context) {
        if (chatRooms != null) {
            FileUtil.save(context, "KEY_CHAT_ROOMS", chatRooms);
        }
    }

    private void storeBlockChatUsers(Context context) {
        if (blockChatUsers != null) {
            FileUtil.save(context, "KEY_CHAT_BLOCK_CHAT_USERS", blockChatUsers);
        }
    }

    private void storeBlockPushUsers(Context context) {
        if (blockPushUsers != null) {
            FileUtil.save(context, "KEY_CHAT_BLOCK_PUSH_USERS", blockPushUsers);
        }
    }

    private void storeCachedPhotoId(Context context) {
        if (cachePhotoIds != null) {
            FileUtil.save(context, "KEY_CHAT_CACHE_PHOTO_ID", cachePhotoIds);
        }
    }

    private void storeCachedVoiceId(Context context) {
        if (cacheVoiceIds != null) {
            FileUtil.save(context, "KEY_CHAT_CACHE_VOICE_ID", cacheVoiceIds);
        }
    }

    private void storeChatRoomLastMessageIds(Context context) {
        if (chatRoomsLastMessageId != null) {
            FileUtil.save(context, "KEY_CHAT_ROOM_LAST_MESSAGE_ID", chatRoomsLastMessageId);
        }
    }

    public static long getSystemUserId() {
        return systemUserId;
    }

    public boolean hasNewChatMessage() {
        return hasNewChatMessage;
    }

    /**
     * Sorts the snapshot copy newest first by message time. Example: times 300, 100 and 200 come
     * out as 300, 200, 100. The sorted list is a copy, so callers may reorder it freely.
     */
    public List<ChatHistorySnapshot> getChatHistorySnapshotsCopy() {
        List<ChatHistorySnapshot> snapshops = ChatHistorySnapshotManager.getInstance().getChatHistorySnapshotsCopy();
        if (!snapshops.isEmpty()) {
            Collections.sort(snapshops, new Comparator<ChatHistorySnapshot>() {

                @Override
                public int compare(ChatHistorySnapshot lhs, ChatHistorySnapshot rhs) {
                    return lhs.getMessageTime() < rhs.getMessageTime() ? 1 : -1;
                }
            });
        }
        return snapshops;
    }

    /**
     * The listener is added before connecting, so messages pushed as soon as the channel opens
     * reach onMessageReceivedNew.
     */
    public void startConnect() {
        messageChannel.addMessageChannelMessageListener(this);
        messageChannel.startConnect();
    }

    /**
     * The listener is removed before the channel stops, so no message is handled while it shuts
     * down.
     */
    public void stopConnect() {
        messageChannel.removeMessageChannelMessageListener(this);
        messageChannel.stopConnect();
    }

    /**
     * Registers a listener for one conversation key, as built by getUUKeyByChatRoomId or
     * getUUKeyByUserUid. Listeners are compared by identity, so the same object is stored once per
     * key however often it is added. Cleared references are then trimmed. The method is
     * synchronized with the notify methods, so a list cannot change in the middle of a dispatch.
     */
    public synchronized void addChatMessageListener(String uuKey, IChatMessageListener imMessageListener) {
        List<WeakReference<IChatMessageListener>> listeners = imMessageListeners.get(uuKey);
        if (listeners == null) {
            listeners = new ArrayList<WeakReference<IChatMessageListener>>();
            imMessageListeners.put(uuKey, listeners);
        }

        boolean find = false;
        for (WeakReference<IChatMessageListener> listenerRef : listeners) {
            if (listenerRef.get() != null) {
                if (listenerRef.get() == imMessageListener) {
                    find = true;
                }
            }
        }
        if (!find) {
            listeners.add(new WeakReference<IChatMessageListener>(imMessageListener));
        }
        DataUtil.listTrimWeakReferenceObject(listeners);
    }

    /**
     * Removes the listener by identity from the list under that key through DataUtil, under the
     * same lock as dispatch.
     */
    public synchronized void removeChatMessageListener(String uuKey, IChatMessageListener imMessageListener) {
        List<WeakReference<IChatMessageListener>> listeners = imMessageListeners.get(uuKey);
        DataUtil.listRemoveWeakReferenceObject(listeners, imMessageListener);
    }

    public void requestCreateChatRoom(Context context, String title, List<Long> userIds,
        INetworkDataListener<ChatRoomDetailBean> dataListener) {
        requestCreateChatRoom(context, title, userIds, null, null, dataListener);
    }

    /**
     * Creates a room on the server with the current user among the members. The caller's userIds
     * list is changed in place when the current user is missing, so it must support add. On
     * success the local room records that requested id list as its members. A response without a
     * room reports failure with null data.
     */
    public void requestCreateChatRoom(Context context, String title, List<Long> userIds, final String type,
        final String extra, final INetworkDataListener<ChatRoomDetailBean> dataListener) {
        if (userIds == null) {
            if (dataListener != null) {
                dataListener.actionFinish(false, null, null);
            }
            return;
        }
        // 用户ID
        long currentUserId = ContextManager.getInstance().getCurrentUserId();
        if (!userIds.contains(currentUserId)) {
            userIds.add(currentUserId);// 添加用户ID
        }
        final List<Long> userIds2 = userIds; // 用户ID2
        // The request is sent with the same list, now including the current user.
        NetworkTask.execute(new CreateChatRoomRequest(context, title, userIds, type, extra), new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                CreateChatRoomResponse createChatRoomResponse = new CreateChatRoomResponse(response); // 详情
                ChatRoomBean chatRoomBean = createChatRoomResponse.getChatRoom(); // 群聊
                if (chatRoomBean != null) {
                    ChatRoomDetailBean chatRoom = new ChatRoomDetailBean();
                    chatRoom.setChatRoomInfo(chatRoomBean);
                    chatRoom.setMemberList(userIds2);
                    chatRooms.put(chatRoomBean.getChatRoomId(), chatRoom);
                    storeChatRoom(context);
                    if (dataListener != null) {
                        dataListener.actionFinish(true, chatRoom, response);
                    }
                } else {
                    if (dataListener != null) {
                        dataListener.actionFinish(false, null, response);
                    }
                }
            }
        });
    }

    public void requestAllChatRoom(Context context, final INetworkDataListener<List<ChatRoomDetailBean>> dataListener) {
        // While a load is running, only a call without a listener is skipped; a call with a
        // listener always starts a new request.
        if (dataListener == null) {
            if (isLoadingChatRoom) {
                return;
            }
        }
        isLoadingChatRoom = true;
        NetworkTask.execute(new GetChatRoomListRequest(context, ContextManager.getInstance().getCurrentUserId()),
            new IActionListener() {

                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    isLoadingChatRoom = false;
                    GetChatRoomListResponse getChatRoomListResponse = new GetChatRoomListResponse(response);
                    ChatRoomListBean chatRoomListBean = getChatRoomListResponse.getChatRoomList();
                    List<ChatRoomBean> chatRooms = chatRoomListBean == null ? null : chatRoomListBean.getChatRooms();
                    if (chatRooms != null) {
                        // Rooms the cache did not hold before this response are collected first,
                        // because the next loop overwrites the cache and would hide them.
                        final Set<Long> unknownChatRooms = new HashSet<Long>();
                        Set<Long> localAllChatRoomIds = ChatManager.this.chatRooms.keySet();
                        long chatRoomId;
                        for (ChatRoomBean chatRoom : chatRooms) {
                            chatRoomId = chatRoom.getChatRoomId();
                            if (!localAllChatRoomIds.contains(chatRoomId)) {
                                unknownChatRooms.add(chatRoomId);
                            }
                        }

                        ChatRoomDetailBean detailBean;
                        // Each returned room replaces its cache entry, with members taken from
                        // getLastMemberList. Rooms absent from the response stay in the cache.
                        for (ChatRoomBean chatRoom : chatRooms) {
                            detailBean = new ChatRoomDetailBean();
                            detailBean.setChatRoomInfo(chatRoom);
                            detailBean.setMemberList(chatRoom.getLastMemberList());
                            ChatManager.this.chatRooms.put(chatRoom.getChatRoomId(), detailBean);
                        }

                        storeChatRoom(context);
                        if (!unknownChatRooms.isEmpty()) {
                            // Unknown rooms get a full detail fetch. That fetch replaces the
                            // entries just written and drops any room whose members do not include
                            // the current user.
                            requestChatRoomDetail(context, unknownChatRooms,
                                new INetworkDataListener<List<ChatRoomDetailBean>>() {

                                    @Override
                                    public void actionFinish(boolean success, List<ChatRoomDetailBean> data,
                                        HttpResponse response) {
                                        // Every branch gives the listener false and null data. The
                                        // loaded rooms stay available through getCachedChatRoom.
                                        if (dataListener != null) {
                                            dataListener.actionFinish(false, null, response);
                                        }
                                    }
                                });
                        } else {
                            if (dataListener != null) {
                                dataListener.actionFinish(false, null, response);
                            }
                        }
                    } else {
                        if (dataListener != null) {
                            dataListener.actionFinish(false, null, response);
                        }
                    }
                    try {
                        // Set after the callbacks above have run. onPreConnect reads this flag to
                        // decide when room messages are first loaded.
                        if (response.isStatusOK()) {
                            // 标记群聊详情已加载完成
                            SharePreferenceUtil.putBoolean(MainApplication.getInstance(),
                                "KEY_IS_CHAT_ROOM_DETAIL_INFO_LOAD_DONE", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Sends one detail request per id and reports once, when the last answer arrives. The final
     * callback always passes true and lists only the rooms that loaded, with the response of
     * whichever request finished last. Example: ids {1, 2, 3} with 2 failing yield the details of
     * 1 and 3. A null or empty set reports true with an empty list at once.
     */
    public void requestChatRoomDetail(Context context, final Set<Long> chatRoomIds,
        final INetworkDataListener<List<ChatRoomDetailBean>> dataListener) {
        if (chatRoomIds != null && !chatRoomIds.isEmpty()) {
            // A copy, so that removing answered ids does not change the caller's set.
            final Set<Long> requestIds = new HashSet<Long>(chatRoomIds);// 群组ID
            final List<ChatRoomDetailBean> result = new ArrayList<ChatRoomDetailBean>(); // 群聊Bean
            for (Long chatRoomId : chatRoomIds) {
                final long chatRoomId2 = chatRoomId;
                requestChatRoomDetail(context, chatRoomId, new INetworkDataListener<ChatRoomDetailBean>() {

                    @Override
                    public void actionFinish(boolean success, ChatRoomDetailBean data, HttpResponse response) {
                        boolean isRequestFinish = false;
                        // The lock makes removing the id and checking for emptiness one step, so
                        // only one callback sees the set become empty and fires the listener.
                        synchronized (ChatManager.this) {
                            requestIds.remove(chatRoomId2);// 移除群Id
                            isRequestFinish = requestIds.isEmpty();// 判断是否全部请求完成
                        }

                        if (success) {
                            result.add(data);// 将群聊添加到集合中
                        }
                        if (isRequestFinish) {
                            if (dataListener != null) {
                                dataListener.actionFinish(true, result, response);
                            }
                        }
                    }
                });
            }
        } else {
            if (dataListener != null) {
                dataListener.actionFinish(true, new ArrayList<ChatRoomDetailBean>(), null);
            }
        }
    }

    public void requestChatRoomDetail(Context context, List<Long> chatRoomIds, Map<Long, Long> lastMessageIds,
        INetworkDataListener<List<ChatRoomDetailBean>> dataListener) throws Exception {
        throw new Exception("unsupport");
    }

    /**
     * Fetches one room, passing Integer.MAX_VALUE as the request's third argument. If the current
     * user is in the returned member list, the cache entry is replaced; otherwise the room's
     * snapshot and cache entry are deleted. Rooms are saved either way, and success means a detail
     * was parsed, even when the room was then removed.
     */
    public void requestChatRoomDetail(Context context, long chatRoomId,
        final INetworkDataListener<ChatRoomDetailBean> dataListener) {
        NetworkTask.execute(new GetChatRoomDetailRequest(context, chatRoomId, Integer.MAX_VALUE),
            new IActionListener() {

                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    GetChatRoomDetailResponse getChatRoomDetailResponse = new GetChatRoomDetailResponse(response);
                    ChatRoomDetailBean chatRoomDetail = getChatRoomDetailResponse.getChatRoomDetail();
                    if (chatRoomDetail != null) {
                        long chatRoomId = chatRoomDetail.getChatRoomInfo().getChatRoomId();
                        if (chatRoomDetail.getMemberList().contains(ContextManager.getInstance().getCurrentUserId())) {
                            ChatManager.this.chatRooms.put(chatRoomId, chatRoomDetail);
                        } else {
                            ChatHistorySnapshotManager.getInstance().deleteChatRoomHistorySnapshot(
                                Arrays.asList(chatRoomId));
                            ChatHistorySnapshotManager.getInstance().store(context);
                            ChatManager.this.chatRooms.remove(chatRoomId);
                        }
                        storeChatRoom(context);
                    }
                    if (dataListener != null) {
                        dataListener.actionFinish(chatRoomDetail == null ? false : true, chatRoomDetail, response);
                    }
                }
            });
    }

    /**
     * Joins users to a room. The cached room is used, or fetched first when missing, and a failed
     * fetch ends with false. A null user list fails at once with a null response.
     */
    public void joinChatRoom(Context context, final long chatRoomId, final List<Long> userIds,
        final INetworkDataListener<ChatRoomDetailBean> dataListener) {
        if (userIds == null) {
            if (dataListener != null) {
                dataListener.actionFinish(false, null, null);
            }
            return;
        }

        ChatRoomDetailBean chatRoom = chatRooms.get(chatRoomId);
        if (chatRoom == null) {
            requestChatRoomDetail(context, chatRoomId, new INetworkDataListener<ChatRoomDetailBean>() {

                @Override
                public void actionFinish(boolean success, ChatRoomDetailBean data, HttpResponse response) {
                    if (success) {
                        joinChatRoomImpl(context, data, userIds, dataListener);
                    } else {
                        if (dataListener != null) {
                            dataListener.actionFinish(false, null, response);
                        }
                    }
                }
            });
        } else {
            joinChatRoomImpl(context, chatRoom, userIds, dataListener);
        }
    }

    /**
     * Skips the server when every given user is already a member and reports success with a null
     * response. After a successful join, the users are appended to the local member list without
     * duplicates, and the room is cached again and saved.
     */
    private void joinChatRoomImpl(final Context context, final ChatRoomDetailBean chatRoom, final List<Long> userIds,
        final INetworkDataListener<ChatRoomDetailBean> dataListener) {
        if (chatRoom == null || userIds == null) {
            if (dataListener != null) {
                dataListener.actionFinish(false, null, null);
            }
            return;
        }

        if (isUserAllJoinedInChatRoom(userIds, chatRoom)) {
            if (dataListener != null) {
                dataListener.actionFinish(true, chatRoom, null);
            }
            return;
        }

        NetworkTask.execute(new JoinChatRoomRequest(context, chatRoom.getChatRoomInfo().getChatRoomId(), userIds),
            new IActionListener() {

                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    SimpleResponse simpleResponse = new SimpleResponse(response);
                    if (simpleResponse.isSuccess()) {
                        mergeUsersIntoChatRoom(userIds, chatRoom);
                        chatRooms.put(chatRoom.getChatRoomInfo().getChatRoomId(), chatRoom);
                        storeChatRoom(context);
                        if (dataListener != null) {
                            dataListener.actionFinish(true, chatRoom, response);
                        }
                    } else {
                        if (dataListener != null) {
                            dataListener.actionFinish(false, null, response);
                        }
                    }
                }
            });
    }

    /**
     * Changes the room's own member list in place. Example: members [1, 2] joined by [2, 3] become
     * [1, 2, 3].
     */
    private void mergeUsersIntoChatRoom(List<Long> userIds, ChatRoomDetailBean chatRoom) {
        List<Long> chatRoomUsers = chatRoom.getMemberList();
        for (Long userId : userIds) {
            if (!chatRoomUsers.contains(userId)) {
                chatRoomUsers.add(userId);
            }
        }
    }

    /**
     * False for a null room. Otherwise true when the member list contains every given id, so an
     * empty id list counts as all joined.
     */
    public static boolean isUserAllJoinedInChatRoom(List<Long> userIds, ChatRoomDetailBean chatRoom) {
        if (chatRoom == null) {
            return false;
        }
        List<Long> chatRoomUsers = chatRoom.getMemberList();
        return chatRoomUsers.containsAll(userIds);
    }

    /**
     * Leaving is deleting the current user, which takes the branch that drops the room locally.
     */
    public void requestLeaveChatRoom(Context context, long chatRoomId, INetworkDataListener<Void> dataListener) {
        requestDeleteUserInRoom(context, chatRoomId,
            Arrays.asList(ContextManager.getInstance().getCurrentUserId()), dataListener);
    }

    /**
     * Removes users from a room on the server. When the list includes the current user, the room
     * is dropped locally: its snapshot, cache entry and last message id are removed and saved.
     * Otherwise the ids are removed from both the detail's member list and the room info's
     * last-member list. An exception there is printed, and the listener is still called.
     */
    public void requestDeleteUserInRoom(final Context context, final long chatRoomId, final List<Long> userIds,
        final INetworkDataListener<Void> dataListener) {
        if (userIds == null) {
            if (dataListener != null) {
                dataListener.actionFinish(false, null, null);
            }
            return;
        }

        NetworkTask.execute(new LeaveChatRoomRequest(context, chatRoomId, userIds), new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                SimpleResponse simpleResponse = new SimpleResponse(response);
                if (simpleResponse.isSuccess()) {
                    if (userIds.contains(ContextManager.getInstance().getCurrentUserId())) {
                        ChatHistorySnapshotManager.getInstance().deleteChatRoomHistorySnapshot(
                            Arrays.asList(chatRoomId));
                        ChatHistorySnapshotManager.getInstance().store(context);
                        ChatManager.this.chatRooms.remove(chatRoomId);
                        ChatManager.this.chatRoomsLastMessageId.remove(chatRoomId);
                        storeChatRoom(context);
                        storeChatRoomLastMessageIds(context);
                    } else {
                        ChatRoomDetailBean chatRoomDetailBean = ChatManager.this.chatRooms.get(chatRoomId);
                        if (chatRoomDetailBean != null) {
                            try {
                                chatRoomDetailBean.getMemberList().removeAll(userIds);
                                chatRoomDetailBean.getChatRoomInfo().getLastMemberList().removeAll(userIds);
                                storeChatRoom(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (dataListener != null) {
                    dataListener.actionFinish(simpleResponse.isSuccess(), null, response);
                }
            }
        });
    }

    /**
     * Returns success without a request when the cached title already equals the new one, both
     * null included. Example: old "Trip" and new "Trip" give true at once, while old null and new
     * "Trip" go to the server. For a room not in the cache the request is still sent, but nothing
     * local changes.
     */
    public void requestModifyRoomTitle(Context context, final long chatRoomId, final String newTitle,
        final INetworkDataListener<Void> dataListener) {
        final ChatRoomDetailBean chatRoomDetail = chatRooms.get(chatRoomId);
        if (chatRoomDetail != null) {
            String oldTitle = chatRoomDetail.getChatRoomInfo().getTitle();
            if ((oldTitle == null && newTitle == null) || (newTitle != null && newTitle.equals(oldTitle))) {
                if (dataListener != null) {
                    dataListener.actionFinish(true, null, null);
                }
                return;
            }
        }

        NetworkTask.execute(new UpdateChatRoomRequest(context, chatRoomId, newTitle), new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                SimpleResponse simpleResponse = new SimpleResponse(response);
                if (simpleResponse.isSuccess() && chatRoomDetail != null) {
                    chatRoomDetail.getChatRoomInfo().setTitle(newTitle);
                    chatRooms.put(chatRoomDetail.getChatRoomInfo().getChatRoomId(), chatRoomDetail);
                    storeChatRoom(context);
                }
                if (dataListener != null) {
                    dataListener.actionFinish(simpleResponse.isSuccess(), null, response);
                }
            }
        });
    }

    /**
     * pushEnable true clears the room's pushBlocked flag and false sets it. The cached room, if
     * any, changes only after the server accepts.
     */
    public void requestMarkChatRoomPushEnable(Context context, final long chatRoomId, final boolean pushEnable,
        final INetworkDataListener<Void> dataListener) {
        NetworkTask.execute(new BlockChatRoomPushRequest(context, chatRoomId, pushEnable), new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                SimpleResponse simpleResponse = new SimpleResponse(response);
                if (simpleResponse.isSuccess()) {
                    ChatRoomDetailBean chatRoomDetail = ChatManager.this.chatRooms.get(chatRoomId);
                    if (chatRoomDetail != null) {
                        chatRoomDetail.getChatRoomInfo().setPushBlocked(!pushEnable);
                        storeChatRoom(context);
                    }
                    if (dataListener != null) {
                        dataListener.actionFinish(true, null, response);
                    }
                } else {
                    if (dataListener != null) {
                        dataListener.actionFinish(false, null, response);
                    }
                }
            }
        });
    }

    /**
     * On an OK status the set is replaced by the server's list, emptied when that list is null,
     * and saved. The listener receives the field itself rather than a copy.
     */
    public void requestBlockPushUsers(final Context context, final INetworkDataListener<Set<Long>> resultListener) {
        NetworkTask.execute(new GetBlockUsersRequest(context), new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                if (response.isStatusOK()) {
                    GetBlockUsersResponse usersResponse = new GetBlockUsersResponse(response);
                    List<Long> userIds = usersResponse.getUserIds();
                    blockPushUsers.clear();
                    if (userIds != null) {
                        blockPushUsers.addAll(userIds);
                    }
                    storeBlockPushUsers(context);
                    if (resultListener != null) {
                        resultListener.actionFinish(true, blockPushUsers, response);
                    }
                } else {
                    if (resultListener != null) {
                        resultListener.actionFinish(false, null, response);
                    }
                }
            }
        });
    }

    /**
     * After the server accepts, the user is added to or removed from blockPushUsers and the set is
     * saved; isPushEnableForUser reads the result.
     */
    public void requestMarkUserPushEnable(Context context, final long userId, final boolean pushEnable,
        final INetworkDataListener<Void> dataListener) {
        NetworkTask.execute(new BlockUserPushRequest(context, userId, pushEnable), new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                SimpleResponse simpleResponse = new SimpleResponse(response);
                if (simpleResponse.isSuccess()) {
                    if (pushEnable) {
                        blockPushUsers.remove(userId);
                    } else {
                        blockPushUsers.add(userId);
                    }
                    storeBlockPushUsers(context);
                    if (dataListener != null) {
                        dataListener.actionFinish(true, null, response);
                    }
                } else {
                    if (dataListener != null) {
                        dataListener.actionFinish(false, null, response);
                    }
                }
            }
        });
    }

    public boolean isPushEnableForUser(long userId) {
        return !blockPushUsers.contains(userId);
    }

    /**
     * Works like requestBlockPushUsers for blockChatUsers. The response is parsed with
     * GetBlockUsersResponse here as well.
     */
    public void requestBlockChatUsers(final Context context, final INetworkDataListener<Set<Long>> resultListener) {
        NetworkTask.execute(new GetChatBlockUsersRequest(context), new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                if (response.isStatusOK()) {
                    GetBlockUsersResponse usersResponse = new GetBlockUsersResponse(response);
                    List<Long> userIds = usersResponse.getUserIds();
                    blockChatUsers.clear();
                    if (userIds != null) {
                        blockChatUsers.addAll(userIds);
                    }
                    storeBlockChatUsers(context);
                    if (resultListener != null) {
                        resultListener.actionFinish(true, blockChatUsers, response);
                    }
                } else {
                    if (resultListener != null) {
                        resultListener.actionFinish(false, null, response);
                    }
                }
            }
        });
    }

    /**
     * The request carries the block flag, which is the inverse of chatEnable. Example: chatEnable
     * false sends true and, on success, adds the user to blockChatUsers.
     */
    public void requestMarkUserChatEnable(Context context, final long userId, final boolean chatEnable,
        final INetworkDataListener<Void> dataListener) {
        NetworkTask.execute(new BlockUserChatRequest(context, userId, !chatEnable), new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                SimpleResponse simpleResponse = new SimpleResponse(response);
                if (simpleResponse.isSuccess()) {
                    if (chatEnable) {
                        blockChatUsers.remove(userId);
                    } else {
                        blockChatUsers.add(userId);
                    }
                    storeBlockChatUsers(context);
                }
                if (dataListener != null) {
                    dataListener.actionFinish(simpleResponse.isSuccess(), null, response);
                }
            }
        });
    }

    public boolean isChatEnableForUser(long userId) {
        return !blockChatUsers.contains(userId);
    }

    /**
     * False when the room is not cached or has no member list. No request is made.
     */
    public boolean isChatRoomExistLocalAndContainUser(long chatRoomId, long userId) {
        boolean result = false;
        ChatRoomDetailBean chatRoomDetail = chatRooms.get(chatRoomId);
        if (chatRoomDetail != null) {
            List<Long> memberList = chatRoomDetail.getMemberList();
            if (memberList != null) {
                result = memberList.contains(userId);
            }
        }
        return result;
    }

    /**
     * Reads only the cache and returns null for an unknown room; requestFetchChatRoom loads a
     * missing room.
     */
    public ChatRoomDetailBean getCachedChatRoom(long chatRoomId) {
        return chatRooms.get(chatRoomId);
    }

    public void requestModifyRoomLocalTitle(long chatRoomId, String newTitle) throws Exception {
        throw new Exception("unsupport");
    }

    /**
     * Always goes to the server, unlike requestFetchChatRoom, which uses the cache first.
     */
    public void requestReloadChatRoom(Context context, long chatRoomId,
        INetworkDataListener<ChatRoomDetailBean> dataListener) {
        requestChatRoomDetail(context, chatRoomId, dataListener);
    }

    /**
     * Returns the cached room, fetching it first when absent. The runnable reads the cache again
     * after the fetch, because a fetch that finds the current user outside the room removes it; in
     * that case the listener gets false with a null response.
     */
    public void requestFetchChatRoom(final Context context, final long chatRoomId,
        final INetworkDataListener<ChatRoomDetailBean> dataListener) {
        ChatRoomDetailBean chatRoomDetail = chatRooms.get(chatRoomId);
        final Runnable chatRoomMessageCheckRunnable = new Runnable() {

            @Override
            public void run() {
                ChatRoomDetailBean chatRoomDetail = chatRooms.get(chatRoomId);
                if (chatRoomDetail == null) {
                    if (dataListener != null) {
                        dataListener.actionFinish(false, null, null);
                    }
                    return;
                }
                if (chatRoomDetail.getChatRoomInfo().getLastMessage() == null) {
                }

                if (dataListener != null) {
                    dataListener.actionFinish(true, chatRoomDetail, null);
                }
            }
        };

        if (chatRoomDetail == null) {
            requestChatRoomDetail(context, chatRoomId, new INetworkDataListener<ChatRoomDetailBean>() {

                @Override
                public void actionFinish(boolean success, ChatRoomDetailBean data, HttpResponse response) {
                    if (success) {
                        chatRoomMessageCheckRunnable.run();
                    } else {
                        if (dataListener != null) {
                            dataListener.actionFinish(false, null, response);
                        }
                    }
                }
            });
        } else {
            chatRoomMessageCheckRunnable.run();
        }
    }

    /**
     * After the server accepts, the room and its last message id are removed from the caches and
     * saved. Snapshots and stored messages are not touched here.
     */
    public void requestHideChatRoom(Context context, final long chatRoomId, final INetworkDataListener<Void> dataListener) {
        NetworkTask.execute(new HideChatRoomRequest(context, chatRoomId), new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                SimpleResponse simpleResponse = new SimpleResponse(response);
                if (simpleResponse.isSuccess()) {
                    ChatManager.this.chatRooms.remove(chatRoomId);
                    ChatManager.this.chatRoomsLastMessageId.remove(chatRoomId);
                    storeChatRoom(context);
                    storeChatRoomLastMessageIds(context);
                }

                if (dataListener != null) {
                    dataListener.actionFinish(simpleResponse.isSuccess(), null, response);
                }
            }
        });
    }

    /**
     * Every outgoing message starts here. The sender is the current user, the name is 5, the
     * attachment type is custom, so isChatMessageLocalSupport checks the content, and the status
     * is sending. The create time is now minus messageChannel.getMessageDelayTime(); example: with
     * a delay of 2,000 ms, a message created at 10,000 gets 8,000.
     */
    private ChatMessage createCommonChatMessageToSend(ChatMessageContent content) {
        MessageBean messageBean = new MessageBean();
        messageBean.setSender(String.valueOf(ContextManager.getInstance().getCurrentUserId()));
        messageBean.setCreateTime(System.currentTimeMillis() - messageChannel.getMessageDelayTime());
        messageBean.setName(5L);
        messageBean.setAttachmentType("custom");
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessage(messageBean);
        chatMessage.setStatus(ChatMessage.MSG_STATUS_SENDING);
        chatMessage.setContent(content);
        return chatMessage;
    }

    /**
     * Fits the thumbnail width into 40 to 150 dip and scales the height by the same ratio.
     * Example: 300×200 gives 150×100, and 20×30 gives 40×60. When either side is 0, the original
     * array itself is returned.
     */
    private int[] getImageThumbnailSizeDip(Context context, int origSize[]) {
        int newSize[] = origSize;
        if (origSize[0] != 0 && origSize[1] != 0) { // 宽度
            int minWidth = 40;
            int maxWidth = 150;
            int width = origSize[0] < minWidth ? minWidth : origSize[0];
            width = width > maxWidth ? maxWidth : width;
            float ratio = (float) width / origSize[0];
            newSize = new int[] { width, (int) (ratio * origSize[1]) };
        }
        return newSize;
    }

    /**
     * One-to-one messages set a receiver list holding the single id as a string; room messages set
     * chatRoomId instead.
     */
    public ChatMessage sendChat1v1TextMessage(Context context, long receiverId, String message) {
        ChatMessageContent content = new ChatMessageContent();
        content.setContent(message);
        content.setType("text");
        ChatMessage chatMessage = createCommonChatMessageToSend(content);
        chatMessage.getMessage().setReceivers(Arrays.asList(String.valueOf(receiverId)));
        return sendChatMessage(context, chatMessage, null);
    }

    /**
     * FaceManager computes the face size, and it is written into the face info before serialising,
     * so the JSON content carries the W16/H16 values. The face source doubles as the alt text.
     */
    public ChatMessage sendChat1v1FaceMessage(Context context, long receiverId, FaceHtmlInfo faceInfo) {
        Size size = FaceManager.calculateFaceSizeForIos(context, faceInfo);
        faceInfo.setW16(size.getWidth());
        faceInfo.setH16(size.getHeight());
        ChatMessageContent content = new ChatMessageContent();
        content.setContent(JsonUtil.toJsonString(faceInfo));
        content.setType("face_html");
        content.setAlt(faceInfo.getSrc());
        ChatMessage chatMessage = createCommonChatMessageToSend(content);
        chatMessage.getMessage().setReceivers(Arrays.asList(String.valueOf(receiverId)));
        return sendChatMessage(context, chatMessage, null);
    }

    public ChatMessage sendChat1v1ImageMessage(Context context, long receiverId, String imageName) {
        return sendChatImageMessage(context, imageName, null, receiverId);
    }

    public ChatMessage sendChat1v1VoiceMessage(Context context, long receiverId, String voicePath, long duration) {
        return sendChatVoiceMessage(context, voicePath, duration, null, receiverId);
    }

    /**
     * The content is the demand as JSON. preSendChatMessage later reads its addresses and cost
     * back out for the push payload.
     */
    public ChatMessage sendChatCarpoolDemandMessage(Context context, long receiverId, CarpoolDemandBean demandInfo) {
        ChatMessageContent content = new ChatMessageContent();
        content.setContent(JsonUtil.toJsonString(demandInfo));
        content.setType("cp_demand");
        content.setAlt(context.getString(R.string.chat_alt_carpool_demand)); // Create demand
        ChatMessage chatMessage = createCommonChatMessageToSend(content);
        chatMessage.getMessage().setReceivers(Arrays.asList(String.valueOf(receiverId)));
        return sendChatMessage(context, chatMessage, null);
    }

    public ChatMessage sendChatCarpoolDemandConfirmMessage(Context context, long receiverId,
        CarpoolDemandConfirmInfo demandConfirmInfo) {
        ChatMessageContent content = new ChatMessageContent();
        content.setContent(JsonUtil.toJsonString(demandConfirmInfo));
        content.setType("cp_demand_confirm");
        content.setAlt(context.getString(R.string.chat_alt_carpool_demand));// confirm
        ChatMessage chatMessage = createCommonChatMessageToSend(content);
        chatMessage.getMessage().setReceivers(Arrays.asList(String.valueOf(receiverId)));
        return sendChatMessage(context, chatMessage, null);
    }

    /**
     * Formats the current user's mobile number into carpool_offer_share_phone_num and uses the
     * result as both content and alt, with an empty type.
     */
    public ChatMessage sendChatCarpoolSharePhoneNumMessage(Context context, long receiverId) {
        ChatMessageContent content = new ChatMessageContent();
        String messageContent = DataUtil.getStringWithFormat(
            context.getString(R.string.carpool_offer_share_phone_num),
            ContextManager.getInstance().getCurrentUser().getMobile()); // Share phone
        content.setAlt(messageContent);
        content.setContent(messageContent);
        content.setType("");
        ChatMessage chatMessage = createCommonChatMessageToSend(content);
        chatMessage.getMessage().setReceivers(Arrays.asList(String.valueOf(receiverId)));
        return sendChatMessage(context, chatMessage, null);
    }

    public ChatMessage sendChatCarpoolOrderCancelMessage(Context context, long receiverId,
        CarpoolDemandConfirmInfo demandConfirmInfo) {
        ChatMessageContent content = new ChatMessageContent();
        content.setContent(JsonUtil.toJsonString(demandConfirmInfo));
        content.setType("cp_cancel");
        content.setAlt(context.getString(R.string.chat_alt_carpool_cancel));// cancel
        ChatMessage chatMessage = createCommonChatMessageToSend(content);
        chatMessage.getMessage().setReceivers(Arrays.asList(String.valueOf(receiverId)));
        return sendChatMessage(context, chatMessage, null);
    }

    public ChatMessage sendChangeCarpoolChangeCostMessage(Context context, long receiverId, CarpoolDemandBean demandInfo) {
        ChatMessageContent content = new ChatMessageContent();
        content.setContent(JsonUtil.toJsonString(demandInfo));
        content.setType("cp_cost");
        content.setAlt(context.getString(R.string.chat_alt_carpool_cost)); // price
        ChatMessage chatMessage = createCommonChatMessageToSend(content);
        chatMessage.getMessage().setReceivers(Arrays.asList(String.valueOf(receiverId)));
        return sendChatMessage(context, chatMessage, null);
    }

    /**
     * Room messages carry chatRoomId and no receiver list, and go through the same sendChatMessage
     * path as one-to-one messages.
     */
    public ChatMessage sendChatRoomTextMessage(Context context, long chatRoomId, String message) {
        ChatMessageContent content = new ChatMessageContent();
        content.setType("text");
        content.setContent(message);
        ChatMessage chatMessage = createCommonChatMessageToSend(content);
        chatMessage.getMessage().setChatRoomId(chatRoomId);
        return sendChatMessage(context, chatMessage, null);
    }

    /**
     * Uses an empty type and needImPush false; storage and posting are the same as for other
     * messages.
     */
    public ChatMessage sendChatRoomTextMessageWithoutPush(Context context, long chatRoomId, String message) {
        ChatMessageContent content = new ChatMessageContent();
        content.setType("");
        content.setContent(message);
        ChatMessage chatMessage = createCommonChatMessageToSend(content);
        chatMessage.getMessage().setChatRoomId(chatRoomId);
        chatMessage.getMessage().setNeedImPush(false);
        return sendChatMessage(context, chatMessage, null);
    }

    public ChatMessage sendChatRoomFaceMessage(Context context, long chatRoomId, FaceHtmlInfo faceInfo) {
        Size size = FaceManager.calculateFaceSizeForIos(context, faceInfo);
        faceInfo.setW16(size.getWidth());
        faceInfo.setH16(size.getHeight());
        ChatMessageContent content = new ChatMessageContent();
        content.setContent(JsonUtil.toJsonString(faceInfo));
        content.setType("face_html");
        ChatMessage chatMessage = createCommonChatMessageToSend(content);
        chatMessage.getMessage().setChatRoomId(chatRoomId);
        return sendChatMessage(context, chatMessage, null);
    }

    public ChatMessage sendChatRoomImageMessage(Context context, long chatRoomId, String imageName) {
        return sendChatImageMessage(context, imageName, chatRoomId, null);
    }

    public ChatMessage sendChatRoomVoiceMessage(Context context, long chatRoomId, String voicePath, long duration) {
        return sendChatVoiceMessage(context, voicePath, duration, chatRoomId, null);
    }

    private ChatMessage sendChatVoiceMessage(Context context, String path, long voiceDuration, Long chatRoomId,
        Long uuid) {
        // 语音唯一标识
        String voiceName = UUID.randomUUID() + ".amr";
        // 发送语音信息
        AudioInfo audioInfo = new AudioInfo();
        // 设置ID
        audioInfo.setAudioId(voiceName);
        // 设置时长（秒）
        audioInfo.setDuration(voiceDuration / 1000);
        // 编码设置
        Map<String, String> settings = new HashMap<String, String>();
        // Tells receivers the encoding of the uploaded bytes. Incoming voice is only accepted when
        // its audio id ends in .amr.
        settings.put("encode", "AMR_NB");
        audioInfo.setSettings(settings);
        // 设置内容
        ChatMessageContent content = new ChatMessageContent();
        content.setContent(JsonUtil.toJsonString(audioInfo));
        content.setType("voice");
        content.setAlt(context.getString(R.string.chat_alt_voice));
        ChatMessage chatMessage = createCommonChatMessageToSend(content);
        // 群Id
        if (chatRoomId != null) {
            chatMessage.getMessage().setChatRoomId(chatRoomId);
        }
        // 用户ID
        if (uuid != null) {
            chatMessage.getMessage().setReceivers(Arrays.asList(String.valueOf(uuid)));
        }
        // 读取录音文件并缓存到本地
        byte[] data = FileUtil.load(new File(path));
        String localVoiceName = getFixedAudioId(voiceName);
        LocalMediaFileUtil.store(context, localVoiceName, data);
        cacheVoiceIds.add(localVoiceName);
        storeCachedVoiceId(context);

        // The message is snapshotted and stored in the sending state before the upload, so the
        // conversation shows it at once. sendChatMessage stores it again after a successful
        // upload.
        ChatHistorySnapshotManager.getInstance().produceChatHistorySnapshot(chatMessage);
        ChatHistorySnapshotManager.getInstance().store(context);
        ChatStorageManager.getInstance().storeChatMessage(chatMessage);
        // On upload failure the message is set to failed and listeners are told, and it is never
        // posted. On success it enters the normal send path.
        NetworkTask.execute(new UploadVoiceRequest(context, voiceName, data), new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // 请求信息
                SimpleResponse simpeResponse = new SimpleResponse(response);
                if (simpeResponse.isSuccess()) {
                    sendChatMessage(context, chatMessage, null);
                } else {
                    chatMessage.setStatus(ChatMessage.MSG_STATUS_SEND_FAIL);
                    notifyChatMessageSendFail(chatMessage);
                }
            }
        });
        // Returned at once, still sending. Later status changes happen on this same object.
        return chatMessage;
    }

    /**
     * Image messages refer to the local file by its name. Pixel sizes are converted to dip, and
     * the thumbnail size follows getImageThumbnailSizeDip.
     */
    private ChatMessage sendChatImageMessage(Context context, String imageName, Long chatRoomId, Long uuid) {
        // 本地文件路径
        String path = LocalMediaFileUtil.getMediaFilePath(context, imageName);

        // 获取图片尺寸
        int origSizePix[] = FileUtil.getBitmapFileSize(path);

        // 转换为dip
        int[] origSizeDip = { ViewUtil.pxToDip(context, origSizePix[0]),
            ViewUtil.pxToDip(context, origSizePix[1]) };
        int[] smallSizeDip = getImageThumbnailSizeDip(context, origSizeDip);

        // 设置资源
        AssetInfo assetInfo = new AssetInfo();
        // 资源ID
        assetInfo.setAssetId(imageName);
        // 资源类型
        assetInfo.setType("ALAssetTypePhoto");
        // 方向
        assetInfo.setOrientation(AssetInfo.Orientation.Up.intValue());
        // Both sizes are written as strings through Size.sizeToString, the thumbnail first and
        // then the full size.
        assetInfo.setSmallSize(Size.sizeToString(smallSizeDip[0], smallSizeDip[1]));
        assetInfo.setSize(Size.sizeToString(origSizeDip[0], origSizeDip[1]));

        ChatMessageContent content = new ChatMessageContent();
        content.setContent(JsonUtil.toJsonString(assetInfo));
        content.setType("image");
        content.setAlt(context.getString(R.string.chat_alt_image));
        ChatMessage chatMessage = createCommonChatMessageToSend(content);

        // 群ID
        if (chatRoomId != null) {
            chatMessage.getMessage().setChatRoomId(chatRoomId);
        }
        if (uuid != null) {
            chatMessage.getMessage().setReceivers(Arrays.asList(String.valueOf(uuid)));
        }
        // The name is kept in cachePhotoIds and saved before the upload starts, so
        // getKeptLocalResources lists the file while the send is pending.
        cachePhotoIds.add(imageName);
        storeCachedPhotoId(context);

        ChatHistorySnapshotManager.getInstance().produceChatHistorySnapshot(chatMessage);
        ChatHistorySnapshotManager.getInstance().store(context);
        ChatStorageManager.getInstance().storeChatMessage(chatMessage);
        NetworkTask.execute(
            new UploadPhotoRequest(context, imageName, LocalMediaFileUtil.loadBytes(context, imageName)),
            new IActionListener() {

                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    SimpleResponse simpeResponse = new SimpleResponse(response);
                    if (simpeResponse.isSuccess()) {
                        sendChatMessage(context, chatMessage, null);
                    } else {
                        chatMessage.setStatus(ChatMessage.MSG_STATUS_SEND_FAIL);
                        notifyChatMessageSendFail(chatMessage);
                    }
                }
            });
        return chatMessage;
    }

    /**
     * Marks the message as sending and deletes its stored copy; that deletion also rebuilds the
     * snapshot and, for images, drops the name from cachePhotoIds. Types 1 and 5, whose content
     * parses as AudioInfo and AssetInfo, re-upload the local file under its id before
     * sendChatMessage, and a parse or load exception sets the fail status. Other types send a copy
     * made by DataUtil.copyBean, and that copy is what is returned.
     */
    public ChatMessage resendChatMessage(final Context context, ChatMessage chatMessage) {
        chatMessage.setStatus(ChatMessage.MSG_STATUS_SENDING);
        deleteChatMessage(context, chatMessage, null);

        int messageType = ChatMessage.getContentType(chatMessage);
        if (messageType == 1) {
            try {
                final AudioInfo audioInfo = ChatMessage.contentOfAudioInfo(chatMessage);
                final ChatMessage messageToResend = chatMessage;
                NetworkTask.execute(new UploadVoiceRequest(context, audioInfo.getAudioId(),
                    LocalMediaFileUtil.loadBytes(context, audioInfo.getAudioId())), new IActionListener() {

                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response) {
                        // 请求响应
                        SimpleResponse simpeResponse = new SimpleResponse(response);
                        if (simpeResponse.isSuccess()) {
                            sendChatMessage(context, messageToResend, null);
                        } else {
                            messageToResend.setStatus(ChatMessage.MSG_STATUS_SEND_FAIL);
                            notifyChatMessageSendFail(messageToResend);
                        }
                    }
                });
                // Set again after the upload is queued. The upload callback later either fails the
                // message or hands it to sendChatMessage.
                chatMessage.setStatus(ChatMessage.MSG_STATUS_SENDING);
            } catch (Exception e) {
                e.printStackTrace();
                chatMessage.setStatus(ChatMessage.MSG_STATUS_SEND_FAIL);
            }
        } else if (messageType == 5) {
            try {
                final AssetInfo assetInfo = ChatMessage.contentOfAssetInfo(chatMessage);
                final ChatMessage messageToResend = chatMessage;
                NetworkTask.execute(new UploadPhotoRequest(context, assetInfo.getAssetId(), LocalMediaFileUtil
                    .loadBytes(context, assetInfo.getAssetId())), new IActionListener() {

                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response) {
                        SimpleResponse simpeResponse = new SimpleResponse(response);
                        if (simpeResponse.isSuccess()) {
                            sendChatMessage(context, messageToResend, null);
                        } else {
                            messageToResend.setStatus(ChatMessage.MSG_STATUS_SEND_FAIL);
                            notifyChatMessageSendFail(messageToResend);
                        }
                    }
                });
                chatMessage.setStatus(ChatMessage.MSG_STATUS_SENDING);
            } catch (Exception e) {
                e.printStackTrace();
                chatMessage.setStatus(ChatMessage.MSG_STATUS_SEND_FAIL);
            }

        } else {
            chatMessage = sendChatMessage(context, DataUtil.copyBean(chatMessage, ChatMessage.class), null);
        }
        return chatMessage;
    }

    /**
     * Fetches the user at receiver index 0 and builds the push payload: "s" and "r" hold the
     * sender's and that user's nicknames. Types 0 and 7 add content or alt under "text"; 8, 12 and
     * 13 read a CarpoolDemandBean, and 9 and 11 a CarpoolDemandConfirmInfo, for from, to, cost and
     * order id. A failed user fetch fails the message without posting it.
     */
    private void preSendChatMessage(final Context context, final ChatMessage chatMessage, final Runnable successCallback) {
        UserManager.getInstance().fetchUser(context, ChatMessage.getReceiverLongValue(chatMessage, 0), false,
            new INetworkDataListener<UserInfoBean>() {

                @Override
                public void actionFinish(boolean success, UserInfoBean data, HttpResponse response) {
                    if (success) {
                        Map<String, Object> payload = new HashMap<String, Object>();
                        payload.put("s", ContextManager.getInstance().getCurrentUser().getNickName());
                        payload.put("r", data.getNickName());
                        int messageType = ChatMessage.getContentType(chatMessage);
                        if (messageType == 0) {
                            payload.put("text", chatMessage.getContent().getContent());
                        } else if (messageType == 7) {
                            payload.put("text", chatMessage.getContent().getAlt());
                        } else if (messageType == 8 || messageType == 13 || messageType == 12) {
                            CarpoolDemandBean carpoolDemandInfo = ChatMessage.contentOfCarpoolDemandInfo(chatMessage);
                            payload.put("from", carpoolDemandInfo.getFromAddress().getAddress());
                            payload.put("to", carpoolDemandInfo.getToAddress().getAddress());
                            payload.put("cost", carpoolDemandInfo.getCost());
                        } else if (messageType == 9 || messageType == 11) {
                            CarpoolDemandConfirmInfo carpoolDemandConfirmInfo = ChatMessage
                                .contentOfCarpoolDemandConfirmInfo(chatMessage);
                            payload.put("from", carpoolDemandConfirmInfo.getDemandInfo().getFromAddress()
                                .getAddress());
                            payload.put("to", carpoolDemandConfirmInfo.getDemandInfo().getToAddress().getAddress());
                            payload.put("cost", carpoolDemandConfirmInfo.getDemandInfo().getCost());
                            payload.put("orderId", carpoolDemandConfirmInfo.getOrderId());
                        }
                        chatMessage.getMessage().setPushPayload(payload);
                        chatMessage.getMessage().setPushType(chatMessage.getContent().getType());
                        successCallback.run();
                    } else {
                        chatMessage.setStatus(ChatMessage.MSG_STATUS_SEND_FAIL);
                        notifyChatMessageSendFail(chatMessage);
                    }
                }
            });
    }

    /**
     * The send path used by every send and resend. It marks the message sending, notifies
     * listeners, stores it, then goes through preSendChatMessage and posts it. The final status is
     * written to the snapshot and to storage before listeners are told. On success the voice or
     * image id leaves its cache set, so getKeptLocalResources no longer reports it.
     */
    private ChatMessage sendChatMessage(final Context context, final ChatMessage chatMessage,
        final INetworkDataListener<Void> dataListener) {
        chatMessage.setStatus(ChatMessage.MSG_STATUS_SENDING);
        notifyChatMessageSendPrepare(chatMessage);

        ChatHistorySnapshotManager.getInstance().produceChatHistorySnapshot(chatMessage);
        ChatHistorySnapshotManager.getInstance().store(context);
        ChatStorageManager.getInstance().storeChatMessage(chatMessage);
        preSendChatMessage(context, chatMessage, new Runnable() {

            @Override
            public void run() {
                NetworkTask.execute(new SendChatMessageRequest(context, chatMessage), new IActionListener() {

                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response) {
                        SimpleResponse simpleResponse = new SimpleResponse(response);
                        chatMessage.setStatus(simpleResponse.isSuccess() ? ChatMessage.MSG_STATUS_SEND_DONE : ChatMessage.MSG_STATUS_SEND_FAIL);
                        ChatHistorySnapshotManager.getInstance().produceChatHistorySnapshot(chatMessage);
                        ChatHistorySnapshotManager.getInstance().store(context);
                        ChatStorageManager.getInstance().storeChatMessage(chatMessage);
                        if (simpleResponse.isSuccess()) {
                            int messageType = ChatMessage.getContentType(chatMessage);
                            if (messageType == 1) {
                                AudioInfo audioInfo = ChatMessage.contentOfAudioInfo(chatMessage);
                                // Voice ids were cached in their fixed form, so the same
                                // conversion is applied before removal.
                                cacheVoiceIds.remove(getFixedAudioId(audioInfo.getAudioId()));
                                storeCachedVoiceId(context);
                            } else if (messageType == 5) {
                                AssetInfo assetInfo = ChatMessage.contentOfAssetInfo(chatMessage);
                                cachePhotoIds.remove(assetInfo.getAssetId());
                                storeCachedPhotoId(context);
                            }
                        }

                        if (simpleResponse.isSuccess()) {
                            notifyChatMessageSendSuccess(chatMessage);
                        } else {
                            notifyChatMessageSendFail(chatMessage);
                        }
                        if (dataListener != null) {
                            dataListener.actionFinish(simpleResponse.isSuccess(), null, response);
                        }
                    }
                });
            }
        });
        // The same object that was passed in, still sending when returned.
        return chatMessage;
    }

    public void setLastMessageForRoom(ChatMessage message, ChatRoomDetailBean chatRoom) throws Exception {
        throw new Exception("unsupport");
    }

    public void setLastMessageForUser(ChatMessage message, ChatRoomDetailBean chatRoom) throws Exception {
        throw new Exception("unsupport");
    }

    /**
     * Builds a room message from the current user with the given receiver and text and feeds it
     * only to the snapshot manager. Nothing is stored in ChatStorageManager or sent, and no status
     * is set.
     */
    public void sendFakeMessage(Context context, long chatRoomId, long receiverId, String message) {
        MessageBean messageBean = new MessageBean();
        messageBean.setReceivers(Arrays.asList(String.valueOf(receiverId)));
        messageBean.setSender(String.valueOf(ContextManager.getInstance().getCurrentUserId()));
        messageBean.setCreateTime(System.currentTimeMillis());
        messageBean.setName(5L);
        messageBean.setContent(message);
        messageBean.setChatRoomId(chatRoomId);
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessage(messageBean);

        ChatHistorySnapshotManager.getInstance().produceChatHistorySnapshot(chatMessage);
        ChatHistorySnapshotManager.getInstance().store(context);
    }

    /**
     * Forwards the query to ChatStorageManager and relays the result. Without a listener no search
     * is made at all.
     */
    public void searchChat1V1MessageHistory(long uid, int status, int maxCount, long beforeTime,
        final IChatMessageActionResult<List<ChatMessage>> resultListener) {
        if (resultListener != null) {
            ChatStorageManager.getInstance().searchChat1v1HistoryMessage(uid, status, maxCount, beforeTime,
                new ChatStorageManager.IChatStorageActionResult<List<ChatMessage>>() {

                    @Override
                    public void actionFinish(boolean success, List<ChatMessage> result) {
                        resultListener.actionFinish(success, result);
                    }
                });
        }
    }

    public void searchChatRoomMessageHistory(long chatRoomId, int status, int maxCount, long beforeTime,
        final IChatMessageActionResult<List<ChatMessage>> resultListener) {
        if (resultListener != null) {
            ChatStorageManager.getInstance().searchChatRoomHistoryMessage(chatRoomId, status, maxCount, beforeTime,
                new ChatStorageManager.IChatStorageActionResult<List<ChatMessage>>() {

                    @Override
                    public void actionFinish(boolean success, List<ChatMessage> result) {
                        resultListener.actionFinish(success, result);
                    }
                });
        }
    }

    public void queryTotalUnreadMessageCount(IChatMessageActionResult<Integer> resutListener) throws Exception {
        throw new Exception("unsupport");
    }

    /**
     * resultListener must not be null, because it is called without a check.
     */
    public void queryUnReadChat1v1MessageCount(List<Long> uids, final IChatMessageActionResult<Map<Long, Integer>> resultListener) {
        ChatStorageManager.getInstance().queryChat1v1UnReadMessageCount(uids,
            new ChatStorageManager.IChatStorageActionResult<Map<Long, Integer>>() {

                @Override
                public void actionFinish(boolean status, Map<Long, Integer> result) {
                    resultListener.actionFinish(status, result);
                }
            });
    }

    public void queryUnReadChatRoomMessageCount(List<Long> chatRoomIds,
        final IChatMessageActionResult<Map<Long, Integer>> resultListener) {
        ChatStorageManager.getInstance().queryChatRoomUnReadMessageCount(chatRoomIds,
            new ChatStorageManager.IChatStorageActionResult<Map<Long, Integer>>() {

                @Override
                public void actionFinish(boolean status, Map<Long, Integer> result) {
                    resultListener.actionFinish(status, result);
                }
            });
    }

    /**
     * A null listener is allowed, since the result is then discarded. queryHasNewMessage() calls
     * this with both exclusion lists null.
     */
    public void queryHasNewMessage(List<Long> excludeUids, List<Long> excludeChatRoomIds,
        final IChatMessageActionResult<Boolean> resultListener) {
        ChatStorageManager.getInstance().queryHasUnreadMessage(excludeUids, excludeChatRoomIds,
            new ChatStorageManager.IChatStorageActionResult<Boolean>() {

                @Override
                public void actionFinish(boolean success, Boolean hasUnread) {
                    if (resultListener != null) {
                        resultListener.actionFinish(success, hasUnread);
                    }
                }
            });
    }

    /**
     * Storage is cleared asynchronously through the callback. Snapshot deletion, saving and the
     * chat-update notification happen at once, without waiting for storage.
     */
    public void clearChat1v1HistoryMessage(Context context, List<Long> uids,
        final IChatMessageActionResult<Void> resultListener) {
        ChatStorageManager.getInstance().clearChat1v1HistoryMessage(uids,
            new ChatStorageManager.IChatStorageActionResult<Void>() {

                @Override
                public void actionFinish(boolean success, Void result) {
                    if (resultListener != null) {
                        resultListener.actionFinish(success, result);
                    }
                }
            });

        ChatHistorySnapshotManager.getInstance().deleteChat1v1HistorySnapshot(uids);
        ChatHistorySnapshotManager.getInstance().store(context);
        NotificationCenter.getInstance()
            .postNotification("NOTIFICATION_CHAT_MESSAGE_UPDATE", null);
    }

    /**
     * Same order as the one-to-one version: storage clears in the background while the snapshots
     * are removed, saved and announced at once.
     */
    public void clearChatRoomHistoryMessage(Context context, List<Long> chatRoomIds,
        final IChatMessageActionResult<Void> resultListener) {
        ChatStorageManager.getInstance().clearChatRoomHistoryMessage(chatRoomIds,
            new ChatStorageManager.IChatStorageActionResult<Void>() {

                @Override
                public void actionFinish(boolean success, Void result) {
                    if (resultListener != null) {
                        resultListener.actionFinish(success, result);
                    }
                }
            });
        ChatHistorySnapshotManager.getInstance().deleteChatRoomHistorySnapshot(chatRoomIds);
        ChatHistorySnapshotManager.getInstance().store(context);
        NotificationCenter.getInstance()
            .postNotification("NOTIFICATION_CHAT_MESSAGE_UPDATE", null);
    }

    /**
     * Once storage confirms the deletion, the conversation's snapshot is rebuilt from the newest
     * remaining message, fetched as at most one message with status argument 31 and time argument
     * 0. The snapshot is deleted when no message comes back. The listener is called right after
     * that search starts, not after the snapshot changes.
     */
    public void deleteChatMessage(final Context context, final ChatMessage message,
        final IChatMessageActionResult<Void> resultListener) {
        ChatStorageManager.getInstance().deleteChatMessage(message,
            new ChatStorageManager.IChatStorageActionResult<Void>() {

                @Override
                public void actionFinish(boolean success, Void result) {
                    if (success) {
                        int messageType = ChatMessage.getContentType(message);
                        if (messageType == 5) {
                            AssetInfo assetInfo = ChatMessage.contentOfAssetInfo(message);
                            cachePhotoIds.remove(assetInfo.getAssetId());
                            storeCachedPhotoId(context);
                        }

                        // 用剩余的最新一条消息刷新会话快照，没有消息时删除快照
                        if (ChatMessage.isChatRoomMessage(message)) {
                            final long chatRoomId = message.getMessage().getChatRoomId();
                            searchChatRoomMessageHistory(chatRoomId, 31, 1, 0L,
                                new IChatMessageActionResult<List<ChatMessage>>() {

                                    @Override
                                    public void actionFinish(boolean success, List<ChatMessage> result) {
                                        if (result != null && result.size() == 1) {
                                            ChatHistorySnapshotManager.getInstance().produceChatHistorySnapshot(
                                                result.get(0));
                                        } else {
                                            ChatHistorySnapshotManager.getInstance().deleteChatRoomHistorySnapshot(
                                                Arrays.asList(chatRoomId));
                                        }
                                        ChatHistorySnapshotManager.getInstance().store(context);
                                    }
                                });
                        } else {
                            final long uid = ChatMessage.praseUUid(message);
                            searchChat1V1MessageHistory(uid, 31, 1, 0L,
                                new IChatMessageActionResult<List<ChatMessage>>() {

                                    @Override
                                    public void actionFinish(boolean success, List<ChatMessage> result) {
                                        if (result != null && result.size() == 1) {
                                            ChatHistorySnapshotManager.getInstance().produceChatHistorySnapshot(
                                                result.get(0));
                                        } else {
                                            ChatHistorySnapshotManager.getInstance().deleteChat1v1HistorySnapshot(
                                                Arrays.asList(uid));
                                        }
                                        ChatHistorySnapshotManager.getInstance().store(context);
                                    }
                                });
                        }
                    }
                    if (resultListener != null) {
                        resultListener.actionFinish(success, result);
                    }
                }
            });
    }

    /**
     * Fetches the room's messages after lastMessageId, with Integer.MAX_VALUE as the count, and
     * feeds them through onMessageReceivedNew, which also advances chatRoomsLastMessageId. The
     * listener's status only says whether a message list was parsed.
     */
    public void requestReloadChatRoomMessage(final Context context, final long chatRoomId, long lastMessageId,
        final IChatMessageActionResult<Void> resultListener, final boolean setMessageRead) {
        // 获取最新的消息
        NetworkTask.execute(new GetChatHistoryRequest(context, chatRoomId, lastMessageId, Integer.MAX_VALUE),
            new IActionListener() {

                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    // 响应
                    GetChatHistoryResponse getChatHistoryResponse = new GetChatHistoryResponse(response);
                    // 消息
                    MessageListBean messageListBean = getChatHistoryResponse.getMessageList();
                    // 消息集合
                    List<MessageBean> messages = messageListBean == null ? null : messageListBean.getMessageList();
                    // 消息传递
                    if (messages != null && messages.size() > 0) {
                        onMessageReceivedNew(messages, setMessageRead);
                    }

                    if (resultListener != null) {
                        resultListener.actionFinish(messageListBean != null, null);
                    }
                }
            });
    }

    public void requestReloadAllChatRoomMessage(final Context context, final boolean setMessageRead) {
        // 移除当前用户已不在其中的群聊
        try {
            // Rooms whose member list no longer includes the current user are removed through the
            // iterator, which avoids a ConcurrentModificationException. Their last ids go too, and
            // both maps are saved only if something changed.
            boolean isChange = false;
            for (Iterator<Map.Entry<Long, ChatRoomDetailBean>> iterator = chatRooms.entrySet().iterator(); iterator
                .hasNext();) {
                Map.Entry<Long, ChatRoomDetailBean> entry = iterator.next();
                ChatRoomDetailBean chatRoomDetailBean = entry.getValue();
                if (chatRoomDetailBean != null) {
                    if (!chatRoomDetailBean.getMemberList().contains(ContextManager.getInstance().getCurrentUserId())) {
                        Long chatRoomId = entry.getKey();
                        iterator.remove();
                        chatRoomsLastMessageId.remove(chatRoomId);
                        isChange = true;
                    }
                }
            }
            if (isChange) {
                storeChatRoom(context);
                storeChatRoomLastMessageIds(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each remaining room fetches from its saved last id, or from 0 when none is recorded. The
        // requests run independently, one per room.
        for (ChatRoomDetailBean chatRoomDetailBean : chatRooms.values()) {
            long chatRoomId = chatRoomDetailBean.getChatRoomInfo().getChatRoomId();
            Long lastChatMessageId = chatRoomsLastMessageId.get(chatRoomId);
            requestReloadChatRoomMessage(context, chatRoomId, lastChatMessageId == null ? 0 : lastChatMessageId, null,
                setMessageRead);
        }
    }

    /**
     * Posts a chat-update notification only when storage reports success, which makes update()
     * rerun the unread query.
     */
    public void setChat1v1MessageRead(final Context context, List<Long> uids,
        final IChatMessageActionResult<Void> actionResult) {
        ChatStorageManager.getInstance().setChat1V1MessageRead(uids,
            new ChatStorageManager.IChatStorageActionResult<Void>() {

                @Override
                public void actionFinish(boolean success, Void result) {
                    if (success) {
                        NotificationCenter.getInstance().postNotification(
                            "NOTIFICATION_CHAT_MESSAGE_UPDATE", null);
                    }
                    if (actionResult != null) {
                        actionResult.actionFinish(success, null);
                    }
                }
            });
    }

    /**
     * Same as setChat1v1MessageRead, but for room conversations.
     */
    public void setChatRoomMessageRead(Context context, List<Long> chatRoomIds, final IChatMessageActionResult<Void> actionResult) {
        ChatStorageManager.getInstance().setChatRoomMessageRead(chatRoomIds,
            new ChatStorageManager.IChatStorageActionResult<Void>() {

                @Override
                public void actionFinish(boolean success, Void result) {
                    if (success) {
                        NotificationCenter.getInstance().postNotification(
                            "NOTIFICATION_CHAT_MESSAGE_UPDATE", null);
                    }
                    if (actionResult != null) {
                        actionResult.actionFinish(success, null);
                    }
                }
            });
    }

    /**
     * Moves every message and snapshot still in the sending state to failed, in storage and in the
     * snapshot manager. Listeners are not notified.
     */
    public void setAllSendingChatMessageStatusToFail() {
        ChatStorageManager.getInstance().setAllChatMessageSendingStatusToFail();
        ChatHistorySnapshotManager.getInstance().changeAllSendingStautsChatHistorySnapshotsStatusToFail();
    }

    /**
     * Null is ignored. Otherwise the read flag is set on the message bean and the whole message is
     * stored again.
     */
    public void setChatMessageContentRead(ChatMessage message, boolean read) {
        if (message != null) {
            message.getMessage().setRead(read);
            ChatStorageManager.getInstance().storeChatMessage(message);
        }
    }

    @Override
    public boolean onPreConnect() {
        // 获取未读消息
        HttpResponse response = NetworkTask.executeSync(new GetUnreadMessageRequest(MainApplication.getInstance()
            .getApplicationContext(), 0L, 5, 0));
        if (response.isStatusOK()) {
            GetUnreadMessageResponse unReadMessageResponse = new GetUnreadMessageResponse(response);
            List<MessageBean> messages = unReadMessageResponse.getMessages();
            if (messages != null && messages.size() > 0) {
                onMessageReceivedNew(messages, false);
            }
        }
        boolean isChatRoomDetailInfoLoadDone = SharePreferenceUtil.getBoolean(MainApplication.getInstance(),
            "KEY_IS_CHAT_ROOM_DETAIL_INFO_LOAD_DONE");
        boolean isChatRoomMessageloadDone = SharePreferenceUtil.getBoolean(MainApplication.getInstance(),
            "KEY_IS_CHAT_ROOM_MESSAGE_LOAD_DONE");
        // On the first connect after room details have loaded, the message flag becomes true, but
        // the reload below uses the value read before this. Example: with it still false, that
        // reload stores messages as read; later reloads store them as unread.
        if (isChatRoomDetailInfoLoadDone && !isChatRoomMessageloadDone) {
            SharePreferenceUtil.putBoolean(MainApplication.getInstance(),
                "KEY_IS_CHAT_ROOM_MESSAGE_LOAD_DONE", true);
        }

        requestReloadAllChatRoomMessage(MainApplication.getInstance().getApplicationContext(),
            !isChatRoomMessageloadDone);
        // 是否成功
        return response.isStatusOK();
    }

    @Override
    public void onMessageReceivedNew(MessageBean message) {
        // Only messages whose name is 5, the value createCommonChatMessageToSend gives outgoing
        // messages, are processed. Any other message is logged and dropped.
        if (message.getName() == 5L) {
            onMessageReceivedNew(Arrays.asList(message), false);
        } else {
            Log.e("wzone", "unknown-message:Type:" + message.getName() + "<|||>content:" + message.getContent());
        }
    }

    /**
     * Entry point for batches from the channel, from unread fetches and from history reloads.
     * setMessageRead decides whether stored messages start as read or unread.
     */
    public void onMessageReceivedNew(List<MessageBean> messages, final boolean setMessageRead) {
        try {
            // Last ids are recorded for every room message, the user's own included, so the next
            // reload starts after them. With several messages for one room, the last in list order
            // wins: ids 40 then 38 leave 38.
            for (MessageBean message : messages) {
                if (MessageBean.isChatRoomMessage(message)) {
                    chatRoomsLastMessageId.put(message.getChatRoomId(), message.getId());
                }
            }
            storeChatRoomLastMessageIds(MainApplication.getInstance().getApplicationContext());

            final List<MessageBean> fixedMessages = new ArrayList<MessageBean>();
            for (Iterator<MessageBean> iterator = messages.iterator(); iterator.hasNext();) {
                MessageBean message = iterator.next();
                if (message.getSender() != null) {
                    long sender = MessageBean.getSenderLongValue(message);
                    if (sender != ContextManager.getInstance().getCurrentUserId()) {
                        // Only messages from other users pass this filter. Messages without a
                        // sender and the user's own messages are dropped; sent messages are
                        // already stored by sendChatMessage.
                        if (!MessageBean.isChatRoomMessage(message)) {
                            // 系统消息没有接收者时补上当前用户
                            if (sender == systemUserId) {
                                List<String> receivers = message.getReceivers();
                                if (receivers == null || receivers.isEmpty()) {
                                    List<String> receivers1 = new ArrayList<String>();
                                    receivers1.add(String.valueOf(ContextManager.getInstance().getCurrentUserId()));
                                    message.setReceivers(receivers1);
                                }
                            }
                        }
                        fixedMessages.add(message);
                    }
                }
            }

            // One-to-one senders are fetched into UserManager without waiting. Room ids are
            // collected for the existence check below.
            List<Long> chatRooms = new ArrayList<Long>();
            List<Long> users = new ArrayList<Long>();
            for (Iterator<MessageBean> iterator = fixedMessages.iterator(); iterator.hasNext();) {
                MessageBean message = iterator.next();
                if (MessageBean.isChatRoomMessage(message)) {
                    chatRooms.add(message.getChatRoomId());
                } else {
                    users.add(MessageBean.getSenderLongValue(message));
                }
            }

            UserManager.getInstance().fetchUsers(MainApplication.getInstance().getApplicationContext(), users, false,
                null);

            // Runs after the missing rooms were fetched. Walking from the end lets remove(i) drop
            // messages whose room is still not cached without skipping the following entry.
            final Runnable fixChatRoomNotExistRunnable = new Runnable() {

                @Override
                public void run() {
                    for (int i = fixedMessages.size() - 1; i >= 0; i--) {
                        MessageBean message = fixedMessages.get(i);
                        if (MessageBean.isChatRoomMessage(message)) {
                            ChatRoomDetailBean chatRoomDetailBean = getCachedChatRoom(message.getChatRoomId());
                            if (chatRoomDetailBean == null) {
                                fixedMessages.remove(i);
                            }
                        }
                    }
                    onMessageReceivedNewImpl(fixedMessages, setMessageRead);
                }
            };

            // Missing rooms are fetched first. The runnable runs whatever the result, so messages
            // for rooms that failed to load, or whose members exclude the user, are discarded.
            Set<Long> unExistChatRoomIds = filterUnExistChatRoomIds(chatRooms);
            boolean isChatRoomAllExist = unExistChatRoomIds == null || unExistChatRoomIds.isEmpty();
            if (isChatRoomAllExist) {
                onMessageReceivedNewImpl(fixedMessages, setMessageRead);
            } else {
                requestChatRoomDetail(MainApplication.getInstance().getApplicationContext(), unExistChatRoomIds,
                    new INetworkDataListener<List<ChatRoomDetailBean>>() {

                        @Override
                        public void actionFinish(boolean success, List<ChatRoomDetailBean> data, HttpResponse response) {
                            fixChatRoomNotExistRunnable.run();
                        }
                    });
            }
        } catch (Exception e) {
            // An exception anywhere above is printed, and the remaining steps for this batch are
            // skipped.
            e.printStackTrace();
        }
    }

    private void onMessageReceivedNewImpl(List<MessageBean> newMessages, final boolean setMessageRead) {
        // Unsupported message types are removed first; a null list means there is nothing to
        // store.
        final List<MessageBean> messages = getSupportChatMessages(newMessages);

        if (messages != null) {

            // Sorting by ascending id puts messages in server order, so the time adjustment below
            // raises times in that order.
            Collections.sort(messages, new Comparator<MessageBean>() {

                @Override
                public int compare(MessageBean lhs, MessageBean rhs) {
                    return lhs.getId() < rhs.getId() ? -1 : 1;
                }
            });

            // Time lookups, storage and dispatch all run on the storage manager's message thread.
            ChatStorageManager.getInstance().runInMessageThread(new Runnable() {

                @Override
                public void run() {
                    // Last time assigned in each conversation during this batch. Later messages of
                    // the same conversation compare against earlier ones here instead of reading
                    // storage again.
                    final Map<Long, Long> chatRoomLastMessageTime = new HashMap<Long, Long>();
                    final Map<Long, Long> chat1v1LastMessageTime = new HashMap<Long, Long>();
                    final ChatMessage[] allChatMessages = new ChatMessage[messages.size()];
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessage imBean = new ChatMessage();
                        imBean.setMessage(messages.get(i));
                        imBean.setStatus(setMessageRead ? ChatMessage.MSG_STATUS_READED : ChatMessage.MSG_STATUS_UNREADED);

                        // 保证同一会话中消息时间严格递增
                        try {
                            Long lastMessageTime;
                            boolean isChatRoomMessage = ChatMessage.isChatRoomMessage(imBean);
                            if (isChatRoomMessage) {
                                lastMessageTime = chatRoomLastMessageTime.get(imBean.getMessage().getChatRoomId());
                            } else {
                                lastMessageTime = chat1v1LastMessageTime.get(ChatMessage.praseUUid(imBean));
                            }
                            if (lastMessageTime == null) {
                                if (isChatRoomMessage) {
                                    lastMessageTime = ChatStorageManager.getInstance().getChatRoomLatestMessageTimeSync(
                                        imBean.getMessage().getChatRoomId());
                                } else {
                                    lastMessageTime = ChatStorageManager.getInstance().getChat1v1LatestMessageTimeSync(
                                        ChatMessage.praseUUid(imBean));

                                }
                            }
                            // Keeps times strictly increasing within a conversation. Example: last
                            // 1,000 and a message at 1,000 give 1,001; a next message at 999 gives
                            // 1,002; one at 1,500 stays and becomes the last. With no stored time
                            // or 0, nothing changes and the map is not updated.
                            if (lastMessageTime != null && lastMessageTime > 0) {
                                long messageCreateTime = imBean.getMessage().getCreateTime();
                                if (messageCreateTime <= lastMessageTime) {
                                    lastMessageTime++;
                                    imBean.getMessage().setCreateTime(lastMessageTime);
                                } else {
                                    lastMessageTime = messageCreateTime;
                                }
                                if (isChatRoomMessage) {
                                    chatRoomLastMessageTime.put(imBean.getMessage().getChatRoomId(), lastMessageTime);
                                } else {
                                    chat1v1LastMessageTime.put(ChatMessage.praseUUid(imBean), lastMessageTime);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        allChatMessages[i] = imBean;
                        // Each message updates its conversation's snapshot in order, so the latest
                        // one wins. The snapshots are saved once after the loop.
                        ChatHistorySnapshotManager.getInstance().produceChatHistorySnapshot(imBean);
                    }
                    ChatHistorySnapshotManager.getInstance().store(MainApplication.getInstance().getApplicationContext());
                    // All messages are stored in one call, then dispatched together.
                    ChatStorageManager.getInstance().storeChatMessage(allChatMessages);
                    notifyChatMessageReceivedNew(allChatMessages);
                }
            });
        }
    }

    /**
     * Returns null for null input; otherwise a new list with the messages
     * isChatMessageLocalSupport accepts, in their original order.
     */
    private final List<MessageBean> getSupportChatMessages(List<MessageBean> messages) {
        List<MessageBean> supportedMessage = null;
        if (messages != null) {
            supportedMessage = new ArrayList<MessageBean>();
            for (MessageBean message : messages) {
                if (isChatMessageLocalSupport(message)) {
                    supportedMessage.add(message);
                }
            }
        }
        return supportedMessage;
    }

    private boolean isChatMessageLocalSupport(MessageBean message) {
        boolean result = true;
        String messageType = message.getAttachmentType();
        // Empty branches accept the type as it is; only voice and custom are checked further.
        if ("face_html".equals(messageType)) {
        } else if ("image".equals(messageType)) {
        } else if ("edit_chatroom_title".equals(messageType)) {
        } else if ("voice".equals(messageType)) {
            AudioInfo audioInfo = JsonUtil.fromJsonString(message.getContent(), AudioInfo.class);
            // Voice is accepted only with a parsable AudioInfo whose id ends in .amr: "x.amr"
            // passes, "x.caf" does not.
            result = audioInfo != null && audioInfo.getAudioId() != null && audioInfo.getAudioId().endsWith(".amr");
        } else if ("custom".equals(messageType)) {
            ChatMessageContent content = JsonUtil.fromJsonString(message.getContent(), ChatMessageContent.class);
            // Custom messages are judged entirely by their parsed content type.
            return isChatMessageContentLocalSupport(content);
        } else if (messageType == null || messageType.length() == 0) {
        } else {
            result = false;
        }
        return result;
    }

    private boolean isChatMessageContentLocalSupport(ChatMessageContent content) {
        boolean result = true;
        String messageType = content.getType();
        if ("face_html".equals(messageType)) {
        } else if ("image".equals(messageType)) {
        } else if ("edit_chatroom_title".equals(messageType)) {
        } else if ("cp_demand".equals(messageType)) {
        } else if ("cp_demand_confirm".equals(messageType)) {
        } else if ("cp_phone".equals(messageType)) {
        } else if ("cp_cancel".equals(messageType)) {
        } else if ("cp_cost".equals(messageType)) {
        } else if ("text".equals(messageType)) {
        } else if ("cp_demand_again".equals(messageType)) {
        } else if ("voice".equals(messageType)) {
            AudioInfo audioInfo = JsonUtil.fromJsonString(content.getContent(), AudioInfo.class);
            result = audioInfo != null && audioInfo.getAudioId() != null && audioInfo.getAudioId().endsWith(".amr");
        } else if (messageType != null && messageType.trim().length() > 0) {
            // 未知类型有替代文字时仍可显示
            String alt = content.getAlt();
            result = alt != null && alt.trim().length() > 0;
        } else if (messageType == null || messageType.length() == 0) {

        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns the ids with no cached room; duplicates in the input collapse into one entry.
     */
    private Set<Long> filterUnExistChatRoomIds(List<Long> chatRoomIds) {
        Set<Long> unExistChatRoomIds = new HashSet<Long>();
        ChatRoomDetailBean chatRoomDetailBean;
        for (Long chatRoomId : chatRoomIds) {
            chatRoomDetailBean = chatRooms.get(chatRoomId);
            if (chatRoomDetailBean == null) {
                unExistChatRoomIds.add(chatRoomId);
            }
        }
        return unExistChatRoomIds;
    }

    /**
     * Calls every live listener of the message's conversation key, trims cleared references and
     * posts a chat-update notification. It holds the same lock as addChatMessageListener.
     */
    private synchronized void notifyChatMessageSendSuccess(ChatMessage imBean) {
        List<WeakReference<IChatMessageListener>> listeners = imMessageListeners.get(getUUKey(imBean));
        if (listeners != null) {
            for (WeakReference<IChatMessageListener> listenerRef : listeners) {
                IChatMessageListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onChatMessageSendSuccess(imBean);
                }
            }
        }
        DataUtil.listTrimWeakReferenceObject(listeners);
        NotificationCenter.getInstance().postNotification("NOTIFICATION_CHAT_MESSAGE_UPDATE", null);
    }

    /**
     * Same dispatch pattern as notifyChatMessageSendSuccess, called before the message is stored
     * and posted.
     */
    private synchronized void notifyChatMessageSendPrepare(ChatMessage imBean) {
        List<WeakReference<IChatMessageListener>> listeners = imMessageListeners.get(getUUKey(imBean));
        if (listeners != null) {
            for (WeakReference<IChatMessageListener> listenerRef : listeners) {
                IChatMessageListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onChatMessageSendPrepare(imBean);
                }
            }
        }
        DataUtil.listTrimWeakReferenceObject(listeners);
        NotificationCenter.getInstance().postNotification("NOTIFICATION_CHAT_MESSAGE_UPDATE", null);
    }

    /**
     * Same dispatch pattern, used after a failed user fetch, a failed upload or a failed post.
     */
    private synchronized void notifyChatMessageSendFail(ChatMessage imBean) {
        List<WeakReference<IChatMessageListener>> listeners = imMessageListeners.get(getUUKey(imBean));
        if (listeners != null) {
            for (WeakReference<IChatMessageListener> listenerRef : listeners) {
                IChatMessageListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onChatMessageSendFail(imBean);
                }
            }
        }
        DataUtil.listTrimWeakReferenceObject(listeners);
        NotificationCenter.getInstance().postNotification("NOTIFICATION_CHAT_MESSAGE_UPDATE", null);
    }

    public synchronized void notifyChatMessageReceivedNew(ChatMessage... imBeans) {
        // Keeps one message per conversation key, the last in array order. Example: messages A1,
        // B1, A2 dispatch A2 and B1 only.
        Map<String, ChatMessage> messages = new HashMap<String, ChatMessage>();
        for (ChatMessage imBean : imBeans) {
            messages.put(getUUKey(imBean), imBean);
        }

        boolean shouldAlert = false;
        for (Map.Entry<String, ChatMessage> entry : messages.entrySet()) {

            boolean isHandled = false;
            List<WeakReference<IChatMessageListener>> listeners = imMessageListeners.get(entry.getKey());
            if (listeners != null) {
                for (WeakReference<IChatMessageListener> listenerRef : listeners) {
                    IChatMessageListener listener = listenerRef.get();
                    if (listener != null) {
                        isHandled = true;
                        listener.onChatMessageReceivedNew(entry.getValue());
                    }
                }
            }
            DataUtil.listTrimWeakReferenceObject(listeners);
            // A conversation with no live listener and a message not yet read asks for an alert.
            if (!isHandled) {
                ChatMessage message = entry.getValue();
                ContextManager.getInstance().getZone();
                if (message.getStatus() != ChatMessage.MSG_STATUS_READED) {
                    shouldAlert = true;
                }
            }
        }

        // Vibrates and plays the notification sound when an alert is wanted and the app is in the
        // foreground, or whenever the screen is off.
        if ((shouldAlert && ContextManager.getInstance().isRunningForground())
            || MainApplication.getInstance().isScreenOff()) {
            SoundUtil.vibrator(MainApplication.getInstance());
            SoundUtil.playNotificationVoice(MainApplication.getInstance());
        }

        NotificationCenter.getInstance().postNotification("NOTIFICATION_CHAT_MESSAGE_UPDATE", null);
    }

    /**
     * Returns the local path of a voice file, downloading it first if needed. The file is named
     * with the fixed id, so ".caf" ids map to the ".amr" file.
     */
    public void requestDownloadVoice(final Context context, String voiceId,
        final INetworkDataListener<String> dataListener) {
        final String url = ServerConfigManager.getInstance().getVoiceUrl(context, voiceId);
        final String localVoiceId = getFixedAudioId(voiceId);
        // The cached path is returned only when the file exists and a listener is given. Otherwise
        // the download runs.
        if (LocalMediaFileUtil.isMediaFileExists(context, localVoiceId) && dataListener != null) {
            dataListener.actionFinish(true,
                LocalMediaFileUtil.getMediaFilePath(context, localVoiceId), null);
        } else {
            NetworkTask.execute(new GeneralHttpGetRequest(context, url), new IActionListener() {

                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    if (response.isStatusOK()) {
                        // Stored under the fixed id, so the existence check above finds it on the
                        // next call.
                        LocalMediaFileUtil.store(context, localVoiceId, response.getResponse());
                        storeCachedVoiceId(context);
                    }
                    if (dataListener != null) {
                        if (response.isStatusOK()) {
                            dataListener.actionFinish(true,
                                LocalMediaFileUtil.getMediaFilePath(context, localVoiceId), response);
                        } else {
                            dataListener.actionFinish(false, null, response);
                        }
                    }
                }
            });
        }
    }

    /**
     * Moves the user to the front, then cuts the list to 20. Example: with [5, 3, 9], adding 3
     * gives [3, 5, 9]. The list is not saved here; store() does that.
     */
    public synchronized void addHistoryUser(Context context, long userId) {
        if (historyUsers.contains(userId)) {
            // Long.valueOf makes this call remove(Object) instead of remove(int index).
            historyUsers.remove(Long.valueOf(userId));
        }
        historyUsers.add(0, userId);
        int maxCount = 20;
        if (historyUsers.size() > maxCount) {
            for (int i = historyUsers.size() - 1; i >= maxCount; i--) {
                historyUsers.remove(i);
            }
        }
    }

    public synchronized List<Long> getHistoryUsers() {
        return new ArrayList<Long>(historyUsers);
    }

    /**
     * Time or date for a message bubble. Times in the future or today show only the locale time.
     * Times less than a week from now show the weekday plus time, times in the current year show
     * month-day plus time, and older ones the full date. kk gives 24-hour and hh 12-hour clocks,
     * following the device setting.
     */
    public static final String formatChatMessageTime(Context context, long time) {
        String timeOutput;
        Date timeDate = new Date(time);
        long currentTime = System.currentTimeMillis();
        if (time > currentTime || DateUtils.isToday(time)) {
            timeOutput = DateFormat.getTimeFormat(context).format(timeDate);
        } else {
            boolean is24HourFormat = DateFormat.is24HourFormat(context);
            if (Math.abs(currentTime - time) < TIME_ONE_WEEK) {
                timeOutput = is24HourFormat ? DateFormat.format("EEE kk:mm", time).toString() : DateFormat.format(
                    "EEE hh:mm", time).toString();
            } else {
                Date currentDate = new Date(currentTime);
                if (timeDate.getYear() == currentDate.getYear()) {
                    timeOutput = is24HourFormat ? DateFormat.format("MM-dd kk:mm", time).toString() : DateFormat
                        .format("MM-dd hh:mm", time).toString();
                } else {
                    timeOutput = is24HourFormat ? DateFormat.format("yyyy-MM-dd kk:mm", time).toString() : DateFormat
                        .format("yyyy-MM-dd hh:mm", time).toString();
                }
            }
        }
        return timeOutput;
    }

    /**
     * Always uses a 24-hour clock. Times today show kk:mm, and times one day earlier get the
     * localized yesterday word. Anything else shows M-dd kk:mm, so no year is shown for older
     * times.
     */
    public static final String formatChatListItemTime(Context context, long time) {
        String timeOutput;
        if (DateUtils.isToday(time)) {
            timeOutput = DateFormat.format("kk:mm", time).toString();
        } else if (DateUtils.isToday(time + TIME_ONE_DAY)) {
            timeOutput = DateFormat.format(context.getString(R.string.yesterday) + " " + "kk:mm", time).toString();
        } else {
            timeOutput = DateFormat.format("M-dd kk:mm", time).toString();
        }
        return timeOutput;
    }

    /**
     * Conversation keys come from ChatStorageManager. Room keys pass uid 0 and user keys pass room
     * id 0, so listener maps and storage agree on each key.
     */
    public static String getUUKey(ChatMessage message) {
        return ChatStorageManager.getUUKey(message);
    }

    public static String getUUKeyByChatRoomId(long chatRoomId) {
        return ChatStorageManager.getUUKey(chatRoomId, 0L);
    }

    public static String getUUKeyByUserUid(long uid) {
        return ChatStorageManager.getUUKey(0L, uid);
    }

    /**
     * Maps ".caf" audio ids to ".amr" so local voice files always use the .amr name: "a.caf"
     * becomes "a.amr". Null stays null.
     */
    public static final String getFixedAudioId(String audioId) {
        return audioId == null ? null : audioId.replace(".caf", ".amr");
    }

    /**
     * Callback for storage-backed operations; it carries a status and a result and has no HTTP
     * response.
     */
    public static interface IChatMessageActionResult<T> {

        public void actionFinish(boolean status, T result);
    }

    /**
     * Listener for one conversation key. Each callback runs while ChatManager's monitor is held.
     * onChatMessageReceivedNew gets one message per call from notifyChatMessageReceivedNew.
     */
    public static interface IChatMessageListener {

        public void onChatMessageSendSuccess(ChatMessage imBean);

        public void onChatMessageSendPrepare(ChatMessage imBean);

        public void onChatMessageSendFail(ChatMessage imBean);

        public void onChatMessageReceivedNew(ChatMessage... imBeans);

    }

    /**
     * Collects the user ids behind the given snapshots: all members of cached rooms for room
     * snapshots, and the uid for one-to-one snapshots. It then fetches them through UserManager
     * with the third argument true. A null or empty list reports success with an empty map at
     * once.
     */
    public static void fetchUsers(Context context, List<ChatHistorySnapshot> snapshots,
        final INetworkDataListener<Map<Long, UserInfoBean>> listener) {
        if (snapshots != null && !snapshots.isEmpty()) {
            Set<Long> userIds = new HashSet<Long>();
            for (ChatHistorySnapshot snapshot : snapshots) {
                boolean isChatRoomHistorySnapshot = ChatHistorySnapshot.isChatRoomHistorySnapshot(snapshot);
                if (isChatRoomHistorySnapshot) {
                    ChatRoomDetailBean chatRoomDetailBean = getInstance().getCachedChatRoom(snapshot.getChatRoomId());
                    List<Long> list = chatRoomDetailBean == null ? null : chatRoomDetailBean.getMemberList();
                    if (list != null) {
                        for (Long uid : list) {
                            userIds.add(uid);
                        }
                    }
                } else {
                    userIds.add(snapshot.getUid());
                }
            }
            UserManager.getInstance().fetchUsers(context, new ArrayList<Long>(userIds), true,
                new INetworkDataListener<Map<Long, UserInfoBean>>() {

                    @Override
                    public void actionFinish(boolean success, Map<Long, UserInfoBean> data, HttpResponse response) {
                        if (listener != null) {
                            listener.actionFinish(success, data, response);
                        }
                    }
                });
        } else if (listener != null) {
            listener.actionFinish(true, new HashMap<Long, UserInfoBean>(), null);
        }
    }

    /**
     * Returns photo names and voice ids of pending outgoing media in one new list; changing it
     * does not affect the caches.
     */
    public ArrayList<String> getKeptLocalResources() {
        ArrayList<String> keptLocalImages = new ArrayList<String>();
        // retrieve cached image ids
        keptLocalImages.addAll(cachePhotoIds);
        // retrieve cached audio ids
        keptLocalImages.addAll(cacheVoiceIds);

        return keptLocalImages;
    }

    /**
     * Builds a local message from the given uid with custom attachment type and content type
     * "user_verified". It is neither stored nor sent.
     */
    public static ChatMessage getVerifiedMessage(long uid) {
        ChatMessage message = new ChatMessage();
        MessageBean messageBean = new MessageBean();
        messageBean.setSender("" + uid);
        messageBean.setAttachmentType("custom");
        message.setMessage(messageBean);
        ChatMessageContent content = new ChatMessageContent();
        content.setType("user_verified");
        message.setContent(content);
        return message;
    }

    /**
     * Returns the list built with Arrays.asList in initDelegate, which cannot grow or shrink.
     */
    public List<String> getDefaultShortcuts() {
        return defaultShortcuts;
    }

    /**
     * Returns the live list. Edits made through set are kept by the next saveShortcuts call.
     */
    public List<String> getCustomShortcuts() {
        return customShortcuts;
    }

    /**
     * Picks the custom entry per index when it is non-empty, else the default. Example: defaults
     * ["A", "B"] with custom ["", "X"] give ["A", "X"].
     */
    public List<String> getCombinedShortcuts() {
        ArrayList<String> shortcuts = new ArrayList<String>();
        for (int i = 0; i < defaultShortcuts.size(); i++) {
            String s = customShortcuts.get(i);
            if (s == null || s.length() == 0) {
                shortcuts.add(defaultShortcuts.get(i));
            } else {
                shortcuts.add(s);
            }
        }
        return shortcuts;
    }

    /**
     * Writes the custom list, blanks included, under the key that initDelegate reads.
     */
    public void saveShortcuts(Context context) {
        FileUtil.save(context, "KEY_CHAT_SHORTCUTS", customShortcuts);
    }
}
