/*
 * Backs the "my news" list with a list of NewsBean that update replaces before it redraws the
 * rows. Each row shows the category icon, the news photo with a progress bar, the title and the
 * content text. The progress bar is hidden once the photo load reports back, whether or not it
 * succeeded.
 */
package com.zenvetix.tonglou.module.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.NewsBean;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	/**
	 * Null until update is first called; getCount then returns 0, so no rows are requested.
	 */
	List<NewsBean> newsList;
	
	void update(List<NewsBean> newsList){
		this.newsList = newsList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the news item's own id, or 0 when no list is set.
		return newsList == null ? 0 : newsList.get(position).getNewsId();
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null){
			// Rows are inflated only when there is no recycled view; recycled views are rebound
			// below.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_news, null);
		}
		
		NewsBean newsBean = newsList.get(position);
		
		final LazyLoadingImageView newsIcon = (LazyLoadingImageView)convertView.findViewById(R.id.news_icon);
		final LazyLoadingImageView newsPhoto = (LazyLoadingImageView)convertView.findViewById(R.id.news_photo);
		final ProgressBar pb = (ProgressBar)convertView.findViewById(R.id.progress_bar);
		// Shown again on each bind, because a recycled row may have had its bar hidden by an
		// earlier load.
		pb.setVisibility(View.VISIBLE);
		
		TextView newsTitle = (TextView)convertView.findViewById(R.id.news_title);
		TextView newsDesc = (TextView)convertView.findViewById(R.id.news_desc);
		
		// Set before loading starts, so the bar is hidden on both success and failure of the photo
		// load.
		newsPhoto.setImageGotListener(new LazyLoadingImageView.ImageGotListener(){
			@Override
			public void imageGot(LazyLoadingImageView iconView,
					boolean success, String imageId) {
				pb.setVisibility(View.GONE);
			} });
		// Both images are loaded lazily from the bean's icon and photo ids, with 0 as the extra
		// argument.
		ViewUtil.prepareLazyLoadingImageView(newsIcon, newsBean.getCatIcon(), 0);
		ViewUtil.prepareLazyLoadingImageView(newsPhoto, newsBean.getPhoto(), 0);
		
		newsTitle.setText(newsBean.getTitle());
		newsDesc.setText(newsBean.getContent());
		return convertView;
	}

}
