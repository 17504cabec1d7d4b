/*
 * Lets the user vote for one member from grouped ambassador lists, or skip voting, and then opens
 * a web page. The groups come from GreenAmbassaborsManger and are shown in a pinned-header list
 * with one section per group. The chosen member is kept in the adapter's selectUserId.
 * onUserSelected and onUserDeselected mirror that choice by swapping the confirm and ignore
 * buttons. A member can be chosen from a row's agree button or from the search screen's result.
 * Once hasVoteHint reports a vote, the row buttons and the search menu are not shown.
 */
package com.zenvetix.tonglou.module.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.GreenChinaMemberGroups;
import com.zenvetix.tonglou.bean.GreenChinaMemberGroupsList;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.GreenAmbassaborsManger;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.home.HomeActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.ui.listview.PinnedHeaderListView;
import com.zenvetix.tonglou.ui.listview.SectionedBaseAdapter;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.List;

public class GreenAmbassadorsActivity extends CommonActivity {

	/**
	 * Lets onActivityResult recognise the result returned by SearchGreenAmbassadorsActivity.
	 */
	private static final int REQUEST_CODE_SEARCH_AMBASSADORS = 10001;
	private ViewAdapter viewAdapter;
	PinnedHeaderListView listView;
	
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_green_ambassadors);
		GreenChinaMemberGroupsList groupList = GreenAmbassaborsManger.getInstance().getAmbassabors();
		// With no cached groups there is nothing to show, so the screen closes at once and the
		// adapter and list stay null.
		if (groupList == null) {
			finish();
		} else {
			setTitle(groupList.getTitle());
			viewAdapter = new ViewAdapter();
			viewAdapter.setGroupsList(groupList);
			viewAdapter.setHasVoteAlready(GreenAmbassaborsManger.getInstance().hasVoteHint());
			
			listView = (PinnedHeaderListView) findViewById(R.id.listview);
			listView.addFooterView(getLayoutInflater().inflate(R.layout.activity_green_ambassadors_list_bottom, null));
			listView.setPinAdapter(viewAdapter);
			
			// The screen starts with nothing selected: ignore is shown and confirm is hidden.
			findViewById(R.id.confirm).setVisibility(View.GONE);
			findViewById(R.id.ignore).setVisibility(View.VISIBLE);			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SEARCH_AMBASSADORS) {
			if (resultCode == RESULT_OK) {
				// A userId of 0, whether missing or returned as 0, counts as no selection, and the
				// screen is left unchanged.
				long userId = data.getLongExtra("userId", 0);
				if (userId != 0) {
					viewAdapter.setSelectUserId(userId);
					viewAdapter.notifyDataSetChanged();
					
					onUserSelected(userId);
					
					// The index counts header rows too, and the list scrolls to it with a 30dp top
					// offset. A result of -1 (not found) is skipped.
					int index = viewAdapter.getIndexOfUser(userId);
					if (index > 0 && index < viewAdapter.getCount()) {
						listView.setSelectionFromTop(index, ViewUtil.dipToPx(getActivity(), 30));
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The search icon is added only when no vote has been recorded yet.
    	if (!GreenAmbassaborsManger.getInstance().hasVoteHint()) {
            ViewUtil.addActionbarImageMenu(menu, R.drawable.navbar_search_icon, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SearchGreenAmbassadorsActivity.class);
					startActivityForResult(intent, REQUEST_CODE_SEARCH_AMBASSADORS);
				}
			});
    	}
        return super.onCreateOptionsMenu(menu);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	// Up navigation opens home through FlowUtil instead of the superclass handling.
    	if (item.getItemId() == android.R.id.home) {
    		FlowUtil.startHome(this);
    		handled = true;
    	}
    	if (!handled) {
    		handled = super.onOptionsItemSelected(item);
    	}
    	return handled;
    }
	
	/**
	 * Back is passed on only when HomeActivity started this screen for a result. Otherwise the
	 * back press is consumed and nothing happens.
	 */
	@Override
	public void onBackPressed() {
		if (isStartFromHome()) {
			super.onBackPressed();
		}
	}
	
	/**
	 * With a selection, the vote is sent first and the web page opens only on success, then this
	 * screen finishes. Without a selection the page opens and this screen stays open.
	 */
	public void onConfirmButtonClicked(View view) {
		Long selectUser = viewAdapter.getSelectedUserId();
		if (selectUser != null) {
			// vote first
			showLoading();
			GreenAmbassaborsManger.getInstance().requestVote(this, selectUser, new AbstractManager.INetworkDataListener<Boolean>() {
				@Override
				public void actionFinish(boolean success, Boolean data, HttpResponse response) {
					hideLoading();
					if (success) {
						// return to web page
						FlowUtil.startWebView(getActivity(), getUrl(), null);
						finish();
					} else {
						ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The retry passes a null view, and the method never reads its
								// view argument.
								onConfirmButtonClicked(null);
							}
						}, null);
					}
				}
			});
		} else {
			// return to web page
			FlowUtil.startWebView(getActivity(), getUrl(), null);
		}
	}
	
	public void onIgnoreButtonClicked(View view) {
		FlowUtil.startWebView(this, getUrl(), null);
	}
	
	private void onUserSelected(long userId) {
		findViewById(R.id.confirm).setVisibility(View.VISIBLE);
		findViewById(R.id.ignore).setVisibility(View.GONE);
	}
	
	private void onUserDeselected(long userId) {
		findViewById(R.id.confirm).setVisibility(View.GONE);
		findViewById(R.id.ignore).setVisibility(View.VISIBLE);
	}

	/**
	 * This is true only when the screen was started for a result and the caller's class is
	 * HomeActivity.
	 */
	private boolean isStartFromHome() {
		return getCallingActivity() != null
				&& HomeActivity.class.getName().equals(getCallingActivity().getClassName());
	}

	private String getUrl() {
		// This builds a relative page path that carries the current user's id.
		return "/client/reduce_co2.html?userId=" + ContextManager.getInstance().getCurrentUserId() + "&ssoToken=";
	}
	
	
	/**
	 * Sections are member groups and rows are members. A row position of -1 makes getItem return
	 * null and getItemId return 0.
	 */
	class ViewAdapter extends SectionedBaseAdapter {
		GreenChinaMemberGroupsList groupsList;
		boolean hasVoteAlready;
		Long selectUserId;

		public void setGroupsList(GreenChinaMemberGroupsList groupsList) {
			this.groupsList = groupsList;
		}

		public void setHasVoteAlready(boolean hasVoteAlready) {
			this.hasVoteAlready = hasVoteAlready;
		}
		
		// flat list position of the user, counting one row per section header
		private int getIndexOfUser(long userId) {
			// Starting at -1 gives the first header index 0. For groups of 2 and 3 members, the
			// second member of the second group is 5: headers take 0 and 3, members take 1, 2 and
			// 4, 5.
			int index = -1;
			if (groupsList != null && groupsList.getGroups() != null) {
				for (GreenChinaMemberGroups group : groupsList.getGroups()) {
					index++;
					if (group.getMembers() != null) {
						for (UserInfoBean user : group.getMembers()) {
							index++;
							if (user.getUserId() == userId) {
								return index;
							}
						}
					}
				}
			}
			return -1;
		}

		public void setSelectUserId(Long selectUserId) {
			this.selectUserId = selectUserId;
		}

		private Long getSelectedUserId() {
			return selectUserId;
		}

		@Override
		public Object getItem(int section, int position) {
			return position == -1 ? null : groupsList.getGroups().get(section).getMembers().get(position);
		}

		@Override
		public long getItemId(int section, int position) {
			return position == -1 ? 0 : groupsList.getGroups().get(section).getMembers().get(position).getUserId();
		}

		@Override
		public int getSectionCount() {
			return (groupsList == null || groupsList.getGroups() == null) ? 0 : groupsList.getGroups().size(); 
		}

		@Override
		public int getCountForSection(int section) {
			// This expects groupsList and its groups to be non-null, which getSectionCount ensures
			// by reporting 0 sections otherwise.
			List<UserInfoBean> members = groupsList.getGroups().get(section).getMembers();
			return members == null ? 0 : members.size();
		}

		@Override
		public View getItemView(int section, int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_green_ambassadors, parent, false);
			}
			// Rows and headers share one layout, so each binding hides the part it does not use.
			view.findViewById(R.id.list_item_green_ambassadors_title).setVisibility(View.GONE);
			View contentView = view.findViewById(R.id.list_item_green_ambassadors_content);

			final UserInfoBean user = (UserInfoBean) getItem(section, position);
			LazyLoadingImageView avatarImageView = (LazyLoadingImageView) contentView.findViewById(R.id.avatar);
			TextView nameTextView = (TextView) contentView.findViewById(R.id.nickname);
			TextView descTextView = (TextView) contentView.findViewById(R.id.desc);
			TextView introTextView = (TextView) contentView.findViewById(R.id.intro);
			ViewUtil.prepareUserIcon(avatarImageView, user);
			nameTextView.setText(user == null ? null : user.getNickName());
			descTextView.setText(user == null ? null : user.getIntro());
			introTextView.setText(user == null ? null : user.getDesc());

			View agreeButton = contentView.findViewById(R.id.agree_button);
			View selectButton = contentView.findViewById(R.id.select_button);

			// Once a vote is recorded, no buttons show. With nothing selected, every row offers
			// agree. With a selection, only the chosen row shows the select button.
			if (hasVoteAlready) {
				agreeButton.setVisibility(View.GONE);
				selectButton.setVisibility(View.GONE);
			} else if (selectUserId == null){
				agreeButton.setVisibility(View.VISIBLE);
				selectButton.setVisibility(View.GONE);
			} else if (selectUserId.longValue() == user.getUserId()) {
				agreeButton.setVisibility(View.GONE);
				selectButton.setVisibility(View.VISIBLE);
			} else {
				agreeButton.setVisibility(View.GONE);
				selectButton.setVisibility(View.GONE);
			}
			// Listeners are set again on each bind because a recycled view may now show a
			// different user. Agree selects this user and redraws every row, and select clears the
			// selection.
			agreeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user != null) {
						selectUserId = user.getUserId();
						notifyDataSetChanged();
						onUserSelected(user.getUserId());
					}
				}
			});
			selectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user != null) {
						selectUserId = null;
						notifyDataSetChanged();
						onUserDeselected(user.getUserId());
					}
				}
			});

			return view;
		}

		@Override
		public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_green_ambassadors, parent, false);
			}
			// Header rows hide the member content and show only the group title.
			view.findViewById(R.id.list_item_green_ambassadors_content).setVisibility(View.GONE);
			View titleView = view.findViewById(R.id.list_item_green_ambassadors_title);
			titleView.setVisibility(View.VISIBLE);
			TextView title = (TextView) titleView.findViewById(R.id.title);
			title.setText(groupsList.getGroups().get(section).getTitle());
			return view;
		}

	}
}
