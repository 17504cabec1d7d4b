/*
 * Sets up the shared text input screen and leaves subclasses two hooks: setup, which runs after
 * the edit field is found, and commit. The submit button trims the text and passes it on only when
 * it is not empty.
 */
package com.zenvetix.tonglou.module.feedback;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.ViewUtil;

/**
 * 输入一段文字并提交的页面：子类设置提示并决定如何提交。
 */
public abstract class FeedbackActivity extends CommonActivity {
	protected EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		editText = (EditText) findViewById(R.id.editText);
		// Runs after editText is assigned, so subclasses can already configure the field here.
		onCreateDelegate();
		ViewUtil.showSoftKeyboard(getActivity(), editText);
	}

	protected abstract void onCreateDelegate();

	protected abstract void onCommit(String content);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		onCreateOptionMenuDelegate(menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void onCreateOptionMenuDelegate(Menu menu) {
		ViewUtil.addActionbarTextMenu(menu, "提交", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editText.getText().toString().trim();
				// Input that is only whitespace trims to length 0 and gets the prompt instead of a
				// commit.
				if (content.length() == 0) {
					ViewUtil.showToastMessage(getActivity(), "请输入内容");
				} else {
					onCommit(content);
				}
			}
		});
	}
}
