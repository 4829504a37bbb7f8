/*
 * Binds study items to ListView rows in three layouts chosen by file type: class titles,
 * categories and playable items. Item rows show whether their media is cached, still downloading
 * or neither. They check the local file, ask the matching download manager, and register a
 * progress listener while a download runs. The state view's tag holds the url the row currently
 * shows, and listeners write only while it still matches, which keeps a recycled row from showing
 * another item's progress. Progress is also kept on the item, so a rebind shows the last
 * percentage.
 */
package com.norvetra.activity.study.model;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;
import com.norvetra.util.download.IPicutreBookManager;
import com.ihimee.chs.R;

import java.io.File;
import java.util.ArrayList;

public class StudyListAdapter extends BaseAdapter {

	private ArrayList<StudyItem> datas;

	/**
	 * View type ids returned by getItemViewType; they must stay in the range 0 to 2 because
	 * getViewTypeCount returns 3.
	 */
	private static final int TITLE_TYPE = 0;
	private static final int ITEM_TYPE = 1;
	private static final int CATEGORY_TYPE = 2;
	
	public StudyListAdapter( ArrayList<StudyItem> list ) {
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
	public int getItemViewType(int position) {
		int type = datas.get( position ).getFileType();
		// file type 5 is a class title, 2 a category
		return type == 5 ? TITLE_TYPE : 
				type == 2 ? CATEGORY_TYPE : ITEM_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StudyItem item = datas.get( position );
		int viewType = getItemViewType( position );
		if ( viewType == TITLE_TYPE ) {
			return getClassView( item, convertView, parent );
		}else if( viewType == CATEGORY_TYPE) {
			return  getCategoryView( item, convertView, parent );
		}
		return getStudyView( item, convertView, parent );
	}
	
	private View getStudyView(final StudyItem item, View convertView, ViewGroup parent) {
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
		holder.title.setText( item.getTitle().trim() );
		// A positive new count shows the new marker; zero or below hides it.
		if( item.getNewCount() <= 0 )
			holder.newType.setVisibility( View.GONE );
		else
			holder.newType.setVisibility( View.VISIBLE );
		
		
		String path = "";
		File file = null;
		
		int fileType = item.getFileType();
		if( fileType == 1 ) {	//audio
			holder.typeView.setImageResource( R.drawable.music_icon );
		}else if( fileType == 0 ){	//video
			holder.typeView.setImageResource( R.drawable.video_icon );
		} else if (fileType == 3) {//webpage
			holder.typeView.setImageResource( R.drawable.webpage_icon );
		}else if( fileType == 4) {//interactive
			holder.typeView.setImageResource(R.drawable.interactive_icon);
		}else {
			holder.typeView.setImageResource( R.drawable.webpage_icon );
			holder.title.setText( R.string.unknow_type );
		}
		// Audio and video are cached by FileManager under a path derived from the item's url.
		if (item.getFileType() == 0
				|| item.getFileType() == 1) {
			path = FileManager.getInstance().getStudyFilePath( item.getUrlPath() );
			file = new File( path );
			
			// The tag is the url this row now shows; download listeners compare against it before
			// writing.
			holder.stateView.setTag( item.getUrlPath() );
			
			if ( file.exists() ) {	// 如果文件存在
				holder.stateView.setText( R.string.cacheed );
			} else if( INorvetraDownload.getInstance().isDownloading( item.getUrlPath() ) ) { //如果在后台下载中
				updateState( item, holder.stateView, item.getUrlPath() );
			} else { //不存在,也不需要记住状态
				holder.stateView.setText( "" );
			}
			holder.duration.setText( item.getDuration() );
		} else if(item.getFileType() == 4){//点读
			// Picture book paths come from the item id. The path is written back into the item's
			// url field, so the later download check and listener use the local path as their key.
			path = IPicutreBookManager.getInstance().getPictureBookPath(item.getId());
			file = new File( path );
			item.setUrlPath(path);
			holder.stateView.setTag( item.getUrlPath() );
			if ( file.exists() ) {	// 如果文件存在
				holder.stateView.setText( R.string.cacheed );
			} else if( IPicutreBookManager.getInstance().isDownloading(item.getUrlPath()) ) { //如果在后台下载中
				updateState( item, holder.stateView, item.getUrlPath() );
			} else { //不存在,也不需要记住状态
				holder.stateView.setText("");
			}
			holder.duration.setText("");
		}else{ 
			// No url here, so a download listener of the row's earlier item no longer matches.
			holder.stateView.setTag( null );
			holder.stateView.setText( "" );
			holder.duration.setText( "" );
		}
		
		return convertView;
	}

	/**
	 * Shows the item's last stored progress at once, then registers a listener that keeps the text
	 * current.
	 */
	private void updateState( StudyItem item, TextView stateView, String url ) {
		// Formats a percentage, e.g. progress 42 gives " 42 %".
		String msg = String.format(" %1d %%",item.getProgress() );
		stateView.setText( msg );
		
		if(item.getFileType() == 4){
			// Type 4 downloads are tracked by the picture book manager, all others by
			// INorvetraDownload. A listener is registered on every bind while the download runs.
			IPicutreBookManager.getInstance().registerListener( url, getDownloadListener( item, url, stateView ) );
		}else{
			INorvetraDownload.getInstance().registerListener( url, getDownloadListener( item, url, stateView ) );
		}
	}

	/**
	 * 班级标题项的界面
	 * @param item
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getClassView(final StudyItem item, View convertView, ViewGroup parent) {
		ClassHolder holder = null;
		if( null == convertView ) {
			holder = new ClassHolder();
			convertView = LayoutInflater.from( parent.getContext() )
					.inflate( R.layout.study_item_class, null );

			holder.icon  	= (ImageView)convertView.findViewById(R.id.icon_view );
			holder.title 	= (TextView)convertView.findViewById(R.id.title_view );
			holder.newType  = (ImageView)convertView.findViewById(R.id.new_view );

			convertView.setTag( holder );
		}else {
			holder = (ClassHolder)convertView.getTag();
		}
		
		CustomImageLoader.getInstance().downLoad( item.getImageUrl(), holder.icon );
		holder.title.setText( item.getTitle().trim() );
		if( item.getNewCount() <= 0 ) {
			holder.newType.setVisibility( View.GONE );
		}else {
			holder.newType.setVisibility( View.VISIBLE );
		}
		return convertView;
	}
	
	/**
	 * Category rows use ClassHolder like class rows but also fill descView, which only this layout
	 * has. Each holder type stays in its own recycle pool.
	 */
	private View getCategoryView(final StudyItem item, View convertView, ViewGroup parent) {
		ClassHolder holder = null;
		if( null == convertView ) {
			holder = new ClassHolder();
			convertView = LayoutInflater.from( parent.getContext() )
					.inflate( R.layout.study_item_category, null );
			
			holder.icon  	= (ImageView)convertView.findViewById(R.id.icon_view );
			holder.title 	= (TextView)convertView.findViewById(R.id.title_view );
			holder.descView  = (TextView)convertView.findViewById(R.id.desc_view );
			holder.newType  = (ImageView)convertView.findViewById(R.id.new_view );
			
			convertView.setTag( holder );
		}else {
			holder = (ClassHolder)convertView.getTag();
		}
		
		CustomImageLoader.getInstance().downLoad( item.getImageUrl(), holder.icon );
		holder.title.setText( item.getTitle().trim() );
		if( item.getNewCount() <= 0 ) {
			holder.newType.setVisibility( View.GONE );
		}else {
			holder.newType.setVisibility( View.VISIBLE );
		}
		// A null or empty description is replaced with "" on the item itself before display.
		if( TextUtils.isEmpty( item.getDesc() )) {
			item.setDesc( "" );
		}
		holder.descView.setText( item.getDesc() );
		return convertView;
	}
	
	/**
	 * 下载的状态处理
	 * @param item
	 * @param url
	 * @param stateView
	 * @return
	 */
	private INorvetraDownloadListener getDownloadListener( final StudyItem item, final String url, final TextView stateView ) {
		// Each callback first checks that stateView still shows this url. If the row now shows
		// another item, the callback does nothing and leaves the item's progress unchanged.
		INorvetraDownloadListener mListener = new INorvetraDownloadListener() {
			@Override
			public void onStart() {
				super.onStart();
				if( url.equals( (String)stateView.getTag() ) ) {
					String msg = String.format(" %1d %%", 0 );
					stateView.setText( msg );
					item.setProgress( 0 );
				}
			}
			
			@Override
			public void onProgress(float progress) {
				super.onProgress(progress);
				if( url.equals( (String)stateView.getTag() ) ) {
					// Progress arrives as a fraction, e.g. 0.375 becomes 37 after the int cast
					// truncates.
					int tpro = (int)(progress * 100 );
					String msg = String.format(" %1d %%", tpro  );
					stateView.setText( msg );
					item.setProgress( tpro );
				}
			}
			
			@Override
			public void onSuccess(String filePath) {
				super.onSuccess(filePath);
				// Only the text changes on success; the item's stored progress keeps its last
				// value.
				if( url.equals( (String)stateView.getTag() ) ) {
					stateView.setText( R.string.cacheed );
				}
			}
			
			@Override
			public void onFailure() {
				super.onFailure();
				if( url.equals( (String)stateView.getTag() ) ) {
					stateView.setText( "" );
					// Failure resets progress so the next bind shows no stale percentage, then
					// calls Helper.toast with the item title.
					item.setProgress( 0 );
					Helper.toast( stateView.getContext(), item.getTitle() + ", download_failure");
				}
			}
		};
		return mListener;
	}

	/**
	 * Holds the item layout's child views so recycled rows skip findViewById.
	 */
	class ItemHolder {
		ImageView 	icon;
		TextView	title;
		TextView	stateView;
		ImageView	newType;
		TextView	duration;
		ImageView	typeView;
	}
	
	/**
	 * Used by both class and category rows; descView stays null for class rows.
	 */
	class ClassHolder {
		ImageView icon;
		TextView title;
		TextView descView;
		ImageView newType;
	}
}
