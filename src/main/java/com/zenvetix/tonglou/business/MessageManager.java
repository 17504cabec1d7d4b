package com.zenvetix.tonglou.business;

import android.content.Context;

import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.FeedBean;
import com.zenvetix.tonglou.bean.MessageBean;
import com.zenvetix.tonglou.bean.MessageListBean;
import com.zenvetix.tonglou.bean.RemindBean;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.message.GetInnerMessageRequest;
import com.zenvetix.tonglou.network.message.GetInnerMessageResponse;
import com.zenvetix.tonglou.network.message.GetUnreadMessageListRequest;
import com.zenvetix.tonglou.network.message.GetUnreadMessageListResponse;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.TimerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Singleton that keeps inner messages in list, remind messages in messageListBean and a separate
 * remind list in tempMessageListBean, each saved under its own file key.
 */
public class MessageManager extends AbstractManager {

    // --------------------------
    // PRIVATE VARIABLES
    // --------------------------
    private static MessageManager instance = new MessageManager();
    private MessageListBean        messageListBean;
    private List<MessageBean>      list;
    // 临时的状态保留
    private MessageListBean        tempMessageListBean;
    /**
     * These are cached values and change only in countUnReadMsg. getUnReadInnerMessageCount
     * recounts the list on every call instead.
     */
    private int                    remindMsgCount = 0;
    private int                    innerMsgCount  = 0;

    public static MessageManager getInstance() {
        return instance;
    }

    @Override
    protected void initDelegate(final Context context) {
        // load must run before the poll is scheduled, because the poll callback merges into
        // messageListBean and tempMessageListBean and expects both to be non-null.
        load(context);
        // 启动定时任务去拿数据
        TimerUtil.schedule(new TimerTask() {

            @Override
            public void run() {
                // The listener is always handed null data, so only the result flag matters here.
                // The notification is posted only when a message list was parsed.
                requestRemindMessage(context, 26, 1000, new INetworkDataListener<MessageListBean>() {
                    @Override
                    public void actionFinish(boolean result, MessageListBean data, HttpResponse response) {
                        if (result) {
                            NotificationCenter.getInstance().postNotification("NOTIFICATION_REMIND_MESSAGE_LIST_UPDATE", null);
                        }
                    }
                });
            }

        }, 5000, 60000);

    }

    @Override
    protected boolean isMemoryReleased() {
        // Release is judged by list alone. clear leaves tempMessageListBean and both counts as
        // they were.
        return list == null;
    }

    @Override
    public void clear() {
        list = null;
        messageListBean = null;
    }

    /**
     * Each key falls back to an empty value when the file is missing or cannot be parsed. A newly
     * created bean gets empty feed and message lists so countUnReadMsg can iterate it. A bean
     * parsed from the file keeps whatever lists it held.
     */
    private void load(Context context) {
        String jsString = FileUtil.loadString(context, "KEY_MESSAGE_INNER_MESSAGE");
        list = JsonUtil.fromJsonStringToList(jsString, MessageBean.class);
        if (list == null) {
            list = new ArrayList<MessageBean>();
        }
        jsString = FileUtil.loadString(context, "KEY_MESSAGE_REMIND_MESSAGE");
        messageListBean = JsonUtil.fromJsonString(jsString, MessageListBean.class);
        if (messageListBean == null) {
            messageListBean = new MessageListBean();
            messageListBean.setFeedList(new ArrayList<FeedBean>());
            messageListBean.setMessageList(new ArrayList<MessageBean>());
        }
        // 临时的状态保留
        jsString = FileUtil.loadString(context, "KEY_MESSAGE_UNREAD_REMIND_MESSAGE");
        tempMessageListBean = JsonUtil.fromJsonString(jsString, MessageListBean.class);
        if (tempMessageListBean == null) {
            tempMessageListBean = new MessageListBean();
            tempMessageListBean.setFeedList(new ArrayList<FeedBean>());
            tempMessageListBean.setMessageList(new ArrayList<MessageBean>());
        }
        countUnReadMsg(context);
    }

    /**
     * All three collections are rewritten on every call, whichever one changed.
     */
    private void store(Context context) {
        // 存储内部消息
        FileUtil.save(context, "KEY_MESSAGE_INNER_MESSAGE", list);
        // 存储提醒消息
        FileUtil.save(context, "KEY_MESSAGE_REMIND_MESSAGE", messageListBean);
        // 存储未读消息
        FileUtil.save(context, "KEY_MESSAGE_UNREAD_REMIND_MESSAGE", tempMessageListBean);

    }

