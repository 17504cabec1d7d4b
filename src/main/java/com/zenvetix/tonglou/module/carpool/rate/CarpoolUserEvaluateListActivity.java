/*
 * The activity fetches the comments one user received, along with a map of the commenting users,
 * through CarpoolManager. On success both are stored on the UI thread and the adapter is notified;
 * on failure an error dialog offers a retry that runs load again. The adapter's
 * notifyDataSetChanged also shows or hides the empty-state view, so the empty state follows every
 * refresh. Tapping a row opens the profile of the user who wrote that comment.
 */
package com.zenvetix.tonglou.module.carpool.rate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.CarpoolOrderCommentBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.List;
import java.util.Map;

/**
 * 某个用户收到的拼友评价列表。
 */
public class CarpoolUserEvaluateListActivity extends CommonActivity {
	/**
	 * Null until the first successful load; the adapter reports 0 rows until then.
	 */
	private List<CarpoolOrderCommentBean> comments;
	/**
	 * Commenting users keyed by user id. A comment whose author is missing here shows no name.
	 */
	private Map<Long, UserInfoBean> users;
	private ViewAdapter viewAdapter = new ViewAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview);
		((TextView) findViewById(R.id.no_result_textview)).setText("还没有拼友评价");
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(viewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getUserId is the author of the comment, the same key the adapter uses to look up
				// the name and avatar.
				FlowUtil.startUserProfile(getActivity(), comments.get(position).getUserId());
			}
		});
		load();
	}

	private void load() {
		showActionbarLoading();
		// The rated user's id comes from the KEY_L_USER_ID extra, and 0 when it is absent.
		CarpoolManager.getInstance().queryOrdersComment(getActivity(), getIntent().getLongExtra("KEY_L_USER_ID", 0),
				new AbstractManager.INetworkData2Listener<List<CarpoolOrderCommentBean>, Map<Long, UserInfoBean>>() {
					@Override
					public void actionFinish(final boolean success, final List<CarpoolOrderCommentBean> data,
							final Map<Long, UserInfoBean> userMap, HttpResponse response) {
						hideActionbarLoading();
						if (success) {
							// Both fields are set and the adapter notified in one runnable on the
							// UI thread, so rows are never bound against a half-updated pair.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									comments = data;
									users = userMap;
									viewAdapter.notifyDataSetChanged();
								}
							});
						} else {
							ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A retry repeats the whole request, including the loading
									// indicator.
									load();
								}
							}, null);
						}
					}
				});
	}

	class ViewAdapter extends BaseAdapter {
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Runs after every refresh, so the empty-state view always matches the current row
			// count.
			findViewById(R.id.no_result).setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public int getCount() {
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_carpool_user_evaluate, parent, false);
			}
			CarpoolOrderCommentBean comment = comments.get(position);
			// users may still be null, or may lack the author; in both cases the avatar is
			// prepared with null and the name is cleared.
			UserInfoBean user = users == null ? null : users.get(comment.getUserId());
			ViewUtil.prepareUserIcon((LazyLoadingImageView) convertView.findViewById(R.id.avatar), user);
			((TextView) convertView.findViewById(R.id.name)).setText(user == null ? null : user.getNickName());
			String status = comment.getStatus();
			((TextView) convertView.findViewById(R.id.rate)).setText(
					"VERY_GOOD".equals(status) ? "非常满意" : "NOT_BAD".equals(status) ? "一般" : "UNSATISFY".equals(status) ? "不满意" : null);
			TextView commentTextView = (TextView) convertView.findViewById(R.id.comment);
			commentTextView.setText(comment.getComment());
			// Empty or null comment text hides the comment line instead of leaving a blank row.
			commentTextView.setVisibility(comment.getComment() == null || comment.getComment().length() == 0 ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
