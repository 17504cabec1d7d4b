/*
 * Lists the seven weekdays as a multiple-choice list, checks the days that appear in the incoming
 * string, and on confirm builds a new string from the checked rows. Rows 0 to 6 map to the digits
 * 1 to 7.
 */
package com.zenvetix.tonglou.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.ViewUtil;

/**
 * 选择一周中的若干天。星期以数字 1（周一）到 7（周日）表示，选中的天按顺序连成字符串，如 "12345"，
 * 由 KEY_S_WEEK_DAYS 传入并以 RESULT_OK 返回。
 */
public class PickWeekdaysActivity extends CommonActivity {
	public static final String KEY_S_WEEK_DAYS = "KEY_S_WEEK_DAYS";

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_weekdays);
		listView = (ListView) findViewById(R.id.listview);
		// Multiple-choice mode lets setItemChecked and isItemChecked keep the state of each row.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
				new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日" }));
		String weekDays = getIntent().getStringExtra(KEY_S_WEEK_DAYS);
		for (int i = 0; i < 7 && weekDays != null; i++) {
			// The char code of '1' plus the row index is searched for; with "135", row 2 looks for
			// '3' and is checked. A null extra leaves every row unchecked.
			listView.setItemChecked(i, weekDays.indexOf('1' + i) >= 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ViewUtil.addActionbarTextMenu(menu, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 7; i++) {
					if (listView.isItemChecked(i)) {
						// Rows are scanned in order, so the result is always ascending; rows 0, 2
						// and 4 checked give "135".
						sb.append(i + 1);
					}
				}
				Intent data = new Intent();
				// With nothing checked the result is an empty string, still returned with
				// RESULT_OK.
				data.putExtra(KEY_S_WEEK_DAYS, sb.toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
}