    /**
     * 重新统计提醒消息和内部消息的未读数量
     */
    private void countUnReadMsg(Context context) {
        // Both counts are reset and then rebuilt from scratch. Example: three remind messages with
        // one read gives remindMsgCount 2. tempMessageListBean is not counted, and both lists
        // iterated here must be non-null.
        remindMsgCount = 0;
        innerMsgCount = 0;
        for (MessageBean messageBean : messageListBean.getMessageList()) {
            if (!messageBean.isRead()) {
                remindMsgCount = remindMsgCount + 1;
            }
        }
        for (MessageBean messageBean : list) {
            if (!messageBean.isRead()) {
                innerMsgCount = innerMsgCount + 1;
            }
        }
    }

    public List<MessageBean> getList() {
        // Returns a copy of the list, so callers cannot add or remove stored entries. The
        // MessageBean objects are still shared, and the result is empty, never null, after clear.
        List<MessageBean> resultList = new ArrayList<MessageBean>();
        if (list != null) {
            resultList.addAll(list);
        }
        return resultList;
    }

    public MessageBean getMessageById(long messageId) {
        if (list != null && list.size() > 0) {
            for (MessageBean messageBean : list) {
                if (messageBean.getId() == messageId) {
                    return messageBean;
                }
            }
        }
        return null;
    }

    /**
     * Removal relies on MessageBean equality through contains and remove. The file is saved first,
     * then the counts are rebuilt.
     */
    public void removeInnerMsg(Context context, MessageBean messageBean) {
        if (list != null && list.contains(messageBean)) {
            list.remove(messageBean);
            store(context);
            // 判断内部消息，系统消息未读数量
            countUnReadMsg(context);
        }
    }

    public void removeAllRemindMsgs(Context context) {
        // Only the message list is replaced. The feed list is kept.
        messageListBean.setMessageList(new ArrayList<MessageBean>());
        store(context);
        countUnReadMsg(context);
    }

    public void setReadMessageByMessageId(Context context, long messageId) {
        // Only the first message with a matching id is marked. Saving is skipped only when the
        // list is empty or null, not when no id matched, and the counts are not rebuilt.
        if (list != null && list.size() > 0) {
            for (MessageBean messageBean : list) {
                if (messageBean.getId() == messageId) {
                    messageBean.setRead(true);
                    break;
                }
            }
        } else {
            return;
        }
        store(context);
    }

    public void setAllMessageRead(Context context) {
        // Saves without rebuilding the counts, so getInnerMsgCount keeps its previous value until
        // the next countUnReadMsg.
        if (list != null && list.size() > 0) {
            for (MessageBean messageBean : list) {
                messageBean.setRead(true);
            }
            store(context);
        }
    }
    public long getUnReadInnerMessageCount() {
        long count = 0;
        if (list != null && list.size() > 0) {
            for (MessageBean messageBean : list) {
                if (!messageBean.isRead()) {
                    count++;
                }
            }
        }
        return count;
    }

    public MessageListBean getRemindMsg() {
        // Returns the live bean. Changes made by callers reach the file only on the next store.
        return messageListBean;
    }

    public MessageListBean getTempRemindMsgBean() {
        return tempMessageListBean;
    }

    public void setRemindMsgRead(Context context) {
        if (messageListBean.getMessageList() != null && messageListBean.getMessageList().size() > 0) {
            for (MessageBean messageBean : messageListBean.getMessageList()) {
                messageBean.setRead(true);
            }
        }
        // Saves and recounts even when there was nothing to mark.
        store(context);
        countUnReadMsg(context);
    }

    public void setTempRemindMsgRead(Context context) {
        // Messages in this list can be the same objects held in messageListBean, since merging
        // copies references. Marking them read here can therefore lower remindMsgCount on the
        // recount.
        if (tempMessageListBean.getMessageList() != null && tempMessageListBean.getMessageList().size() > 0) {
            for (MessageBean messageBean : tempMessageListBean.getMessageList()) {
                messageBean.setRead(true);
            }
        }
        store(context);
        countUnReadMsg(context);
    }

