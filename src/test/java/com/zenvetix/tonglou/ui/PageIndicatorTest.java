/*
 * Checks PageIndicator on the dots of an inflated login layout. setCount shows only that many
 * dots, and a page past the last highlights the last shown dot. The style swaps the focus
 * drawable, and a large count still shows the highest dot checked.
 */
package com.zenvetix.tonglou.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.LayoutInflater;
import android.view.View;

import com.zenvetix.tonglou.R;

@RunWith(RobolectricTestRunner.class)
public class PageIndicatorTest {

	@Test
	public void countIsClampedAndAPageBeyondTheLastHighlightsTheLastDot() {
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_login_select_zone, null);
		PageIndicator indicator = new PageIndicator(root);
		indicator.setCount(3);
		assertEquals(View.VISIBLE, root.findViewById(R.id.slide_indicator_3).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.slide_indicator_4).getVisibility());
		// Page 7 of a count of 3 highlights dot 3 and leaves dot 1 unfocused.
		indicator.onPageSelected(7);
		assertEquals(R.drawable.common_indicator_rect_focus_bg, background(root, R.id.slide_indicator_3));
		assertEquals(R.drawable.common_indicator_rect_unfocus_bg, background(root, R.id.slide_indicator_1));
		indicator.setStyle(PageIndicator.PageIndicatorStyle.GREEN);
		assertEquals(R.drawable.common_indicator_rect_focus_bg_green, background(root, R.id.slide_indicator_3));
		// A count of 20 leaves dot 14 visible.
		indicator.setCount(20);
		assertEquals(View.VISIBLE, root.findViewById(R.id.slide_indicator_14).getVisibility());
	}

	static int background(View root, int id) {
		// Compares drawables by the resource id they were created from.
		return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
