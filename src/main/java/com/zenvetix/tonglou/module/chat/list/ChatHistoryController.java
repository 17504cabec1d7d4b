package com.zenvetix.tonglou.module.chat.list;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.data.ChatHistorySnapshot;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ChatHistoryController implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,Observer {

	public interface IChatHistoryMultiChoiceModeActionListener {
		void onHistoryListCreateActionMode();
		void onHistoryListDestoryActionMode();
	}
	
	private CommonActivity activity;

	private ChatListAdapter viewAdapter = new ChatListAdapter();
	private boolean isInChoiceMode;
	private IChatHistoryMultiChoiceModeActionListener actionListener;

	private View view;

	public ChatHistoryController(CommonActivity activity, ViewGroup parentView) {
		this.activity = activity;
		
		view = LayoutInflater.from(activity).inflate(R.layout.fragment_chat_list, parentView,false);
		
		init(view);
	}
	
	public void setMultiChoiceModeListener(IChatHistoryMultiChoiceModeActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	public View getView(){
		return view;
	}
	
	public void reloadView(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				reloadData();
				updateAllMessageBadges();
			}
		});
	}

	private void init(View v) {
		final ListView listView = (ListView) v.findViewById(R.id.listview);
		listView.setAdapter(viewAdapter);
		
        viewAdapter.setEventListener(new ChatListAdapter.IItemEventListener() {

			@Override
			public void onUserAvatarClicked(UserInfoBean user) {
				if (!isInChoiceMode && user != null) {
					FlowUtil.startUserProfile(activity, user.getUserId());
				}
			}
        	
        });
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				isInChoiceMode = true;
				if (actionListener != null) {
					actionListener.onHistoryListCreateActionMode();
				}
	            
	            menu.add(0, 1, 0, R.string.delete);
	            
	            return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return true;
			}

			@Override
			public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
				 if (item.getItemId() == 1) {
					 final List<Long> itemIds = new ArrayList<Long>();
					 
					 SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
					 for (int i = 0; i < viewAdapter.getCount(); i++) {
						 if (checkedPositions.get(i)) {
							 itemIds.add(viewAdapter.getItemId(i));
						 }
					 }
					 if (itemIds.size() == 0) {
						 mode.finish();
						 return false;
					 }

					 ViewUtil.showPopupMenu(activity, true, activity.getString(R.string.un_redo), Arrays.asList(activity.getString(R.string.delete), activity.getString(R.string.cancel)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								ChatManager.getInstance().clearChat1v1HistoryMessage(activity, itemIds, null);
								reloadData();
								mode.finish();
							}
						}
					 });
				 }
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				isInChoiceMode = false;
				if (actionListener != null) {
					actionListener.onHistoryListDestoryActionMode();
				}
			}
        });
        
		reloadData();
		updateAllMessageBadges();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatHistorySnapshot item = (ChatHistorySnapshot) viewAdapter.getItem(position);
		FlowUtil.startChat1v1(view.getContext(), item.getUid());
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int itemPosition, long id) {
		ViewUtil.showPopupMenu(activity, Arrays.asList(activity.getString(R.string.delete_chat_history)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						final ChatHistorySnapshot item = (ChatHistorySnapshot) viewAdapter.getItem(itemPosition);
						if (ChatHistorySnapshot.isChatRoomHistorySnapshot(item)) {
			                // Chat rooms are hidden on the server before their local history is cleared
							final long chatRoomId = item.getChatRoomId();
							activity.showLoading();
							ChatManager.getInstance().requestHideChatRoom(activity, chatRoomId, new AbstractManager.INetworkDataListener<Void>() {
								
								@Override
								public void actionFinish(boolean success, Void data, HttpResponse resp) {
									activity.hideLoading();
									if (success) {
										ChatManager.getInstance().clearChatRoomHistoryMessage(activity, Arrays.asList(chatRoomId), null);
										reloadData();
									} else {
										ViewUtil.showNetworkErrorMessage(activity);
									}
								}
							});
						} else {
							ChatManager.getInstance().clearChat1v1HistoryMessage(activity, Arrays.asList(item.getUid()), null);
							reloadData();
						}
						break;
					default:
						break;
				}
			}
		});
		return true;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				reloadData();
				updateBlankButtonStatus();
				updateAllMessageBadges();
			}
		});

	}
	
	private void updateBlankButtonStatus() {
		try {
			view.findViewById(R.id.no_result).setVisibility(viewAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reloadData() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final List<ChatHistorySnapshot> snapshots = ChatManager.getInstance().getChatHistorySnapshotsCopy();
				
				ChatManager.fetchUsers(activity, snapshots, new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {
					
					@Override
					public void actionFinish(boolean success, final Map<Long, UserInfoBean> data, HttpResponse resp) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								viewAdapter.addUsers(data);
								viewAdapter.notifyDataSetChanged();
							}
						});
					}
				});
				viewAdapter.setChatHistorySnapshots(snapshots);
				viewAdapter.notifyDataSetChanged();
				updateBlankButtonStatus();
			}
		});
	}

	private void updateAllMessageBadges() {
		final List<Long> chatRoomIds = new ArrayList<Long>();
		final List<Long> userIds = new ArrayList<Long>();
		List<ChatHistorySnapshot> chs = ChatManager.getInstance().getChatHistorySnapshotsCopy();
		for (ChatHistorySnapshot chatHistorySnapshot : chs) {
			if (ChatHistorySnapshot.isChatRoomHistorySnapshot(chatHistorySnapshot)) {
				chatRoomIds.add(chatHistorySnapshot.getChatRoomId());
			} else {
				userIds.add(chatHistorySnapshot.getUid());
			}
		}
		ChatManager.getInstance().queryUnReadChat1v1MessageCount(userIds, new ChatManager.IChatMessageActionResult<Map<Long, Integer>>() {
			
			@Override
			public void actionFinish(final boolean query1v1StatusSuccess, final Map<Long, Integer> query1v1Result) {
				ChatManager.getInstance().queryUnReadChatRoomMessageCount(chatRoomIds, new ChatManager.IChatMessageActionResult<Map<Long, Integer>>() {
					@Override
					public void actionFinish(final boolean queryChatRoomStatusSuccess, final Map<Long, Integer> queryChatRoomResult) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (query1v1StatusSuccess) {
									viewAdapter.setChat1v1UnreadMessageBadges(query1v1Result);
								}
								if (queryChatRoomStatusSuccess) {
									viewAdapter.setChatRoomUnreadMessageBadges(queryChatRoomResult);
								}
								reloadData();
							}
						});
					}
				});
			}
		});
	}
	
}
