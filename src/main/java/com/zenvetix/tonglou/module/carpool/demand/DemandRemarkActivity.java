/*
 * Edits a short remark that is prefilled from the intent, caps it at INPUT_MAX characters and
 * returns it trimmed under "remark". A TextWatcher truncates over-long input and calls updateUi,
 * which refreshes the character count and enables the submit button only for non-blank text that
 * differs from the default. The menu can be created after onCreate and onStart, so updateUi skips
 * the button while commitMenu is null and is called again once the button exists.
 */
package com.zenvetix.tonglou.module.carpool.demand;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.ViewUtil;

public class DemandRemarkActivity extends CommonActivity {
    public static final String KEY_DEFAULT_TEXT = "KEY_DEFAULT_TEXT";

    private static final int INPUT_MAX = 20;

    private TextView numPrompt;
    private EditText editText;
    private String defaultText;
    private View commitMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        defaultText = getIntent().getStringExtra(KEY_DEFAULT_TEXT);

        setContentView(R.layout.activity_demand_remark);

        numPrompt = (TextView) findViewById(R.id.numPrompt);
        editText = (EditText) findViewById(R.id.editText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The caret is read before setText because setText resets it.
                int selectIndex = editText.getSelectionStart();

                if (s.length() > INPUT_MAX) {
                    // setText re-enters afterTextChanged, and the second pass sees exactly
                    // INPUT_MAX characters, so the recursion stops there. Pasting 25 characters
                    // with the caret at 25 leaves 20 characters with the caret at 20.
                    editText.setText(s.subSequence(0, INPUT_MAX));
                    editText.setSelection(selectIndex <= INPUT_MAX ? selectIndex : INPUT_MAX);
                }

                updateUi();
            }
        });

        // This fires the watcher, so an over-long default is truncated as well; the caret is then
        // moved to the end.
        editText.setText(defaultText);
        editText.setSelection(editText.getText().length());

        ViewUtil.showSoftKeyboard(getActivity(), editText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateUi();
    }

    private void updateUi() {
        numPrompt.setText((editText.getText().length()) + "/" + INPUT_MAX);

        if (commitMenu != null) {
            String inputContent = editText.getText().toString();
            // With default "abc", the text "abc" or "  " keeps submit disabled, while "abcd"
            // enables it.
            commitMenu.setEnabled(inputContent.trim().length() > 0 && !inputContent.equals(defaultText));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        commitMenu = ViewUtil.addActionbarTextMenu(menu, "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("remark", editText.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        updateUi();

        return super.onCreateOptionsMenu(menu);
    }
}