    // --------------------------
    // NETWORK REQUEST METHODS
    // --------------------------
    private void requestRemindMessage(final Context context, int messageType, int count, final INetworkDataListener<MessageListBean> dataListener) {
        GetUnreadMessageListRequest getUnreadMessageListRequest = new GetUnreadMessageListRequest(context, messageType, count);
        NetworkTask.execute(getUnreadMessageListRequest, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // Each message gets its RemindBean parsed from its content when none is set. It is
                // then linked to the feed whose id equals its attachment id. With no break in the
                // feed loop, the last matching feed wins.
                GetUnreadMessageListResponse getInnerMessageResponse = new GetUnreadMessageListResponse(response);
                MessageListBean msgList = getInnerMessageResponse.getMessageList();
                if (msgList != null) {
                    // 解析提醒内容并关联对应的动态
                    if (msgList.getMessageList() != null && msgList.getMessageList().size() > 0) {
                        for (MessageBean bean : msgList.getMessageList()) {
                            if (bean.getRemind() == null && bean.getContent() != null && bean.getContent().length() > 0) {
                                bean.setRemind(JsonUtil.fromJsonString(bean.getContent(), RemindBean.class));
                            }
                            if (msgList.getFeedList() != null) {
                                for (FeedBean feedBean2 : msgList.getFeedList()) {
                                    if (feedBean2.getId() == bean.getAttachmentId()) {
                                        bean.setFeed(feedBean2);
                                    }
                                }
                            }
                        }
                    }
                    // 有未读提醒时合并到临时列表，否则以本次结果替换临时列表
                    if (remindMsgCount != 0) {
                        merge(tempMessageListBean, msgList);
                    } else {
                        tempMessageListBean = msgList;
                    }

                    // merge leaves msgList unchanged, so using msgList as the temp list above
                    // stays consistent after this merge.
                    merge(messageListBean, msgList);
                    // 缓存
                    store(context);
                    countUnReadMsg(context);
                }
                if (dataListener != null) {
                    // Success means only that a message list was parsed. The data argument is
                    // always null.
                    dataListener.actionFinish(msgList != null, null, response);
                }
            }
        });
    }

    /**
     * New entries go first, then old ones. Messages are not de-duplicated: old [a, b] plus new [c]
     * gives [c, a, b]. Feeds are de-duplicated by id: old [1, 2] plus new [2, 3] gives [2, 3, 1].
     * The old bean always ends up with fresh, non-null lists.
     */
    private void merge(MessageListBean oldListBean, MessageListBean newListBean) {
        mergeMessageList(oldListBean, newListBean);
        mergeFeedList(oldListBean, newListBean);
    }

    private void mergeMessageList(MessageListBean oldListBean, MessageListBean newListBean) {
        List<MessageBean> mlist = new ArrayList<MessageBean>();
        if (newListBean.getMessageList() != null) {
            mlist.addAll(newListBean.getMessageList());
        }
        if (oldListBean.getMessageList() != null) {
            mlist.addAll(oldListBean.getMessageList());
        }
        oldListBean.setMessageList(mlist);
    }

    private void mergeFeedList(MessageListBean oldListBean, MessageListBean newListBean) {
        List<FeedBean> flist = new ArrayList<FeedBean>();
        if (newListBean.getFeedList() != null) {
            flist.addAll(newListBean.getFeedList());
            // 合并旧列表
            if (oldListBean.getFeedList() != null) {
                for (FeedBean feedBean : oldListBean.getFeedList()) {
                    boolean hasAleady = false;
                    for (FeedBean addedBean : newListBean.getFeedList()) {
                        if (addedBean.getId() == feedBean.getId()) {
                            hasAleady = true;
                        }
                    }
                    if (!hasAleady) {
                        flist.add(feedBean);
                    }
                }
            }
        } else {
            // With no new feeds, the old feeds are copied over unchanged.
            if (oldListBean.getFeedList() != null) {
                flist.addAll(oldListBean.getFeedList());
            }
        }
        oldListBean.setFeedList(flist);
    }

    public void requestInnerMessageById(final Context context, long messageId, final INetworkDataListener<MessageBean> messageListener) {
        IActionListener actionListener = new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                GetInnerMessageResponse messageResponse = new GetInnerMessageResponse(response);
                MessageBean message = messageResponse.getMessage();
                // The list may have been nulled by clear, so it is recreated before use.
                if (list == null) {
                    list = new ArrayList<MessageBean>();
                }
                if (message != null) {
                    boolean isExist = false;
                    for (MessageBean bean : list) {
                        if (bean.getId() == message.getId()) {
                            isExist = true;
                            break;
                        }
                    }
                    // The fetched message goes to the front only if its id is not already present,
                    // and the file is saved only in that case. The counts are not rebuilt here.
                    if (!isExist) {
                        list.add(0, message);
                        store(context);
                    }
                }
                if (messageListener != null) {
                    // The result is true whenever a message was parsed, including when it was
                    // already in the list.
                    messageListener.actionFinish(message != null, message, response);
                }
            }
        };
        GetInnerMessageRequest request = new GetInnerMessageRequest(context, messageId);
        NetworkTask.execute(request, actionListener);
    }

    public int getRemindMsgCount() {
        return remindMsgCount;
    }

    public int getInnerMsgCount() {
        return innerMsgCount;
    }
}
