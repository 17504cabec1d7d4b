/*
 * Shows a paged keyboard of face icons with two category tabs and a send button, and reports taps
 * to an IKeyboardFaceEventListener. Faces for the chosen category come from FaceManager and are
 * cut into pages by splitFaceForShow. Each page becomes a GridViewAdapter, which ViewPagerAdapter
 * attaches to a grid when the page is created. Switching category rebuilds the pager adapter and
 * page indicator. Taps on any cell reach onItemClick, which passes the cell's Face on unfiltered,
 * including delete and padding entries.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.FaceManager;
import com.zenvetix.tonglou.data.Face;

import java.util.ArrayList;
import java.util.List;

public class KeyboardFaceView extends LinearLayout implements AdapterView.OnItemClickListener {
	/**
	 * Null until setOnKeyboardEventListener is called; each tap handler reads it once and does
	 * nothing while it is null.
	 */
	private IKeyboardFaceEventListener eventListener;
	
	
	public void setOnKeyboardEventListener(IKeyboardFaceEventListener listener) {
		this.eventListener = listener;
	}

	public KeyboardFaceView(Context context) {
		super(context);
		init();
	}

	public KeyboardFaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// In a layout editor preview, skip inflation and listeners, leaving an empty layout.
		if(isInEditMode()){
			return;
		}
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.keyboad_face, this, true);

		final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		final View indicator = findViewById(R.id.indicator);
		final View defaultCategoryView = findViewById(R.id.default_category);
		final View emojiCategoryView = findViewById(R.id.emoji_category);
		final View sendButton = findViewById(R.id.send_button);

		// Default is shown first and marked selected, so its tab ignores clicks until Emoji is
		// chosen.
		prepareFaceInputViewAdapter(viewPager, indicator, Face.FaceType.Default);
		defaultCategoryView.setSelected(true);
		emojiCategoryView.setSelected(false);
		
		defaultCategoryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the tab already selected would otherwise rebuild the pager and reset it
				// to the first page.
				if(defaultCategoryView.isSelected()){
					return;
				}
				KeyboardFaceView.this.prepareFaceInputViewAdapter(viewPager, indicator, Face.FaceType.Default);
				defaultCategoryView.setSelected(true);
				emojiCategoryView.setSelected(false);				
			}
		});

		emojiCategoryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(emojiCategoryView.isSelected()){
					return;
				}
				KeyboardFaceView.this.prepareFaceInputViewAdapter(viewPager, indicator, Face.FaceType.Emoji);
				defaultCategoryView.setSelected(false);
				emojiCategoryView.setSelected(true);
			}
		});

		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final IKeyboardFaceEventListener listener = eventListener;
				if (listener != null) {
					listener.onKeyboardSendClicked();
				}
			}
		});
	}

	/**
	 * Each call builds a new pager adapter, a new PageIndicator over the same indicator view and a
	 * new page listener, replacing the previous ones; the indicator count equals the number of
	 * pages.
	 */
	private void prepareFaceInputViewAdapter(ViewPager viewpager,
			final View indicator, Face.FaceType type) {
		final List<Face> faces = FaceManager.getInstance().getFaces(type);

		final List<List<Face>> faceGroups = splitFaceForShow(faces);

		List<GridViewAdapter> groupAdapters = new ArrayList<KeyboardFaceView.GridViewAdapter>();
		for (List<Face> group : faceGroups) {
			GridViewAdapter adapter = new GridViewAdapter(group);
			groupAdapters.add(adapter);
		}

		viewpager.setAdapter(new ViewPagerAdapter(groupAdapters));
		final PageIndicator pageIndicator = new PageIndicator(indicator);
		pageIndicator.setStyle(PageIndicator.PageIndicatorStyle.Dark);
		pageIndicator.setCount(groupAdapters.size());

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				pageIndicator.setCurrentIndex(index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	// Pages hold 21 cells each, the 21st being the delete key; the last page is padded with invalid faces.
	private List<List<Face>> splitFaceForShow(List<Face> faces) {
		List<List<Face>> splits = new ArrayList<List<Face>>();

		// Starting with one empty page means an empty face list still yields a single page, filled
		// only by the padding loop.
		splits.add(new ArrayList<Face>());
		for (Face face : faces) {
			List<Face> faceGroup = splits.get(splits.size() - 1);
			// A page reaches 21 entries only after delete was appended at 20, so the next face
			// opens a new page; with 45 faces, pages one and two hold faces 1–20 and 21–40, each
			// followed by delete, and faces 41–45 start page three.
			if (faceGroup.size() >= 21) {
				faceGroup = new ArrayList<Face>();
				splits.add(faceGroup);
			}

			faceGroup.add(face);
			if (faceGroup.size() == 20) {
				faceGroup.add(Face.FACE_DELETE);
			}
		}

		List<Face> lastFaceGroup = splits.get(splits.size() - 1);
		// Padding starts from the last page's current size; a last page that already ended in
		// delete at 21 entries, as with exactly 40 faces, gets nothing added.
		for (int i = lastFaceGroup.size(); i < 21; i++) {
			lastFaceGroup.add(Face.FACE_INVALID);
			if(lastFaceGroup.size() == 20){
				lastFaceGroup.add(Face.FACE_DELETE);
			}
		}

		return splits;
	}

	class ViewPagerAdapter extends PagerAdapter {
		private List<GridViewAdapter> groups;

		ViewPagerAdapter(List<KeyboardFaceView.GridViewAdapter> groups2) {
			groups = groups2;
		}

		@Override
		public int getCount() {
			return groups == null ? 0 : groups.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.keyboad_face_grid_view, container, false);

			GridView gridView = (GridView) view
					.findViewById(R.id.gridview);
			// Every page's grid shares this view as its click listener, so onItemClick handles
			// taps on all pages.
			gridView.setAdapter(groups.get(position));
			gridView.setOnItemClickListener(KeyboardFaceView.this);

			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	class GridViewAdapter extends BaseAdapter {
		private List<Face> faces;

		GridViewAdapter(List<Face> faces2) {
			faces = faces2;
		}

		@Override
		public int getCount() {
			return faces == null ? 0 : faces.size();
		}

		@Override
		public Object getItem(int position) {
			return faces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convert, ViewGroup parent) {
			View convertView = convert;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.keyboad_face_grid_view_item, parent, false);
			}

			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.image);
			final TextView textView = (TextView) convertView.findViewById(R.id.text);
			// Recycled cells keep the previous face's visibility and enabled state, so both are
			// reset before the switch decides what to show.
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			
			convertView.setEnabled(false);
			
			Face face = (Face) getItem(position);
			// Default, Emoji and the delete key are enabled; any other face, including CUSTOM ones
			// other than FACE_DELETE, stays blank and disabled.
			switch(face.getFaceType()){
			case Default:
				convertView.setEnabled(true);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(FaceManager.getInstance().getFaceDrawable(parent.getContext(), face, false));
				break;
			case Emoji:
				convertView.setEnabled(true);
				Drawable drawable = FaceManager.getInstance().getFaceDrawable(parent.getContext(), face, false);
				if(drawable != null){
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(drawable);
				}else{
					// An emoji without a drawable falls back to showing the face's name as text.
					textView.setVisibility(View.VISIBLE);
					textView.setText(face.getName());
				}
				break;
			case CUSTOM:
				if(face == Face.FACE_DELETE){
					convertView.setEnabled(true);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(FaceManager.getInstance().getFaceDrawable(parent.getContext(), face, false));
				}
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final IKeyboardFaceEventListener listener = eventListener;
		if(listener != null){
			// parent is the tapped page's grid, so its adapter maps the position to that page's
			// Face.
			listener.onKeyboardFaceClicked((Face) parent.getAdapter()
					.getItem(position));
		}
		
	}

	public interface IKeyboardFaceEventListener {
		void onKeyboardFaceClicked(Face face);

		void onKeyboardSendClicked();
	}
}
