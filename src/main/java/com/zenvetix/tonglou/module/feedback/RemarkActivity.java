/*
 * Edits a remark and hands it back to the caller: the field is prefilled from the KEY_S_REMARK_SRC
 * extra, and confirming returns the trimmed text as the "remark" extra with RESULT_OK.
 */
package com.zenvetix.tonglou.module.feedback;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.zenvetix.tonglou.util.ViewUtil;

/**
 * 通过此页保存备注。
 * 
 */
public class RemarkActivity extends FeedbackActivity {
	public final static String KEY_S_REMARK_SRC = "KEY_S_REMARK_SRC";
	
	@Override
	protected void onCreateDelegate() {
		// 设置提示
		editText.setHint("还有什么要特别交代的？赶紧写下来。");
		
		editText.setText(getIntent().getStringExtra(KEY_S_REMARK_SRC));
		editText.setSelection(editText.getText().length());
	}
	
	@Override
	protected void onCommit(String content) {
		Intent data = new Intent();
		
		// Reads the field itself rather than the content argument, so the menu item's
		// onCommit(null) still returns the typed text.
		data.putExtra("remark", editText.getText().toString().trim());
		
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void onCreateOptionMenuDelegate(Menu menu) {
		ViewUtil.addActionbarTextMenu(menu, "确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCommit(null);
			}
		});
	}

}
