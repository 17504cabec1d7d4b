/*
 * Runs a zone search screen on top of CommonSearchActivity, supplying a hint, an autocompleter and
 * the result handling. The autocompleter starts from the zones the caller passes in as JSON. A
 * zone created from here goes back to the caller unchanged.
 */
package com.zenvetix.tonglou.module.zone;

import android.content.Intent;
import android.widget.ListView;

import com.zenvetix.tonglou.app.ICommonActivityRequestCode;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.module.CommonSearchActivity;
import com.zenvetix.tonglou.ui.ActionBarSearchView;
import com.zenvetix.tonglou.ui.AutoCompleter;
import com.zenvetix.tonglou.util.JsonUtil;

/**
 * 搜索小区或楼宇。以 RESULT_OK 返回 "zones"（JSON 列表）和 "selectedIndex"；搜不到时可新建小区，
 * 新建的结果同样原样返回。
 */
public class ZoneSearchActivity extends CommonSearchActivity {

	@Override
	protected String getSearchHint() {
		// A caller may set its own hint through this extra; without it the default text is shown.
		String hint = getIntent().getStringExtra("KEY_S_SEARCH_HINT");
		return hint == null ? "输入小区或楼宇名称" : hint;
	}

	@Override
	protected AutoCompleter<ZoneBean> generateAutoCompleter(ActionBarSearchView searchView, ListView resultsListView) {
		ZoneSearchAutoCompleter autoCompleter = new ZoneSearchAutoCompleter(this, searchView, resultsListView);
		// Shown while the keyword is empty.
		autoCompleter.initialZones = JsonUtil.fromJsonStringToList(getIntent().getStringExtra("zones"), ZoneBean.class);
		return autoCompleter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A zone added successfully ends the search at once, so the caller gets the add screen's
		// data as this screen's result. Any other request or result code goes to the base class.
		if (requestCode == ICommonActivityRequestCode.REQUEST_CODE_ADD_ZONE && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
