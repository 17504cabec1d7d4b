/*
 * Gives the shared search screen its hint text and a user-specific auto-completer, so searches on
 * this screen run through UserSearchAutoCompleter bound to the given search view and results list.
 */
package com.zenvetix.tonglou.module.user.search;

import android.widget.ListView;

import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.module.CommonSearchActivity;
import com.zenvetix.tonglou.ui.ActionBarSearchView;
import com.zenvetix.tonglou.ui.AutoCompleter;

public class UserSearchActivity extends CommonSearchActivity {
	@Override
	protected String getSearchHint() {
		return "输入楼友昵称";
	}

	@Override
	protected AutoCompleter<UserInfoBean> generateAutoCompleter(
			ActionBarSearchView searchView, ListView resultsListView) {
		UserSearchAutoCompleter autoCompleter = new UserSearchAutoCompleter(
				this, searchView, resultsListView);
		return autoCompleter;
	}
}
