/*
 * A search box view that inflates a layout holding an edit text, a hint text with icon, a progress
 * bar and a background. A text watcher hides the hint while the box has text and shows it when
 * empty. setUIStyle switches text colors, hint icon and background between two styles, and
 * showLoading and hideLoading toggle the progress bar.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvetix.tonglou.R;

public class ActionBarSearchView extends FrameLayout {

	public enum ActionBarSearchViewStyle {
		White, Blue
	}

	/**
	 * Starts at Blue and setUIStyle only acts when the style changes, so a view built with Blue
	 * keeps the colors and background from the inflated layout.
	 */
	private ActionBarSearchViewStyle style = ActionBarSearchViewStyle.Blue;

	private View background;

	private ImageView hintIcon;

	private TextView hintTextView;

	private ProgressBar progressbar;

	private EditText editText;

	public ActionBarSearchView(Context context, ActionBarSearchViewStyle style) {
		super(context);
		// Attaching to this FrameLayout makes the inflated children its own, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.action_bar_search_view,
				this, true);
		editText = (EditText) findViewById(R.id.edit_text);
		hintTextView = (TextView) findViewById(R.id.hint_text);
		hintIcon = (ImageView) findViewById(R.id.hint_icon);
		progressbar = (ProgressBar) findViewById(R.id.progress_bar);
		background = findViewById(R.id.background);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					hideHint();
				} else {
					showHint();
				}
			}
		});

		setUIStyle(style);
	}

	public void setUIStyle(ActionBarSearchViewStyle style) {
		// Calling with the current style does nothing.
		if(style != this.style) {
			this.style = style;
			switch(style) {
			case White:
				editText.setTextColor(Color.WHITE);
				hintTextView.setTextColor(Color.WHITE);

				hintIcon.setImageResource(R.drawable.action_bar_search_view_hint_icon_white);
				background.setBackgroundResource(R.drawable.common_edittext_bg_white);
				break;
			case Blue:
				editText.setTextColor(getResources().getColor(R.color.font_1));
				hintTextView.setTextColor(getResources().getColor(R.color.font_1));
				
				hintIcon.setImageResource(R.drawable.action_bar_search_view_hint_icon_black);
				// Reads editTextBackground from the context theme; if it resolves to no drawable,
				// or anything throws, the previous background stays.
				try {
					TypedArray typedArray = getContext().getTheme()
							.obtainStyledAttributes(
									new int[] { android.R.attr.editTextBackground });
					Drawable drawable = typedArray.getDrawable(0);
					if (drawable != null) {
						background.setBackgroundDrawable(drawable);
					}
					// Returns the TypedArray to the framework for reuse; it must not be read
					// afterwards.
					typedArray.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void showHint() {
		hintTextView.setVisibility(View.VISIBLE);
		hintIcon.setVisibility(View.VISIBLE);
	}

	private void hideHint() {
		hintTextView.setVisibility(View.GONE);
		hintIcon.setVisibility(View.GONE);
	}

	public EditText getEditText() {
		return editText;
	}

	public void setHint(String hint) {
		hintTextView.setText(hint);
	}

	public void showLoading() {
		progressbar.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		progressbar.setVisibility(View.GONE);
	}
}
