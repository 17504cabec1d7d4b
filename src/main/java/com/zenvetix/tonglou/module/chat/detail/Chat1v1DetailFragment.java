/*
 * Specializes the chat screen for a one-to-one conversation with the user whose uid comes from the
 * fragment arguments. It listens to the manager for that user's key from onCreate to onDestroy,
 * fetches the user's profile to fill the adapter and the title, and marks the conversation read on
 * every pause. History is loaded in pages from before the oldest shown message. Each send method
 * adds the message that the manager returns to the adapter straight away.
 */
package com.zenvetix.tonglou.module.chat.detail;

import android.os.Bundle;

import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.data.ChatMessage;
import com.zenvetix.tonglou.data.FaceHtmlInfo;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Chat1v1DetailFragment extends BaseChatFragment {

    public static final String KEY_L_USER_UID = "KEY_L_USER_UID";
    protected long uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before registering, because the listener key is derived from it; it is 0 if the
        // argument is missing.
        uid = getArguments().getLong(KEY_L_USER_UID);
        ChatManager.getInstance().addChatMessageListener(ChatManager.getUUKeyByUserUid(uid), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatManager.getInstance()
                .removeChatMessageListener(ChatManager.getUUKeyByUserUid(uid), this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetches only this user. The adapter and title are updated only on success and only when
        // the map holds an entry for uid.
        UserManager.getInstance().fetchUsers(getActivity(), Arrays.asList(uid), false,
            new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {

                @Override
                public void actionFinish(boolean flag, final Map<Long, UserInfoBean> data,
                        HttpResponse response) {
                    if (flag) {
                        final UserInfoBean userInfo = data.get(uid);
                        if(userInfo!=null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getAdapter().addUsers(data);
                                    getAdapter().notifyDataSetChanged();
                                    setTitle(userInfo.getNickName());
                                }
                            });
                        }
                    }
                }
            });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so the conversation is marked read whenever the screen is left.
        ChatManager.getInstance().setChat1v1MessageRead(getActivity(), Arrays.asList(uid), null);
    }

    @Override
    protected void loadHistory(final boolean isInit) {
        final ChatDetailViewAdapter viewAdapter = getAdapter();
        // Both searches share this list; the UI runnable inserts its whole content at the top of
        // the adapter.
        final List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
        // On the first load, an extra search with arguments 5, 0 and 0 appends its results to the
        // list.
        if (isInit) {
            ChatManager.getInstance().searchChat1V1MessageHistory(uid, 5, 0,
                0, new ChatManager.IChatMessageActionResult<List<ChatMessage>>() {

                    @Override
                    public void actionFinish(boolean success, List<ChatMessage> result) {
                        if (result != null) {
                            chatMessages.addAll(result);
                        }
                    }
                });
        }
        // Pages backwards from the create time of the oldest shown row, or from 0 when the adapter
        // is empty.
        long beforeTime = viewAdapter.getCount() != 0 ? ((ChatMessage) viewAdapter
                .getItem(0)).getMessage().getCreateTime() : 0;
        ChatManager.getInstance().searchChat1V1MessageHistory(uid, 26, MESSAGE_SEARCH_COUNT,
            beforeTime, new ChatManager.IChatMessageActionResult<List<ChatMessage>>() {

                @Override
                public void actionFinish(boolean success, final List<ChatMessage> result) {
                    if (result != null) {
                        // Inserted at index 0 so the paged results come before anything the
                        // initial search added.
                        chatMessages.addAll(0, result);
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            viewAdapter.insertChatMessageList(chatMessages, 0);
                            viewAdapter.notifyDataSetChanged();
                            if (result != null) {
                                // A full page of 20 means more history may exist; for example, 12
                                // results set hasMore to false and stop further top-loading. A
                                // null result reports zero added and no more.
                                setHasLoadingFinish(isInit, result.size(), result.size() == MESSAGE_SEARCH_COUNT);
                            } else {
                                setHasLoadingFinish(isInit, 0, false);
                            }
                        }
                    });
                }
            });
    }

    @Override
    protected void setHasLoadingFinish(boolean isInit, int addedCount, boolean hasMore) {
        super.setHasLoadingFinish(isInit, addedCount, hasMore);
    }

    @Override
    public void onSendTextMessage(String content) {
        getAdapter()
                .addChatMessageIfNotExist(
                    ChatManager.getInstance().sendChat1v1TextMessage(getActivity(), uid, content));
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSendFaceMessage(FaceHtmlInfo face) {
        getAdapter()
                .addChatMessageIfNotExist(
                    ChatManager.getInstance().sendChat1v1FaceMessage(getActivity(), uid, face));
        getAdapter().notifyDataSetChanged();

    }

    @Override
    public void onSendImageMessage(String localImageName) {
        getAdapter().addChatMessageIfNotExist(
            ChatManager.getInstance().sendChat1v1ImageMessage(getActivity(), uid, localImageName));
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSendVoiceMessage(String path, long duration) {
        // Recordings shorter than 750 ms only show a toast and are not sent.
        if (duration < 750) {
            ViewUtil.showToastMessage(getActivity(), "说话时间太短");
        } else {
            getAdapter().addChatMessageIfNotExist(
                ChatManager.getInstance().sendChat1v1VoiceMessage(getActivity(), uid, path,
                    duration));
            getAdapter().notifyDataSetChanged();
        }
    }

}
