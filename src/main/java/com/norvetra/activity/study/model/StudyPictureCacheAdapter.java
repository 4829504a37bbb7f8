/*
 * Fills the study_item row layout with saved narrations, reusing the layout of ordinary study
 * rows. Each bind sets every part of the row: the cover through CustomImageLoader, the title, a
 * hidden new-badge, an empty state text, the saved time where a duration would go, and a fixed
 * type icon.
 */
package com.norvetra.activity.study.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * Shows the user's saved picture-book narrations: cover, title and the time it was saved.
 */
public class StudyPictureCacheAdapter extends BaseAdapter {

	private ArrayList<StudyPictureItem> datas;

	/**
	 * The list is kept by reference. Changes to it need notifyDataSetChanged to show.
	 */
	public StudyPictureCacheAdapter( ArrayList<StudyPictureItem> list ) {
		this.datas = list;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get( position );
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// StudyPictureItem adds the saved time to the StudyItem fields; only image URL, title and
		// time are read here.
		final StudyPictureItem item = datas.get( position );

		ItemHolder holder = null;
		if( null == convertView ) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from( parent.getContext() )
					.inflate( R.layout.study_item, null );

			holder.icon  	= (ImageView)convertView.findViewById(R.id.icon_imageview );
			holder.title 	= (TextView)convertView.findViewById(R.id.title_view );
			holder.stateView = (TextView)convertView.findViewById(R.id.state_view );
			holder.newType  = (ImageView)convertView.findViewById(R.id.new_imageview );
			holder.duration	= (TextView)convertView.findViewById(R.id.duration_view );
			holder.typeView	= (ImageView)convertView.findViewById(R.id.type_view);
			convertView.setTag( holder );
		}else {
			holder = (ItemHolder)convertView.getTag();
		}

		CustomImageLoader.getInstance().downLoad( item.getImageUrl(), holder.icon );
		holder.title.setText( item.getTitle() );
		// Badge and state text are reset on each bind, since a recycled row keeps whatever the
		// last bind left in them.
		holder.newType.setVisibility( View.GONE );
		holder.stateView.setText( "" );
		// The duration slot shows getTime, the saved time string, not getDuration.
		holder.duration.setText( item.getTime() );
		holder.typeView.setImageResource( R.drawable.interactive_icon );

		return convertView;
	}

	class ItemHolder {
		ImageView 	icon;
		TextView	title;
		TextView	stateView;
		ImageView	newType;
		TextView	duration;
		ImageView	typeView;
	}
}
