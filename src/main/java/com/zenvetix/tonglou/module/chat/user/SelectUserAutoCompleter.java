/*
 * Autocompletes chat users. On construction it loads the user's recent chat partners as the entry
 * for empty text. Typing runs a server search whose returned ids are then resolved to profiles.
 * Each keyword's rows are stored in the inherited resultCache and drawn by the inner adapter.
 * updateUi always reads the entry for the text currently in the field, so a late response is
 * cached but only appears if its keyword matches what is typed. Choosing a row returns that user's
 * id with RESULT_OK and closes the activity.
 */
package com.zenvetix.tonglou.module.chat.user;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.UsersResponseBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.user.SearchUserRequest;
import com.zenvetix.tonglou.network.user.SearchUserResponse;
import com.zenvetix.tonglou.ui.AutoCompleter;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 选择聊天用户的自动补全器
 */

public class SelectUserAutoCompleter extends AutoCompleter<UserInfoBean> {

    /**
     * Created lazily by getAdapter; updateUi and onItemSelect use the field directly, so
     * getAdapter must have run before them.
     */
    private ViewAdapter adapter;

    @SuppressWarnings("unchecked")
    public SelectUserAutoCompleter(final Activity activity, EditText edittext, ListView listView) {
        super(activity, edittext, listView);

        final List<Long> historyUsers = ChatManager.getInstance().getHistoryUsers();
        // Loading is shown and a fetch started only when there is chat history. Otherwise nothing
        // is cached for empty text, and the adapter gets null, which getCount treats as zero rows.
        if (historyUsers != null && historyUsers.size() > 0) {
            showLoading();
            UserManager.getInstance().fetchUsers(activity, historyUsers, false, new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {

                @Override
                public void actionFinish(boolean succ, Map<Long, UserInfoBean> data, HttpResponse response) {
                    hideLoading();
                    // The rows are built from UserManager's cache whatever succ is, in history
                    // order. If getCachedUser returns null for an id, that row is blank and cannot
                    // be selected.
                    List<UserInfoBean> historyUserInfos = new ArrayList<UserInfoBean>();
                    for (Long userId : historyUsers) {
                        historyUserInfos.add(UserManager.getInstance().getCachedUser(userId));
                    }
                    // The empty-string key holds the history, so clearing the field shows recent
                    // partners again. search never overwrites it because it returns early on empty
                    // input.
                    resultCache.put("", historyUserInfos);
                    // runOnUiThread keeps the adapter update on the UI thread, whichever thread
                    // delivers the callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUi();
                        }
                    });

                }
            });
        }

    }

    @Override
    public void onItemSelect(int position) {
        // Unresolved users are null rows and are ignored.
        if (adapter.getItem(position) == null)
            return;
        // For a non-null row, getItemId is the user's id, so this is the id handed back to the
        // caller.
        long userId = adapter.getItemId(position);
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public ListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ViewAdapter();
        }
        return adapter;
    }

    @Override
    public void updateUi() {
        String keyword = editText.getText().toString();
        if (keyword == null)
            keyword = "";
        List<UserInfoBean> result = resultCache.get(keyword);
        adapter.setUsers(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void search(String keyword) {
        // Empty input is served by the history entry under "", not by a server query.
        if (keyword == null || keyword.length() == 0)
            return;
        showLoading();
        SearchUserRequest request = new SearchUserRequest(activity, keyword, 10);
        NetworkTask.execute(request, new IActionListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // If the bean is null or the id list is empty, the search ends with only the
                // loading indicator cleared and the cache left unchanged.
                SearchUserResponse searchUserResponse = new SearchUserResponse(response);
                UsersResponseBean userResBean = searchUserResponse.getUsersResponseBean();
                if (userResBean != null) {
                    final List<Long> userIds = userResBean.getUserIds();
                    if (userIds != null && userIds.size() > 0) {
                        // The search returns only ids, so the profiles are fetched before any rows
                        // are built from getCachedUser.
                        UserManager.getInstance().fetchUsers(activity, userIds, false, new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {
                            @Override
                            public void actionFinish(boolean succ, Map<Long, UserInfoBean> data, HttpResponse response) {
                                hideLoading();
                                ArrayList<UserInfoBean> result = new ArrayList<UserInfoBean>();
                                for (int i = 0; i < userIds.size(); i++) {
                                    Long id = userIds.get(i);
                                    // The current user is skipped, and the server's order is
                                    // otherwise kept. Example: ids [5, 7, 9] with current user 7
                                    // give rows for 5 and 9.
                                    if (id == ContextManager.getInstance().getCurrentUserId())
                                        continue;
                                    UserInfoBean user = UserManager.getInstance().getCachedUser(id);
                                    result.add(user);
                                }
                                // The rows are stored under this request's keyword even if the
                                // field has changed since, and updateUi shows them only while that
                                // text matches.
                                resultCache.put(keyword, result);
                                Runnable run = new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUi();
                                    }
                                };
                                // Posting to the EditText runs updateUi on the UI thread.
                                editText.post(run);
                            }
                        });
                    } else {
                        hideLoading();
                    }
                } else {
                    hideLoading();
                }
            }
        });
    }

    @Override
    protected void showLoading() {
        ((CommonActivity) activity).showActionbarLoading();
    }

    @Override
    protected void hideLoading() {
        ((CommonActivity) activity).hideActionbarLoading();
    }

    /**
     * 
     * ViewAdapter
     */
    class ViewAdapter extends BaseAdapter {

        /**
         * Null until the first updateUi. getCount treats null as empty, while getItem and
         * getItemId index the list directly.
         */
        List<UserInfoBean> users;

        public void setUsers(List<UserInfoBean> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            UserInfoBean user = users.get(position);
            // INVALID_ROW_ID marks a row whose user could not be resolved.
            return user == null ? ListView.INVALID_ROW_ID : user.getUserId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is given. Every field is set again below, so a
            // reused row keeps no old content.
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_select_user, parent, false);
            LazyLoadingImageView avatarImageView = (LazyLoadingImageView) convertView.findViewById(R.id.avatar);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
            TextView addressTextView = (TextView) convertView.findViewById(R.id.address);

            // For a null user, the name and zone are cleared and prepareUserIcon is given the
            // null.
            UserInfoBean user = (UserInfoBean) getItem(position);
            ViewUtil.prepareUserIcon(avatarImageView, user);
            nameTextView.setText(user == null ? null : user.getNickName());
            addressTextView.setText(user == null ? null : user.getZoneName());
            return convertView;
        }

    }

}
