/*
 * Lets the user edit four chat shortcut texts. Each text field is paired with a clear button that
 * shows only while the field has text. The fields start with the custom shortcuts as text and the
 * default shortcuts as hints. On back, every field is written into the custom shortcut list by
 * index, and ChatManager is asked to save before the screen closes.
 */
package com.zenvetix.tonglou.module.chat.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.module.CommonActivity;

import java.util.List;

public class ChatEditShortcutActivity extends CommonActivity {
	/**
	 * These two arrays are parallel: index i pairs a text field with its clear button and with
	 * entry i of the shortcut lists.
	 */
	int[] editTextIds = {R.id.edit_text_0, R.id.edit_text_1, R.id.edit_text_2 , R.id.edit_text_3};
	int[] clearButtonIds = {R.id.edit_text_clear_0, R.id.edit_text_clear_1, R.id.edit_text_clear_2, R.id.edit_text_clear_3};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_edit_shortcut);

		List<String> hints = ChatManager.getInstance().getDefaultShortcuts();
		List<String> texts = ChatManager.getInstance().getCustomShortcuts();

		for (int i = 0; i < editTextIds.length; i++) {
			// texts.get(i) and hints.get(i) need both lists to hold at least four entries, one for
			// each field.
			prepareClearableEditText((EditText) findViewById(editTextIds[i]), findViewById(clearButtonIds[i]), texts.get(i), hints.get(i));
		}
	}

	/**
	 * The listeners are added before setText, so the initial text fires onTextChanged and the
	 * clear button starts out correct.
	 */
	void prepareClearableEditText(final EditText editText, final View clearButton, String text, String hindText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearButton(editText, clearButton);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				updateClearButton(editText, clearButton);
				if (hasFocus) {
					// The cursor move is posted with a 1 ms delay so it runs after the current
					// focus handling. It puts the cursor at the end of the text.
					editText.postDelayed(new Runnable() {
						@Override
						public void run() {
							editText.setSelection(editText.getText().length());
						}
					}, 1);
				}
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editText.setText("");
			}
		});
		editText.setText(text);
		editText.setHint(hindText);
	}

	void updateClearButton(EditText editText, View clearButton) {
		// INVISIBLE rather than GONE keeps the button's space in the layout, so the field does not
		// shift as text comes and goes.
		clearButton.setVisibility(editText.getText() != null && editText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		// The edited values are set into the list returned by getCustomShortcuts. saveShortcuts is
		// then called without passing that list.
		List<String> texts = ChatManager.getInstance().getCustomShortcuts();

		for (int i = 0; i < editTextIds.length; i++) {
			Editable text = ((EditText) findViewById(editTextIds[i])).getText();
			if (text != null && text.length() > 0) {
				texts.set(i, text.toString());
			} else {
				// An empty field is stored as "", so the default text only appears as a hint.
				texts.set(i, "");
			}
		}
		ChatManager.getInstance().saveShortcuts(getActivity());
		super.onBackPressed();
	}
	
}
