/*
 * Collects every member of every ambassador group into one flat list and lets the user find one by
 * typing part of a nickname, then returns that member's id to the caller. onCreate fills the list
 * from the manager singleton. GAAutoCompleter.search filters the list, caches the matches per
 * keyword and, if the box still holds that keyword, redraws through updateUi. ViewAdapter renders
 * the cached matches, and choosing a row ends the screen with RESULT_OK and the id in the "userId"
 * extra.
 */
package com.zenvetix.tonglou.module.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.GreenChinaMemberGroups;
import com.zenvetix.tonglou.bean.GreenChinaMemberGroupsList;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.GreenAmbassaborsManger;
import com.zenvetix.tonglou.module.CommonSearchActivity;
import com.zenvetix.tonglou.ui.ActionBarSearchView;
import com.zenvetix.tonglou.ui.AutoCompleter;
import com.zenvetix.tonglou.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchGreenAmbassadorsActivity extends CommonSearchActivity {
    /**
     * Flattened members of all groups, filled once in onCreate and only read afterwards by search.
     */
    private List<UserInfoBean> users = new ArrayList<UserInfoBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GreenChinaMemberGroupsList ambassabors = GreenAmbassaborsManger.getInstance().getAmbassabors();
        // A null group list or null member list is skipped rather than failing, so partial data
        // still yields whatever members exist.
        if (ambassabors != null && ambassabors.getGroups() != null) {
            for (GreenChinaMemberGroups groups : ambassabors.getGroups()) {
                if (groups.getMembers() != null) {
                    users.addAll(groups.getMembers());
                }
            }
        }
        // With nobody to search, the screen closes at once without setting a result.
        if (users.size() == 0) {
            finish();
        }
    }

    @Override
    protected String getSearchHint() {
        return "输入用户名";
    }

    @Override
    protected AutoCompleter<?> generateAutoCompleter(
            ActionBarSearchView searchView, ListView resultsListView) {
        return new GAAutoCompleter(this, searchView, resultsListView);
    }

    /**
     * Searches only the in-memory member list, storing each result in resultCache before asking
     * for a redraw.
     */
    class GAAutoCompleter extends AutoCompleter<UserInfoBean> {
        private ViewAdapter viewAdapter;
        private ActionBarSearchView searchView;

        public GAAutoCompleter(Activity activity,
                ActionBarSearchView searchView, ListView resultsListView) {
            super(activity, searchView.getEditText(), resultsListView);
            this.searchView = searchView;
        }

        @Override
        public void onItemSelect(int position) {
            Intent intent = new Intent();
            // getItemId returns the member's user id, so the extra is a long id, not the row
            // position.
            intent.putExtra("userId", viewAdapter.getItemId(position));
            SearchGreenAmbassadorsActivity.this.setResult(Activity.RESULT_OK, intent);
            SearchGreenAmbassadorsActivity.this.finish();
        };

        @Override
        public ListAdapter getAdapter() {
            // Created lazily here; updateUi and onItemSelect use viewAdapter directly, so they
            // rely on getAdapter having run first.
            if (viewAdapter == null) {
                viewAdapter = new ViewAdapter();
            }
            return viewAdapter;
        }

        @Override
        public void updateUi() {
            String keyword = editText.getText().toString();
            if (keyword == null) {
                keyword = "";
            }
            // Reads what search stored for this exact text; if nothing comes back, the adapter
            // gets null and getCount treats that as zero rows.
            List<UserInfoBean> users = resultCache.get(keyword);
            viewAdapter.setUsers(users);
            viewAdapter.notifyDataSetChanged();
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void search(final String keyword) {
            showLoading();
            List<UserInfoBean> result = new ArrayList<UserInfoBean>();
            // A blank or whitespace-only keyword skips matching and caches an empty list, which
            // clears the list.
            if (keyword.trim().length() != 0) {
                // Both the keyword and each nickname go through PinyinUtil.getPinyin and
                // upper-casing, so the test is a case-insensitive substring match on those forms;
                // a keyword whose form is AB matches a nickname whose form is XABY.
                String keyworkPinyin = PinyinUtil.getPinyin(keyword)
                        .toUpperCase();
                for (UserInfoBean user : SearchGreenAmbassadorsActivity.this.users) {
                    // Skips a user already added, so a member listed in several groups appears
                    // once when equals treats the entries as the same.
                    if (!result.contains(user)) {
                        String pinyin = PinyinUtil.getPinyin(user.getNickName())
                                .toUpperCase();
                        if (pinyin.contains(keyworkPinyin)) {
                            result.add(user);
                        }
                    }
                }
            }
            resultCache.put(keyword, result);
            // Only a search for the text still in the box redraws; an older search whose keyword
            // has since changed just leaves its result in the cache.
            if (keyword.equals(editText.getText().toString())) {
                searchView.post(new Runnable() {
                    @Override
                    public void run() {

                        hideLoading();
                        updateUi();
                    }
                });

            }
        }

        @Override
        protected void showLoading() {
            // Posting to the view runs the indicator change on the UI thread, whatever thread
            // calls this method.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.showLoading();
                }
            });
        }

        @Override
        protected void hideLoading() {
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.hideLoading();
                }
            });
        }

    }

    /**
     * Shows nicknames in the city-list row layout, hiding its title and bottom divider so each row
     * is a single text line.
     */
    class ViewAdapter extends BaseAdapter {
        List<UserInfoBean> users;

        public void setUsers(List<UserInfoBean> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            // A null list, as before any search has finished, means no rows.
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return users.get(position).getUserId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent
                        .getContext());
                view = inflater.inflate(R.layout.list_item_select_city, parent,
                        false);
            }
            view.findViewById(R.id.title).setVisibility(View.GONE);
            View contentView = view.findViewById(R.id.content);
            contentView.setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.content_text))
                    .setText(((UserInfoBean) getItem(position)).getNickName());
            contentView.findViewById(R.id.bottom_divider).setVisibility(
                    View.GONE);
            return view;
        }

    }
}
