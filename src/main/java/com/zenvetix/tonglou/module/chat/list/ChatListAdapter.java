/*
 * The adapter renders conversation snapshots from data that callers push in through setters: the
 * snapshot list, a user map that grows across calls, and two unread maps keyed by user id and by
 * room id. None of the setters refreshes the list, so the caller must call notifyDataSetChanged
 * after them. getView picks the room branch or the one-to-one branch for each snapshot. Tapping
 * the avatar is reported only for one-to-one rows.
 */
package com.zenvetix.tonglou.module.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.ChatRoomDetailBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.data.ChatHistorySnapshot;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per conversation snapshot: a one-to-one chat shows the other user, a room shows its
 * title. Each row shows the last message, its time and the unread count.
 */
public class ChatListAdapter extends BaseAdapter {

	public interface IItemEventListener {
		void onUserAvatarClicked(UserInfoBean user);
	}

	private List<ChatHistorySnapshot> snapshots;
	/**
	 * Grows across addUsers calls and is never cleared, so users fetched earlier stay available to
	 * later rows.
	 */
	private Map<Long, UserInfoBean> users = new HashMap<Long, UserInfoBean>();
	private Map<Long, Integer> chat1v1Badges = new HashMap<Long, Integer>();
	private Map<Long, Integer> chatRoomBadges = new HashMap<Long, Integer>();
	private IItemEventListener eventListener;

	public void setEventListener(IItemEventListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Replaces the list without notifying the view.
	 */
	public void setChatHistorySnapshots(List<ChatHistorySnapshot> snapshots) {
		this.snapshots = snapshots;
	}

	/**
	 * Users are kept across calls; a null map adds nothing.
	 */
	public void addUsers(Map<Long, UserInfoBean> users) {
		if (users != null) {
			this.users.putAll(users);
		}
	}

	public void setChat1v1UnreadMessageBadges(Map<Long, Integer> badges) {
		// A null map becomes an empty one, so lookups in getView never meet a null map.
		chat1v1Badges = badges == null ? new HashMap<Long, Integer>() : badges;
	}

	public void setChatRoomUnreadMessageBadges(Map<Long, Integer> badges) {
		chatRoomBadges = badges == null ? new HashMap<Long, Integer>() : badges;
	}

	@Override
	public int getCount() {
		return snapshots == null ? 0 : snapshots.size();
	}

	@Override
	public Object getItem(int position) {
		return snapshots.get(position);
	}

	/**
	 * The other user's id; 0 for a room.
	 */
	@Override
	public long getItemId(int position) {
		return snapshots.get(position).getUid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_history, parent, false);
		}
		ChatHistorySnapshot snapshot = snapshots.get(position);
		LazyLoadingImageView avatar = (LazyLoadingImageView) convertView.findViewById(R.id.avatar);
		TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
		Integer unread;
		// Room rows take their title from ChatManager's room cache and fall back to "群聊" when the
		// room or its info is not cached.
		if (ChatHistorySnapshot.isChatRoomHistorySnapshot(snapshot)) {
			ChatRoomDetailBean room = ChatManager.getInstance().getCachedChatRoom(snapshot.getChatRoomId());
			String title = room == null || room.getChatRoomInfo() == null ? null : room.getChatRoomInfo().getTitle();
			nameTextView.setText(title == null ? "群聊" : title);
			ViewUtil.prepareLazyLoadingImageView(avatar, null, R.drawable.default_avatar);
			// A recycled row may still carry a user listener from a one-to-one row, so it is
			// cleared here.
			avatar.setOnClickListener(null);
			avatar.setClickable(false);
			// Room counts are keyed by room id, not by uid.
			unread = chatRoomBadges.get(snapshot.getChatRoomId());
		} else {
			// The user may not have been added yet; the name is then cleared and the icon is
			// prepared with null.
			final UserInfoBean user = users.get(snapshot.getUid());
			nameTextView.setText(user == null ? null : user.getNickName());
			ViewUtil.prepareUserIcon(avatar, user);
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (eventListener != null) {
						eventListener.onUserAvatarClicked(user);
					}
				}
			});
			// One-to-one counts are keyed by the other user's uid.
			unread = chat1v1Badges.get(snapshot.getUid());
		}
		// Messages other than text carry a short stand-in text in alt.
		String alt = snapshot.getAlt();
		((TextView) convertView.findViewById(R.id.message)).setText(alt != null && alt.length() > 0 ? alt : snapshot.getMessage());
		((TextView) convertView.findViewById(R.id.time)).setText(ChatManager.formatChatListItemTime(parent.getContext(), snapshot.getMessageTime()));
		TextView badge = (TextView) convertView.findViewById(R.id.badge);
		// A missing or zero count hides the badge.
		badge.setVisibility(unread != null && unread > 0 ? View.VISIBLE : View.GONE);
		badge.setText(String.valueOf(unread));
		return convertView;
	}
}
