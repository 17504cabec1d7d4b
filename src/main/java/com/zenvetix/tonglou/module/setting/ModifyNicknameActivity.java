/*
 * Lets the user change their nickname. A text watcher enables the Save action only for trimmed
 * input of 4 to 32 units, as measured by DataUtil.getStringCharacterSize, that differs from the
 * current name. onSave checks the input again and shows a warning for the first rule it breaks. It
 * then asks the server whether the name is unique, submits the change, and on success sets
 * RESULT_OK and finishes.
 */
package com.zenvetix.tonglou.module.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.ViewUtil;

public class ModifyNicknameActivity extends CommonActivity {

	EditText editText;
	TextView warningTextView;
	String originName;
	/**
	 * Created in onCreateOptionsMenu, which can run after onCreate, so the text watcher checks it
	 * for null.
	 */
	View commitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edittext_single_line);

		originName = ContextManager.getInstance().getCurrentUser().getNickName();

		warningTextView = (TextView)findViewById(R.id.warning);
		warningTextView.setVisibility(View.GONE);
		editText = (EditText) findViewById(R.id.edit_text);
		editText.setText(originName);
		
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (commitButton != null) {
					String input = editText.getText().toString().trim();
					int charactorSize = DataUtil.getStringCharacterSize(input);
					commitButton
							.setEnabled(charactorSize >= 4 && charactorSize <= 32 &&  !input.equals(originName));

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		commitButton = ViewUtil.addActionbarTextMenu(menu, getString(R.string.save),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSave();
					}
				});
		// Starts disabled because the field initially holds the unchanged name.
		commitButton.setEnabled(false);

		return super.onCreateOptionsMenu(menu);
	}

	public void onSave() {
		final String nickName = editText.getText().toString().trim();
		int charactorSize = DataUtil.getStringCharacterSize(nickName);
		// Clears any earlier warning before the checks run.
		findViewById(R.id.warning).setVisibility(View.GONE);
		// The checks run in order and only the first failing rule's message is shown.
		if (charactorSize == 0) {
			showWarningMessage(R.string.input_nick_name_words);
		} else if (charactorSize < 4) {
			showWarningMessage(R.string.edit_nick_name_words_too_less);
		} else if (charactorSize > 32) {
			showWarningMessage(R.string.edit_nick_name_words_too_much);
		} else if (nickName.indexOf(" ") > 0) {
			showWarningMessage(R.string.no_whitespace_in_nickname);
		} else if (DataUtil.containsEmoji(nickName)) {
			showWarningMessage(R.string.no_emoji_in_nickname);
		} else {
			showLoading();
			LoginManager.getInstance().checkUniqueNickName(this, nickName,
					new AbstractManager.INetworkDataListener<Boolean>() {
						@Override
						public void actionFinish(boolean success,
								Boolean isUniqueNickName, HttpResponse response) {

							hideLoading();
							if (success) {
								// A name that is not unique is reported through the same network
								// error message, using the server response.
								if (isUniqueNickName) {
									ContextManager.getInstance().modifyNickName(getActivity(),
											nickName,
											new AbstractManager.INetworkDataListener<Void>() {
												public void actionFinish(
														boolean success,
														Void data,
														HttpResponse response) {
													if (success) {
														setResult(RESULT_OK);
														finish();
													} else {
														ViewUtil.showNetworkErrorMessage(
																getActivity(),
																response);
													}
												};
											});
								} else {
									ViewUtil.showNetworkErrorMessage(getActivity(),
											response);
								}
							} else {
								ViewUtil.showNetworkErrorMessage(getActivity(),
										response);
							}
						}
					});
		}
	}
	
	/**
	 * Looks up the warning view by id, makes it visible and sets the given string, posted with
	 * runOnUiThread.
	 */
	private void showWarningMessage(final int warningResId){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				TextView warningTextView = (TextView)findViewById(R.id.warning);
				warningTextView.setVisibility(View.VISIBLE);
				warningTextView.setText(warningResId);
			}});
	}
}
