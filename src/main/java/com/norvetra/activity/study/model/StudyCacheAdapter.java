/*
 * Shows cached study items as ListView rows with an icon, title, duration and media type icon.
 * Inflated rows are reused through a holder stored as the view's tag.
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

public class StudyCacheAdapter extends BaseAdapter {

	private ArrayList<StudyItem> datas;

	public StudyCacheAdapter( ArrayList<StudyItem> list ) {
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
		final StudyItem item = datas.get( position );
		
		ItemHolder holder = null;
		// A new row is inflated and its child views are looked up once; recycled rows take the
		// holder from their tag.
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
		holder.title.setText( item.getTitle().trim() );
		// Cached rows never show the new marker or a download state, so both are reset on every
		// bind.
		holder.newType.setVisibility( View.GONE );
		holder.stateView.setText( "" );
		holder.duration.setText( item.getDuration() );
		
		// File types other than 1, 0 and 4 set no icon, so a recycled row keeps the icon it showed
		// before.
		int fileType = item.getFileType();
		if( fileType == 1 ) {	//audio
			holder.typeView.setImageResource( R.drawable.music_icon );
		}else if( fileType == 0 ) {	//video
			holder.typeView.setImageResource( R.drawable.video_icon );
		}else if( fileType == 4 ) {//interactive
			holder.typeView.setImageResource( R.drawable.interactive_icon );
		}
		
		return convertView;
	}

	/**
	 * Caches the row's child views so getView skips findViewById when a row is reused.
	 */
	class ItemHolder {
		ImageView 	icon;
		TextView	title;
		TextView	stateView;
		ImageView	newType;
		TextView	duration;
		ImageView	typeView;
	}
}
