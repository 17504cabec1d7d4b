/*
 * Shows text in two TextViews, a copy limited to a maximum line count and a full copy, and, when
 * measuring shows the full copy is taller, reveals a button that toggles the full copy. Texts
 * found to overflow are stored in a static list shared by all instances, so a later setText of the
 * same text shows the button at once. Sizes and colors come from styled attributes.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.tonglou.R;

import java.util.ArrayList;

public class ExpandableTextView extends LinearLayout {

	TextView textFull;

	TextView textEnclosed;

	TextView textExpandButton;

	boolean isExpand = false;

	ColorStateList expandButtonTextColorExpand;

	ColorStateList expandButtonTextColorEnclose;

	/**
	 * Recorded in historyCache by onMeasure when it overflows.
	 */
	String currentText;

	public ExpandableTextView(Context context) {
		super(context);
		init(null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// In the layout editor nothing is inflated and the views stay null; onMeasure checks for
		// that.
		if (!isInEditMode()) {
			addView(LayoutInflater.from(getContext()).inflate(
					R.layout.expandable_textview_content, this, false));
			textFull = (TextView) findViewById(R.id.text_full);
			textEnclosed = (TextView) findViewById(R.id.text_enclosed);
			textExpandButton = (TextView) findViewById(R.id.text_expand_button);

			try {
				TypedArray typedArray = getContext().obtainStyledAttributes(
						attrs, R.styleable.expandableTextView);
				// Styled attribute indexes: 1 is the enclosed copy's max lines (default 10), 0 the
				// full copy's background color, 2 and 3 the button's colors, either of which may
				// be null.
				int textEnclosedMaxLine = typedArray.getInteger(1, 10);
				textEnclosed.setMaxLines(textEnclosedMaxLine);

				int textFullBackgroundColor = typedArray.getColor(0,
						Color.TRANSPARENT);
				textFull.setBackgroundColor(textFullBackgroundColor);

				expandButtonTextColorExpand = typedArray
						.getColorStateList(2);
				expandButtonTextColorEnclose = typedArray
						.getColorStateList(3);

				typedArray.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Read only when the button is set up, so it sets the starting state for the next text shown,
	 * not the current one.
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public void setText(String text) {
		currentText = text;
		// A null or blank text hides the whole view and leaves the inner texts unchanged.
		if (text == null || text.trim().length() == 0) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			textFull.setVisibility(View.VISIBLE);
			textFull.setText(text);
			textEnclosed.setVisibility(View.VISIBLE);
			textEnclosed.setText(text);
			// The button starts hidden; onMeasure or the cache check below decides whether it is
			// needed.
			textExpandButton.setVisibility(View.GONE);
			if (historyCache.contains(text)) {
				updateExpandHint();
			}
		}
	}

	/**
	 * Static and shared by all instances; onMeasure trims it to 50 before adding, so it holds at
	 * most 51 texts.
	 */
	static ArrayList<String> historyCache = new ArrayList<String>();

	private void updateExpandHint() {
		textExpandButton.setVisibility(View.VISIBLE);
		if (isExpand) {
			textExpandButton.setText(R.string.hide_text);
			textFull.setVisibility(View.VISIBLE);
			if (expandButtonTextColorExpand != null) {
				textExpandButton.setTextColor(expandButtonTextColorExpand);
			}
		} else {
			textExpandButton.setText(R.string.show_more_text);
			textFull.setVisibility(View.GONE);
			if (expandButtonTextColorEnclose != null) {
				textExpandButton.setTextColor(expandButtonTextColorEnclose);
			}
		}
		// The click handler reads the full copy's visibility rather than isExpand, and switches
		// only visibility and label.
		textExpandButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (textFull.getVisibility() == View.GONE) {
					textFull.setVisibility(View.VISIBLE);
					textExpandButton.setText(R.string.hide_text);
				} else {
					textFull.setVisibility(View.GONE);
					textExpandButton.setText(R.string.show_more_text);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (textEnclosed == null || textFull == null) {
		} else {
			int measuredEnclosedHeight = textEnclosed.getMeasuredHeight();
			int measuredFullHeight = textFull.getMeasuredHeight();
			// A taller full copy means the limited copy is cut off; the hidden-button check keeps
			// a text from being added again once its button shows.
			if (measuredFullHeight > measuredEnclosedHeight
					&& textExpandButton.getVisibility() == View.GONE) {
				while (historyCache.size() > 50) {
					historyCache.remove(0);
				}
				historyCache.add(currentText);
				Runnable run = new Runnable() {
					@Override
					public void run() {
						updateExpandHint();
					}
				};
				// Deferred with post so the visibility changes happen after the current measure
				// pass rather than inside it.
				post(run);
			}
		}
	}
}
