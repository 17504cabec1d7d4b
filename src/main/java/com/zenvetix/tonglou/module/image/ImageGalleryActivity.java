/*
 * Shows a full-screen, swipeable gallery of the image ids in the "imageIdList" extra, starting at
 * "initialPosition". ImageGalleryPagerAdapter inflates one item view per position, caches it in
 * viewMap, and loads each image from local media when a file exists there, otherwise remotely. The
 * page-change listener keeps the indicator in step with the pager and, once scrolling settles,
 * resets zoom on every cached page except the current one. onClickPagerItem closes the gallery and
 * returns the current position and image id.
 */
package com.zenvetix.tonglou.module.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.ui.PageIndicator;
import com.zenvetix.tonglou.ui.PhotoImageView;
import com.zenvetix.tonglou.util.LocalMediaFileUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 图库查看
 *
 */
public class ImageGalleryActivity extends CommonActivity {
	private PageIndicator indicator;

	private int currentIndex;
	private int count;
	private List<String> imageIdList;
	private ImageGalleryPagerAdapter pagerAdapter;
	
	private boolean isSlideIndicatorShown = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_gallery);
		imageIdList = Arrays.asList(getIntent().getStringArrayExtra("imageIdList"));
		count = imageIdList.size();
		// Set to true here, so onPageSelected leaves the title alone and the "n / count" title is
		// set only once, in onCreate.
		isSlideIndicatorShown = true;
		
		indicator = new PageIndicator(findViewById(R.id.indicator));
		
		pagerAdapter = new ImageGalleryPagerAdapter();
		
		final ViewPager viewPager = (ViewPager)findViewById(R.id.image_gallery_pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) { // 在进入休眠时 reset
					pagerAdapter.resetImageViewsMatrix(viewPager.getCurrentItem());
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				indicator.setCurrentIndex(currentIndex);
				if (! isSlideIndicatorShown)
					setScreenTitle((currentIndex + 1) + " / " + count);
			}
			
		});
		
		pagerAdapter.notifyDataSetChanged();

		currentIndex = getIntent().getIntExtra("initialPosition", 0);
		
		if (isSlideIndicatorShown && count > 1) {
			findViewById(R.id.indicator).setVisibility(View.VISIBLE);
			indicator.setCount(count);
			indicator.setCurrentIndex(currentIndex);
		} else {
			findViewById(R.id.indicator).setVisibility(View.GONE);
		}
		
		// An initialPosition past the end skips both the title and setCurrentItem. For example,
		// with 4 images and position 2 the title becomes "3 / 4".
		if (currentIndex < imageIdList.size()) {
			setScreenTitle((currentIndex + 1) + " / " + count);
			viewPager.setCurrentItem(currentIndex);
		}
	}
	
	public void setScreenTitle(String title) {
		// A single image or an empty list gets an empty title, so "1 / 1" is never shown.
		super.setTitle(count <= 1 ? "" : title);
	}
	public void onClickPagerItem(View v) {
		ViewPager viewPager = (ViewPager)findViewById(R.id.image_gallery_pager);
		int position = viewPager.getCurrentItem();
		// A position outside the list returns RESULT_CANCELED with no id.
		if (imageIdList != null && position < imageIdList.size())
			setResult(Activity.RESULT_OK, new Intent()
				.putExtra("extra.imagegallery.position", position)
				.putExtra("extra.imagegallery.imageId", imageIdList.get(position)));
		else
			setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Item views are cached by position in viewMap and are never removed from it or from the
	 * pager, so revisiting a page reuses its view and only reloads the image.
	 */
	private class ImageGalleryPagerAdapter extends PagerAdapter {
		// 保存 item View 的引用，当需要重新加载时，可即时更新显示。
		private SparseArray<View> viewMap = new SparseArray<View>();

		/**
		 * Skips the current page so its zoom is kept, and reverts every other cached page so
		 * swiping back shows it unzoomed.
		 */
		private void resetImageViewsMatrix(int currentIndex) {
			for (int i = 0; i < viewMap.size(); i++) {
				int index = viewMap.keyAt(i);
				if (index == currentIndex) // 跳过不处理当前页
					continue;
				View itemView = viewMap.valueAt(i);
				if (itemView == null)
					continue;
				
				PhotoImageView imageView = (PhotoImageView)itemView.findViewById(R.id.image_gallery_image);
				if (imageView == null)
					continue;
				
				imageView.resetImageMatrix();
			}
		}
		// 图片总数
		@Override
		public int getCount() {
			return imageIdList != null ? imageIdList.size() : 0;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		View getItemView(int position) {
			View itemView = viewMap.get(position);
			return itemView;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A cached view is already in the container, so it is added only when first inflated;
			// the image is reloaded either way because destroyItem cleared it.
			View itemView = viewMap.get(position);
			if (itemView == null) {
				itemView = LayoutInflater.from(ImageGalleryActivity.this).inflate(R.layout.image_gallery_item, null);
				viewMap.put(position, itemView);
				((ViewPager)container).addView(itemView);
			}
			reloadItemView(itemView, position);
			return itemView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			recycleItemView((View)object);
		}
		void reloadItemView(View itemView, int position) {
			final PhotoImageView imageView = (PhotoImageView)itemView.findViewById(R.id.image_gallery_image);
			// Clearing the drawable and showing the spinner first keeps a reused view from showing
			// its old image while loading.
			imageView.setImageDrawable(null);
			final View loadingProgressView = itemView.findViewById(R.id.image_gallery_image_progress);
			loadingProgressView.setVisibility(View.VISIBLE);
			if (imageIdList != null && position < imageIdList.size()) {
				imageView.setImageGotListener(new LazyLoadingImageView.ImageGotListener() {

					@Override
					public void imageGot(LazyLoadingImageView view, boolean succ, String imageId) {
						// The spinner is hidden whether or not the load succeeded.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								loadingProgressView.setVisibility(View.GONE);
							}
						});
					}
				});
				String imageId = imageIdList.get(position);
				if (LocalMediaFileUtil.isMediaFileExists(ImageGalleryActivity.this, imageId)) {
					imageView.setImageLocal(imageId);
				} else {
					imageView.setImageRemote(imageId, false);
				}
			}
		}
		void recycleItemView(View itemView) {
			LazyLoadingImageView imageView = (LazyLoadingImageView)itemView.findViewById(R.id.image_gallery_image);
			// Only drops the drawable; the view stays in viewMap and in the pager for reuse.
			imageView.setImageDrawable(null);
		}
	}
}
