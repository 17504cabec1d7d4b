package com.zenvetix.tonglou.ui.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView over a SectionedBaseAdapter that keeps the header of the topmost section drawn at the
 * top. The next section's header pushes it up as it arrives. Clicks are reported by section.
 */
public class PinnedHeaderListView extends ListView {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}

	private SectionedBaseAdapter pinAdapter;
	private View pinnedHeader;
	private int pinnedSection = -1;
	// Changed data binds the pinned header again on the next draw.
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			pinnedSection = -1;
		}
	};

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinAdapter(SectionedBaseAdapter adapter) {
		setAdapter(adapter);
	}

	/**
	 * Any SectionedBaseAdapter gets its header pinned, however it is set.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (pinAdapter != null) {
			pinAdapter.unregisterDataSetObserver(dataObserver);
		}
		pinAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		pinnedHeader = null;
		pinnedSection = -1;
		if (pinAdapter != null) {
			pinAdapter.registerDataSetObserver(dataObserver);
		}
		super.setAdapter(adapter);
	}

	/**
	 * Footer and header views added to the list are not reported.
	 */
	public void setOnPinnedListiewItemClickedListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int rawPosition = position - getHeaderViewsCount();
				if (pinAdapter == null || rawPosition < 0 || rawPosition >= pinAdapter.getCount()) {
					return;
				}
				int[] p = pinAdapter.locate(rawPosition);
				if (p[1] < 0) {
					listener.onSectionClick(parent, view, p[0], id);
				} else {
					listener.onItemClick(parent, view, p[0], p[1], id);
				}
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (pinAdapter == null || getChildCount() == 0 || first < 0 || first >= pinAdapter.getCount()) {
			return;
		}
		int section = pinAdapter.locate(first)[0];
		if (section != pinnedSection) {
			// The header view is handed back as convertView, like a recycled header row.
			pinnedHeader = pinAdapter.getSectionHeaderView(section, pinnedHeader, this);
			pinnedSection = section;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = pinnedHeader.getMeasuredHeight();
		pinnedHeader.layout(0, 0, width, height);

		int offset = 0;
		// When the row after the first visible one is the next section's header, the pinned
		// header moves up with it.
		if (getChildCount() > 1 && first + 1 < pinAdapter.getCount() && pinAdapter.locate(first + 1)[1] < 0) {
			int nextTop = getChildAt(1).getTop();
			if (nextTop < height) {
				offset = nextTop - height;
			}
		}
		int saveCount = canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		canvas.clipRect(0, 0, width, height);
		pinnedHeader.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
