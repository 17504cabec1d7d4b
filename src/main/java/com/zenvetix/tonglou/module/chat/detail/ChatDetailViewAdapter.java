/*
 * Binds chat messages to ListView rows that all come from one layout holding several sections.
 * getView hides every section, picks one builder from the sender and content type, then adds a
 * time header and a send-status prompt. The builders share the message list, a map of sender ids
 * to users, the id of the voice clip now playing, and a per-timestamp cache of which rows show a
 * time header. The list mutators change the list in place and never notify the view, so callers
 * must notify after changing data. Clicks go to an optional IChatDetailEventListener.
 */
package com.zenvetix.tonglou.module.chat.detail;

import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.ChatRoomDetailBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.FaceManager;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.data.AssetInfo;
import com.zenvetix.tonglou.data.AudioInfo;
import com.zenvetix.tonglou.data.CarpoolDemandConfirmInfo;
import com.zenvetix.tonglou.data.CarpoolLine;
import com.zenvetix.tonglou.data.ChatMessage;
import com.zenvetix.tonglou.data.FaceHtmlInfo;
import com.zenvetix.tonglou.data.FaceHtmlInfoItem;
import com.zenvetix.tonglou.data.Size;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.LocalMediaFileUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatDetailViewAdapter extends BaseAdapter {

    /**
     * The list the rows are built from. setChatMessageList stores the caller's list object itself,
     * so the insert, add, remove and replace methods below change that same object.
     */
    private List<ChatMessage> list;

    private IChatDetailEventListener eventListener;

    /**
     * Sender id to profile, used for avatars, nicknames and the verified prompt. An entry is
     * filled only through addUsers, so a sender with no entry gets a null profile.
     */
    private Map<Long, UserInfoBean> users;

    /**
     * Audio id of the clip now playing. A voice row whose audio id matches gets the animated icon.
     * Null means no row animates.
     */
    private String currentplayingVoiceId;

    /**
     * Creation timestamps already chosen to show a time header. Once a timestamp maps to true, its
     * header stays on even if later inserts put a closer neighbour above it. Messages with the
     * same timestamp share one entry.
     */
    private Map<Long, Boolean> showTimeItem = new HashMap<Long, Boolean>();

    /**
     * Starts with an empty user map, so addUsers and the lookups in getView never see a null map.
     */
    public ChatDetailViewAdapter() {
        super();
        users = new HashMap<Long, UserInfoBean>();
    }

    public void setEventListener(IChatDetailEventListener l) {
        eventListener = l;
    }

    /**
     * Only stores the id. The row's icon changes on the next bind, because the voice branch in
     * constructMessageContentDetail reads this field every time.
     */
    public void setCurrentplayingVoiceId(String currentplayingVoiceId) {
        this.currentplayingVoiceId = currentplayingVoiceId;
    }

    /**
     * Merges into the existing map. A sender id already present is overwritten by the new profile,
     * and a null map is ignored.
     */
    public void addUsers(Map<Long, UserInfoBean> userList) {
        if (userList != null) {
            users.putAll(userList);
        }
    }

    public void setChatMessageList(List<ChatMessage> list) {
        this.list = list;
    }

    public List<ChatMessage> getCurrentMessageList() {
        return list;
    }

    /**
     * Inserts the messages that are not already in the list, starting at index. The index is
     * clamped to [0, size]: with 5 messages, index 9 becomes 5 (append) and -2 becomes 0
     * (prepend). Duplicates are checked only against the current list, not within the incoming
     * list, because nothing is added until the single addAll at the end. A null incoming list does
     * nothing, and a null current list is first replaced by an empty one.
     */
    public void insertChatMessageList(List<ChatMessage> list, int index) {
        if (list != null) {
            if (this.list == null) {
                this.list = new ArrayList<ChatMessage>();
            }
            if (index < 0) {
                index = 0;
            } else if (index > this.list.size()) {
                index = this.list.size();
            }

            List<ChatMessage> fixedMessages = new ArrayList<ChatMessage>();
            for (ChatMessage msg : list) {
                if (!alreadyHasMessage(msg)) {
                    fixedMessages.add(msg);
                }
            }
            this.list.addAll(index, fixedMessages);
        }
    }

    /**
     * Linear scan using ChatMessage.isSameMessage, so each check costs one pass over the list.
     */
    private boolean alreadyHasMessage(ChatMessage msg) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ChatMessage cache = list.get(i);
                if (ChatMessage.isSameMessage(cache, msg)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends at the end only when no message in the list counts as the same by isSameMessage.
     * Otherwise the existing entry is kept unchanged; use replaceItem to update it.
     */
    public void addChatMessageIfNotExist(ChatMessage msg) {
        if (list == null) {
            list = new ArrayList<ChatMessage>();
        }
        boolean exist = alreadyHasMessage(msg);
        if (!exist) {
            list.add(msg);
        }
    }

    /**
     * Out-of-range indexes and a null list are ignored instead of throwing.
     */
    public void removeItem(int index) {
        if (list != null && index >= 0 && index < list.size()) {
            list.remove(index);
        }
    }

    public void removeAllItem() {
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Overwrites the first entry that isSameMessage matches and returns true. Returns false with
     * no change when nothing matches or the list is null. Only the first match is replaced.
     */
    public boolean replaceItem(ChatMessage msg) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ChatMessage cache = list.get(i);
                if (ChatMessage.isSameMessage(cache, msg)) {
                    list.set(i, msg);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getItem or getItemId for a
        // position while the list is null.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the underlying message id, not the position.
        ChatMessage item = list.get(position);
        return item.getMessage().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.im_chat_item, null);
        }

        // Recomputed on every bind because a recycled view may have been the last row before.
        convertView.findViewById(R.id.bottom_blank).setVisibility(
            position == getCount() - 1 ? View.VISIBLE : View.GONE);

        ChatMessage chatMessage = (ChatMessage) getItem(position);
        // Must run before any builder, because the builders only make their own section visible
        // and rely on everything else already being hidden.
        prepareItem(convertView);

        if (ChatMessage.getSenderLongValue(chatMessage) == ChatManager.getSystemUserId()) {
            // 系统消息
            try {
                constructSystemMessageItem(convertView, position, chatMessage);
                // Clears text and image left in the chat bubbles when a recycled row is reused for
                // a non-bubble message.
                clearViewUselessInfo(convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ChatMessage.getContentType(chatMessage) == 100002) {
            // 简单拼车认证提示
            View verifiedPrompt = convertView.findViewById(R.id.im_chat_verified_prompt);
            // The verified prompt needs the sender's cached profile. With no profile, or a zone
            // status other than "VERIFIED", the whole row stays blank.
            UserInfoBean user = users.get(ChatMessage.getSenderLongValue(chatMessage));
            boolean isV = user != null && "VERIFIED".equals(user.getZoneStatus());
            if (isV) {
                verifiedPrompt.setVisibility(View.VISIBLE);
                TextView textView = (TextView) verifiedPrompt.findViewById(R.id.text);
                textView.setText(DataUtil.getStringWithFormat(
                    convertView.getContext().getString(R.string.carpool_passenger_verified_prompt),
                    user.getNickName()));
            } else {
                verifiedPrompt.setVisibility(View.GONE);
            }
            clearViewUselessInfo(convertView);
            return convertView;
        } else if (ChatMessage.getContentType(chatMessage) == 9) {
            try {
                constructCarpoolOrderConfirmItem(convertView, position, chatMessage);
                clearViewUselessInfo(convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ChatMessage.getContentType(chatMessage) == 11) {
            try {
                constructCarpoolOrderCancelItem(convertView, position, chatMessage);
                clearViewUselessInfo(convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                constructContentItem(convertView, position, chatMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        constructTimeArea(convertView, position, chatMessage);

        constructPromptView(convertView, position, chatMessage);

        return convertView;
    }

    /**
     * Clears the text and image of the left and right bubbles through the holders stored under
     * R.id.view_holder, if any. A side with no stored holder is skipped.
     */
    private void clearViewUselessInfo(View convertView) {
        ContentViewHolder holderL = (ContentViewHolder) convertView.findViewById(
            R.id.im_chat_message_item_left).getTag(R.id.view_holder);
        ContentViewHolder holderR = (ContentViewHolder) convertView.findViewById(
            R.id.im_chat_message_item_right).getTag(R.id.view_holder);

        if (holderL != null) {
            holderL.contentTextTextView.setText(null);
            holderL.contentImageImageView.setImageBitmap(null);
        }
        if (holderR != null) {
            holderR.contentTextTextView.setText(null);
            holderR.contentImageImageView.setImageBitmap(null);
        }

    }

    /**
     * Hides the time header and every message section, so each bind starts from a blank row
     * whatever type the recycled view showed before.
     */
    private void prepareItem(View view) {
        view.findViewById(R.id.im_chat_time_item).setVisibility(View.GONE);
        view.findViewById(R.id.im_chat_message_item_left)
            .setVisibility(View.GONE);
        view.findViewById(R.id.im_chat_message_item_right)
            .setVisibility(View.GONE);
        view.findViewById(R.id.im_chat_system_message_item)
            .setVisibility(View.GONE);
        view.findViewById(R.id.im_chat_carpool_info_item)
            .setVisibility(View.GONE);
        view.findViewById(R.id.im_chat_message_item_carpool_order_confirm)
            .setVisibility(View.GONE);
        view.findViewById(R.id.im_chat_message_item_carpool_order_cancel)
            .setVisibility(View.GONE);
        view.findViewById(R.id.im_chat_verified_prompt).setVisibility(View.GONE);
    }

    /**
     * Shows the time header when the timestamp is cached as shown, when the row is first, or when
     * it is at least TIME_INTERVEL from the row above. For example, previous 10:00:00 and this
     * 10:01:30 give 90000 ms, so no header; this 10:02:00 gives 120000 ms, so a header. There is
     * no else branch because prepareItem has already hidden the header.
     */
    private void constructTimeArea(View convertView, int position, ChatMessage chatMessage) {

        View timeItem = convertView.findViewById(R.id.im_chat_time_item);
        long time = chatMessage.getMessage().getCreateTime();
        Boolean cachedShow = showTimeItem.get(time);
        boolean show = cachedShow == null ? false : cachedShow;

        if (!show) {
            if (position == 0) {
                // 第一条消息不需要判断时间坐标
                show = true;
            } else {
                ChatMessage lastChatMessage = (ChatMessage) getItem(position - 1);
                long lastTime = lastChatMessage.getMessage().getCreateTime();
                // abs makes the result the same whatever the order of the two timestamps.
                long timeInterval = Math.abs(time - lastTime);
                if (timeInterval >= TIME_INTERVEL) {
                    show = true;
                }
            }
        }

        if (show) {
            // Caches the decision so the header stays on when the row is bound again, even after
            // messages are inserted above it.
            showTimeItem.put(time, true);
            timeItem.setVisibility(View.VISIBLE);
            TextView textView = (TextView) timeItem.findViewById(R.id.time);

            textView.setText(ChatManager.formatChatMessageTime(convertView.getContext(),
                time));
        }
    }

    /**
     * Gap between neighbouring rows' creation times that triggers a time header: 2 * 60 * 1000 =
     * 120000 ms, which is two minutes.
     */
    private static final long TIME_INTERVEL = 2 * 60 * 1000L;

    /**
     * Shows the message's raw content text in the system section. This section has no click
     * handling and no sender lookup.
     */
    private void constructSystemMessageItem(View convertView, int position, ChatMessage chatMessage) {
        View rootView = convertView.findViewById(R.id.im_chat_system_message_item);
        rootView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) rootView.findViewById(R.id.system_message_text_view);
        textView.setText(chatMessage.getContent().getContent());
    }

    /**
     * Fills the order-confirm card. While sending or after a failed send, the card body is made
     * INVISIBLE, so it keeps its size while the spinner or error icon is shown. Only in other
     * states are the route and cost filled. Click and long click on the card go to the listener in
     * every state.
     */
    private void constructCarpoolOrderConfirmItem(View convertView, final int position,
                                                  final ChatMessage chatMessage) {
        View rootView = convertView.findViewById(R.id.im_chat_message_item_carpool_order_confirm);
        rootView.setVisibility(View.VISIBLE);

        if (chatMessage.getStatus() == ChatMessage.MSG_STATUS_SENDING) {
            rootView.findViewById(R.id.content).setVisibility(View.INVISIBLE);
            View statusViewContainer = rootView.findViewById(R.id.status_area_container);
            statusViewContainer.setVisibility(View.VISIBLE);
            statusViewContainer.findViewById(R.id.error).setVisibility(View.GONE);
            statusViewContainer.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        } else if (chatMessage.getStatus() == ChatMessage.MSG_STATUS_SEND_FAIL) {
            rootView.findViewById(R.id.content).setVisibility(View.INVISIBLE);
            View statusViewContainer = rootView.findViewById(R.id.status_area_container);
            statusViewContainer.setVisibility(View.VISIBLE);
            statusViewContainer.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            View errorIcon = statusViewContainer.findViewById(R.id.error);
            errorIcon.setVisibility(View.VISIBLE);
            // Tapping the error icon lets the listener retry or act on the failed send, with the
            // row position and the message.
            errorIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.onChatItemErrorIconClicked(position, chatMessage);
                    }
                }
            });
        } else {
            rootView.findViewById(R.id.status_area_container).setVisibility(View.GONE);
            View content = rootView.findViewById(R.id.content);
            content.setVisibility(View.VISIBLE);

            // A null parse result leaves the text views with whatever a recycled row last held.
            CarpoolDemandConfirmInfo info = ChatMessage.contentOfCarpoolDemandConfirmInfo(chatMessage);
            if (info != null) {
                TextView fromAddress = (TextView) content.findViewById(R.id.from_address);
                TextView toAddress = (TextView) content.findViewById(R.id.to_address);
                TextView costTextView = (TextView) content.findViewById(R.id.cost);
                CarpoolDemandBean demand = info.getDemandInfo();
                // Assumes the parsed info has a demand with both addresses. A missing one throws,
                // and getView catches that.
                fromAddress.setText(demand.getFromAddress().getAddress());
                toAddress.setText(demand.getToAddress().getAddress());
                costTextView.setText(String.valueOf(info.getDemandInfo().getCost()));
            }
        }

        rootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onChatItemContentClicked(position, chatMessage);
                }

            }
        });

        // Returning true consumes the long press, so no ordinary click follows it.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (eventListener != null) {
                    eventListener.onChatItemContentLongClicked(position, chatMessage);
                }
                return true;
            }
        });
    }

    /**
     * Same flow as constructCarpoolOrderConfirmItem, for the order-cancelled card. The only extra
     * step is striking through the cost.
     */
    private void constructCarpoolOrderCancelItem(View convertView, final int position,
                                                 final ChatMessage chatMessage) {
        View rootView = convertView.findViewById(R.id.im_chat_message_item_carpool_order_cancel);
        rootView.setVisibility(View.VISIBLE);

        if (chatMessage.getStatus() == ChatMessage.MSG_STATUS_SENDING) {
            rootView.findViewById(R.id.content).setVisibility(View.INVISIBLE);
            View statusViewContainer = rootView.findViewById(R.id.status_area_container);
            statusViewContainer.setVisibility(View.VISIBLE);
            statusViewContainer.findViewById(R.id.error).setVisibility(View.GONE);
            statusViewContainer.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        } else if (chatMessage.getStatus() == ChatMessage.MSG_STATUS_SEND_FAIL) {
            rootView.findViewById(R.id.content).setVisibility(View.INVISIBLE);
            View statusViewContainer = rootView.findViewById(R.id.status_area_container);
            statusViewContainer.setVisibility(View.VISIBLE);
            statusViewContainer.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            View errorIcon = statusViewContainer.findViewById(R.id.error);
            errorIcon.setVisibility(View.VISIBLE);
            errorIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.onChatItemErrorIconClicked(position, chatMessage);
                    }
                }
            });
        } else {
            rootView.findViewById(R.id.status_area_container).setVisibility(View.GONE);
            View content = rootView.findViewById(R.id.content);
            content.setVisibility(View.VISIBLE);

            CarpoolDemandConfirmInfo info = ChatMessage.contentOfCarpoolDemandConfirmInfo(chatMessage);
            if (info != null) {
                TextView fromAddress = (TextView) content.findViewById(R.id.from_address);
                TextView toAddress = (TextView) content.findViewById(R.id.to_address);
                TextView costTextView = (TextView) content.findViewById(R.id.cost);
                TextView promptTextView = (TextView) content.findViewById(R.id.prompt_text);
                CarpoolDemandBean demand = info.getDemandInfo();
                fromAddress.setText(demand.getFromAddress().getAddress());
                toAddress.setText(demand.getToAddress().getAddress());
                costTextView.setText(String.valueOf(info.getDemandInfo().getCost()));
                // setFlags sets the whole flag set of the cost view's paint to strike-through.
                // This paint belongs only to the cancel card's cost view.
                costTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        rootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onChatItemContentClicked(position, chatMessage);
                }
            }
        });

        rootView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (eventListener != null) {
                    eventListener.onChatItemContentLongClicked(position, chatMessage);
                }
                return true;
            }
        });
    }

    /**
     * Picks the bubble side: the right side for the current user's own messages, with the avatar
     * from the signed-in user; the left side for anyone else, with the profile from the user map.
     * Both sides then share constructMessageContentDetail.
     */
    private void constructContentItem(View convertView, final int position, final ChatMessage chatMessage) {
        if (isSendFromMe(chatMessage)) {
            // 自己发的消息，使用右侧的布局
            View rightItemView = convertView.findViewById(R.id.im_chat_message_item_right);
            rightItemView.setVisibility(View.VISIBLE);

            LazyLoadingImageView userImageView = (LazyLoadingImageView) rightItemView.findViewById(
                R.id.user_icon);
            final UserInfoBean myUserInfo = ContextManager.getInstance().getCurrentUser();
            ViewUtil.prepareUserIcon(userImageView, myUserInfo);

            userImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.onChatItemUserPhotoClicked(myUserInfo.getUserId(), chatMessage);
                    }
                }
            });

            constructMessageContentDetail(rightItemView, position, chatMessage);

        } else {
            // 他人发的消息，使用左侧布局
            View leftItemView = convertView.findViewById(R.id.im_chat_message_item_left);
            leftItemView.setVisibility(View.VISIBLE);

            // May be null when addUsers has not yet supplied this sender. Avatar setup and the
            // name below handle null, and the avatar gets no click listener then.
            final UserInfoBean uuUser = users.get(ChatMessage.getSenderLongValue(chatMessage));

            LazyLoadingImageView userImageView = (LazyLoadingImageView) leftItemView.findViewById(
                R.id.user_icon);
            ViewUtil.prepareUserIcon(userImageView, uuUser);

            // Setting null clears any listener left from a recycled row, so an unknown sender's
            // avatar cannot report a stale user id.
            userImageView.setOnClickListener(uuUser == null ? null : new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.onChatItemUserPhotoClicked(uuUser.getUserId(), chatMessage);
                    }
                }
            });

            final String uuUserName = uuUser == null ? null : uuUser.getNickName();
            // Looked up from the whole row, so this finds the first view with id user_name in the
            // row layout.
            TextView textView = (TextView) convertView.findViewById(R.id.user_name);
            textView.setText(uuUserName);

            // Hidden by default. It is shown only for a chat-room message whose sender has a
            // non-empty nickname, whose room is in the cache and is not a carpool room. Direct
            // chats, unknown rooms and carpool rooms never show the name.
            textView.setVisibility(View.GONE);
            if (ChatMessage.isChatRoomMessage(chatMessage)) {
                if (uuUserName != null && uuUserName.length() > 0) {
                    // 组群聊天室
                    ChatRoomDetailBean chatRoom = ChatManager.getInstance()
                        .getCachedChatRoom(chatMessage.getMessage().getChatRoomId());
                    if (chatRoom != null && !ChatRoomDetailBean.isCarpoolChatRoom(chatRoom)) {
                        // 简单拼车聊天室不显示名称
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            }

            constructMessageContentDetail(leftItemView, position, chatMessage);

        }

    }

    /**
     * Clears then sets the unread dot, but only for messages from others. Only content type 1 (the
     * voice type in the switch below) can show it, and only while the message is unread. For the
     * current user's own messages the badge is left as it was.
     */
    private void updateMessageUnReadBadge(View convertView, int postion, final ChatMessage chatMessage) {
        if (!isSendFromMe(chatMessage)) {
            View badge = convertView.findViewById(R.id.badge);
            badge.setVisibility(View.GONE);
            if (ChatMessage.getContentType(chatMessage) == 1) {
                if (!chatMessage.getMessage().isRead()) {
                    badge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills the bubble in two passes. The first pass resets and fills the static content (text,
     * image, carpool cards) and is skipped when the bubble is still tagged with this exact message
     * object, so a rebind of the same message does not reload its image. The second pass always
     * runs, because the voice-playing state and the read state can change without the message
     * object changing.
     */
    private void constructMessageContentDetail(View parentView, final int position, final ChatMessage chatMessage) {
        final View convertView = parentView;
        boolean isSendFromMe = isSendFromMe(chatMessage);
        View msgContentArea = parentView.findViewById(R.id.message_content_container);
        // Attached on every bind so the listener always gets the current position and message, not
        // those of a recycled row.
        msgContentArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onChatItemContentClicked(position, chatMessage);
                }
            }
        });

        msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (eventListener != null) {
                    eventListener.onChatItemContentLongClicked(position, chatMessage);
                }
                return true;
            }
        });

        // Reads the holder stored under R.id.view_holder. When none is stored, all child views are
        // looked up again to build one.
        ContentViewHolder viewHolder = (ContentViewHolder) parentView.getTag(R.id.view_holder);
        if (viewHolder == null) {
            viewHolder = new ContentViewHolder();
            viewHolder.contentTextContainer = parentView.findViewById(R.id.chat_content_text);
            viewHolder.contentImageContainer = parentView.findViewById(R.id.chat_content_image);
            viewHolder.contentVoiceContaienr = parentView.findViewById(R.id.chat_content_voice);
            viewHolder.contentCarpoolDemandContainer = parentView.findViewById(R.id.chat_content_carpool_demand);
            viewHolder.contentCarpoolCancelContainer = parentView.findViewById(R.id.chat_content_carpool_cancel);
            viewHolder.contentCarpoolCostContainer = parentView.findViewById(R.id.chat_content_carpool_cost);
            viewHolder.contentTextTextView = (TextView) viewHolder.contentTextContainer.findViewById(R.id.text);
            viewHolder.contentImageImageView = (LazyLoadingImageView) viewHolder.contentImageContainer.findViewById(R.id.image);
            viewHolder.contentImageProgressBar = (ProgressBar) viewHolder.contentImageContainer.findViewById(R.id.img_progress);
            viewHolder.contentVoiceTimeTextView = (TextView) viewHolder.contentVoiceContaienr.findViewById(R.id.voice_time);
            viewHolder.contentVoiceVoiceImageView = (ImageView) viewHolder.contentVoiceContaienr.findViewById(R.id.voice_image);
            viewHolder.contentCarpoolDemandCarpoolTypeTextView = (TextView) viewHolder.contentCarpoolDemandContainer.findViewById(R.id.carpool_type);
            viewHolder.contentCarpoolDemandFromAddressTextView = (TextView) viewHolder.contentCarpoolDemandContainer.findViewById(R.id.from_address);
            viewHolder.contentCarpoolDemandToAddressTextView = (TextView) viewHolder.contentCarpoolDemandContainer.findViewById(R.id.to_address);
            viewHolder.contentCarpoolDemandCostTextView = (TextView) viewHolder.contentCarpoolDemandContainer.findViewById(R.id.cost);
            viewHolder.contentCarpoolDemandConfirmPrompt = viewHolder.contentCarpoolDemandContainer.findViewById(R.id.confirm_prompt);
            viewHolder.contentCarpoolCancelAddressTextView = (TextView) viewHolder.contentCarpoolCancelContainer.findViewById(R.id.address);
            viewHolder.contentCarpoolCancelCostTextView = (TextView) viewHolder.contentCarpoolCancelContainer.findViewById(R.id.cost);
            viewHolder.contentCarpoolCancelOrderNumberTextView = (TextView) viewHolder.contentCarpoolCancelContainer.findViewById(R.id.order_num);
            viewHolder.contentCarpoolCostAddressTextView = (TextView) viewHolder.contentCarpoolCostContainer.findViewById(R.id.address);
            viewHolder.contentCarpoolCostCostTextView = (TextView) viewHolder.contentCarpoolCostContainer.findViewById(R.id.cost);
        }

        // Compares object identity, not isSameMessage. A replaced message object with the same id
        // therefore takes the full reset and fill path.
        if (chatMessage != parentView.getTag(R.id.tag_id_list_item_optimize)) {

            viewHolder.contentTextContainer.setVisibility(View.GONE);
            viewHolder.contentImageContainer.setVisibility(View.GONE);
            viewHolder.contentVoiceContaienr.setVisibility(View.GONE);
            viewHolder.contentCarpoolDemandContainer.setVisibility(View.GONE);
            viewHolder.contentCarpoolCancelContainer.setVisibility(View.GONE);
            viewHolder.contentCarpoolCostContainer.setVisibility(View.GONE);

            viewHolder.contentTextTextView.setText(null);
            viewHolder.contentImageImageView.setImageBitmap(null);

            int contentType = ChatMessage.getContentType(chatMessage);
            switch (contentType) {
                // The voice container is made visible in the second switch, because its icon
                // depends on playback state.
                case 1:
                    // 语音消息，内容在后面设置
                    break;
                case 5:
                    // 图片消息
                    viewHolder.contentImageContainer.setVisibility(View.VISIBLE);
                    AssetInfo assetInfo = ChatMessage.contentOfAssetInfo(chatMessage);
                    if (assetInfo != null) {
                        final ProgressBar progressBar = viewHolder.contentImageProgressBar;
                        progressBar.setVisibility(View.VISIBLE);
                        viewHolder.contentImageImageView.setImageGotListener(new LazyLoadingImageView.ImageGotListener() {

                            @Override
                            public void imageGot(LazyLoadingImageView imageView, boolean got, String fileId) {
                                if (got) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });

                        ViewGroup.LayoutParams imgLp = viewHolder.contentImageImageView.getLayoutParams();
                        if (imgLp == null || !(imgLp instanceof FrameLayout.LayoutParams)) {
                            imgLp = new FrameLayout.LayoutParams(0, 0);
                        }

                        Size assetSize = AssetInfo.getSize(assetInfo);

                        // A zero width or height skips sizing and loading, which leaves the image
                        // empty and the progress bar showing.
                        if (assetSize.getWidth() != 0 && assetSize.getHeight() != 0) {
                        	int maxWidth = ViewUtil.dipToPx(convertView.getContext(), 150f);
                            // Width is the asset width capped at 150 dp in pixels. Height keeps
                            // the asset's height-to-width ratio, so a wide asset is scaled down
                            // proportionally.
                            imgLp.width = (int) Math.min(maxWidth, assetSize.getWidth());
                            imgLp.height = (int) (imgLp.width * (assetSize.getHeight() / assetSize.getWidth()));

                            viewHolder.contentImageImageView.setLayoutParams(imgLp);

                            // While sending or after a failed send, the image exists only locally,
                            // so it is loaded from local storage.
                            if (chatMessage.getStatus() == ChatMessage.MSG_STATUS_SENDING
                                || chatMessage.getStatus() == ChatMessage.MSG_STATUS_SEND_FAIL) {
                                viewHolder.contentImageImageView.setImageLocal(assetInfo.getAssetId(),
                                    imgLp.width, imgLp.height, true);
                            } else {
                                // A delivered image is loaded from local storage when the file is
                                // present, and fetched remotely otherwise.
                                if (LocalMediaFileUtil.isMediaFileExists(convertView.getContext(),
                                    assetInfo.getAssetId())) {
                                    viewHolder.contentImageImageView.setImageLocal(assetInfo.getAssetId(),
                                        imgLp.width, imgLp.height, true);
                                } else {
                                    viewHolder.contentImageImageView.setImageRemote(assetInfo.getAssetId(),
                                        imgLp.width, imgLp.height, true);
                                }
                            }
                        }
                    }
                    break;
                case 7:
                    // face html 消息
                    viewHolder.contentTextContainer.setVisibility(View.VISIBLE);
                    FaceHtmlInfo faceHtmInfo = ChatMessage.contentOfFaceHtmlInfo(chatMessage);
                    if (faceHtmInfo != null) {
                        String actualText = faceHtmInfo.getSrc();
                        List<FaceHtmlInfoItem> faceInfos = faceHtmInfo.getItems();
                        // FaceManager turns the source text plus its face items into displayable
                        // text.
                        viewHolder.contentTextTextView.setText(FaceManager.fixTextForDisplay(
                            convertView.getContext(), actualText, faceInfos));
                    }
                    break;
                case 8:
                case 13:
                    // 拼车需求消息
                    viewHolder.contentCarpoolDemandContainer.setVisibility(View.VISIBLE);
                    CarpoolDemandBean demand = ChatMessage.contentOfCarpoolDemandInfo(chatMessage);
                    if (demand != null) {
                        // Either address may be missing, and a missing one shows as empty text
                        // instead of throwing.
                        String fromAddr = demand.getFromAddress() == null ? null : demand.getFromAddress().getAddress();
                        String toAddr = demand.getToAddress() == null ? null : demand.getToAddress().getAddress();
                        viewHolder.contentCarpoolDemandFromAddressTextView.setText(fromAddr);
                        viewHolder.contentCarpoolDemandToAddressTextView.setText(toAddr);
                        viewHolder.contentCarpoolDemandCostTextView.setText(String.valueOf(demand.getCost()));

                        // The demand type selects a carpool line whose title, followed by a colon,
                        // labels the card. An unknown type hides the label.
                        CarpoolLine carpoolLine = CarpoolManager.getInstance().getCarpoolLineDetail(demand.getType());
                        if (carpoolLine != null) {
                            viewHolder.contentCarpoolDemandCarpoolTypeTextView.setVisibility(View.VISIBLE);
                            viewHolder.contentCarpoolDemandCarpoolTypeTextView.setText(carpoolLine.getTitle() + ":");
                        } else {
                            viewHolder.contentCarpoolDemandCarpoolTypeTextView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 11:
                    // 拼车需求被取消，显示取消提示
                    viewHolder.contentCarpoolCancelContainer.setVisibility(View.VISIBLE);
                    CarpoolDemandConfirmInfo cancelDemandInfo = ChatMessage.contentOfCarpoolDemandConfirmInfo(chatMessage);
                    if (cancelDemandInfo != null) {
                        // Unlike the demand case, the addresses here are not null-checked. A
                        // missing demand or address throws, and getView catches that.
                        viewHolder.contentCarpoolCancelOrderNumberTextView.setText(String.valueOf(cancelDemandInfo.getOrderId()));
                        viewHolder.contentCarpoolCancelAddressTextView.setText(cancelDemandInfo.getDemandInfo()
                            .getFromAddress().getAddress()
                            + " → " + cancelDemandInfo.getDemandInfo().getToAddress().getAddress());
                        viewHolder.contentCarpoolCancelCostTextView.setText(String.valueOf(cancelDemandInfo.getDemandInfo()
                            .getCost()));
                    }
                    break;
                case 12:
                    // 拼车需求费用更改提示
                    viewHolder.contentCarpoolCostContainer.setVisibility(View.VISIBLE);
                    // Same parsing as types 8 and 13, shown as a route line plus the new cost.
                    CarpoolDemandBean demandInfo = ChatMessage.contentOfCarpoolDemandInfo(chatMessage);
                    if (demandInfo != null) {
                        viewHolder.contentCarpoolCostAddressTextView.setText(demandInfo.getFromAddress()
                            .getAddress()
                            + " → " + demandInfo.getToAddress().getAddress());
                        viewHolder.contentCarpoolCostCostTextView.setText(String.valueOf(demandInfo.getCost()));
                    }
                    break;
                case 10:
                    // 分享手机号
                    viewHolder.contentTextContainer.setVisibility(View.VISIBLE);
                    String text = chatMessage.getContent().getContent();
                    // The content is inserted into a formatted string resource instead of being
                    // shown raw.
                    viewHolder.contentTextTextView.setText(DataUtil.getStringWithFormat(convertView.getContext()
                        .getString(R.string.carpool_offer_share_phone_num), text));
                    break;
                case 100001:
                    // 显示替代文本
                    viewHolder.contentTextContainer.setVisibility(View.VISIBLE);
                    // Shows the message's alternative text instead of its main content.
                    text = chatMessage.getContent().getAlt();
                    viewHolder.contentTextTextView.setText(text);
                    break;
                default:
                    viewHolder.contentTextContainer.setVisibility(View.VISIBLE);
                    // Any other type shows the raw content as text, passed through FaceManager
                    // with no face items.
                    text = chatMessage.getContent().getContent();
                    viewHolder.contentTextTextView.setText(FaceManager.fixTextForDisplay(convertView.getContext(),
                        text, null));
                    break;
            }

        }
        // Records which message object this bubble now shows, for the identity check on the next
        // bind.
        parentView.setTag(R.id.tag_id_list_item_optimize, chatMessage);

        // 下面的代码每次都执行
        int contentType = ChatMessage.getContentType(chatMessage);
        switch (contentType) {
            case 1:
                // 语音消息
                viewHolder.contentVoiceContaienr.setVisibility(View.VISIBLE);
                AudioInfo info = ChatMessage.contentOfAudioInfo(chatMessage);
                if (info != null) {
                    viewHolder.contentVoiceTimeTextView.setText(info.getDuration() + "秒");

                    // Clamps the duration to 1..90 seconds, then widens the bubble linearly from
                    // 40 dp up to 190 dp. For example, 30 s gives 40 + 150*30/90 = 90 dp, 0 s is
                    // treated as 1 s and gives 41 dp, and 120 s is capped at 90 and gives 190 dp.
                    long referValue = Math.min(90L, Math.max(1L, info.getDuration()));
                    int minWidth = (int) (40f + 150L * referValue / 90f);
                    viewHolder.contentVoiceTimeTextView.setMinWidth(ViewUtil.dipToPx(convertView.getContext(),
                        minWidth));
                }

                // A missing audio info or no playing id shows the still icon.
                boolean currentPlaying = currentplayingVoiceId != null && info != null
                    && currentplayingVoiceId.equals(info.getAudioId());

                // The light or dark icon set depends on the bubble side. Each set has an animated
                // drawable used only while this clip is playing.
                if (isSendFromMe) {
                    viewHolder.contentVoiceVoiceImageView
                        .setImageResource(currentPlaying ? R.drawable.chat_receive_voice_anim_bg
                            : R.drawable.chat_receive_voice);
                } else {
                    viewHolder.contentVoiceVoiceImageView
                        .setImageResource(currentPlaying ? R.drawable.chat_receive_voice_dark_anim_bg
                            : R.drawable.chat_receive_voice_dark);
                }
                Drawable drawable = viewHolder.contentVoiceVoiceImageView.getDrawable();
                // An animated drawable does not run by itself once set, so it is started
                // explicitly on each bind while its clip plays.
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
                break;
            case 8:
            case 13:
                // 收到的拼车需求，未读时显示确认提示
                boolean isMyDemand = !isSendFromMe;
                if (isMyDemand) {
                    viewHolder.contentCarpoolDemandConfirmPrompt.setVisibility(chatMessage.getMessage().isRead()
                        ? View.GONE : View.VISIBLE);
                }
                break;
            default:

                break;
        }
    }

    /**
     * Cached references to one bubble's content views, grouped by message type, so a bind can
     * reset and fill them without searching the view tree.
     */
    class ContentViewHolder {
        // 文本消息
        View contentTextContainer;
        // 图片消息
        View contentImageContainer;
        // 语音消息
        View contentVoiceContaienr;
        // 拼车需求消息
        View contentCarpoolDemandContainer;
        // 拼车需求被取消提示
        View contentCarpoolCancelContainer;
        // 拼车需求费用更改提示
        View contentCarpoolCostContainer;

        // 文本消息
        TextView contentTextTextView;
        // 图片消息
        LazyLoadingImageView contentImageImageView;
        /**
         * Shown when an image load starts and hidden when the lazy loader reports the image was
         * got.
         */
        ProgressBar contentImageProgressBar;
        // 语音消息
        TextView contentVoiceTimeTextView;
        ImageView contentVoiceVoiceImageView;
        // 拼车需求消息
        TextView contentCarpoolDemandCarpoolTypeTextView;
        TextView contentCarpoolDemandFromAddressTextView;
        TextView contentCarpoolDemandToAddressTextView;
        TextView contentCarpoolDemandCostTextView;
        /**
         * Visibility is set by the always-run second pass, not the content pass.
         */
        View contentCarpoolDemandConfirmPrompt;
        // 拼车需求被取消提示
        TextView contentCarpoolCancelAddressTextView;
        TextView contentCarpoolCancelCostTextView;
        TextView contentCarpoolCancelOrderNumberTextView;
        // 拼车需求费用更改提示
        TextView contentCarpoolCostAddressTextView;
        TextView contentCarpoolCostCostTextView;
    }

    /**
     * Resets the spinner and error icon, then shows one of them only for the current user's own
     * messages: the spinner while sending, and the error icon after a failure. Both are looked up
     * from the whole row, so the first views with these ids in the layout are used.
     */
    private void constructPromptView(View convertView, final int position, final ChatMessage chatMessage) {
        View msgContentArea = convertView.findViewById(R.id.progress_bar);
        View errorIcon = convertView.findViewById(R.id.error);

        msgContentArea.setVisibility(View.GONE);
        errorIcon.setVisibility(View.GONE);

        if (isSendFromMe(chatMessage)) {
            View statusViewContainer = convertView.findViewById(R.id.status_area_container);
            // Clears the retry listener left by a recycled row, so only a row that failed to send
            // reacts to taps.
            statusViewContainer.setOnClickListener(null);

            if (chatMessage.getStatus() == ChatMessage.MSG_STATUS_SENDING) {
                msgContentArea.setVisibility(View.VISIBLE);
            } else if (chatMessage.getStatus() == ChatMessage.MSG_STATUS_SEND_FAIL) {
                errorIcon.setVisibility(View.VISIBLE);
                statusViewContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (eventListener != null) {
                            eventListener.onChatItemErrorIconClicked(position, chatMessage);
                        }
                    }
                });
            }
        }

        // Runs last, for every row, including rows from the current user, where it does nothing.
        updateMessageUnReadBadge(convertView, position, chatMessage);
    }

    /**
     * Compares the sender id with the signed-in user's id as longs. This decides the bubble side,
     * the status prompt and whether an unread badge or confirm prompt can appear.
     */
    private boolean isSendFromMe(ChatMessage chatMessage) {
        return ChatMessage.getSenderLongValue(chatMessage) == ContextManager.getInstance().getCurrentUserId();
    }

    /**
     * Callbacks for taps in a row. All four get the message; the avatar callback gets the user id
     * instead of the position.
     */
    public interface IChatDetailEventListener {
        public void onChatItemErrorIconClicked(int position, ChatMessage chatMessage);

        public void onChatItemUserPhotoClicked(long uuid, ChatMessage chatMessage);

        public void onChatItemContentClicked(int position, ChatMessage chatMessage);

        public void onChatItemContentLongClicked(int position, ChatMessage chatMessage);
    }

}
