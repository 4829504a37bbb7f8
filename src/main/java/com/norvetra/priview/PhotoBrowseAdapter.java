/*
 * Pager adapter that shows each photo as two PhotoViews, a small and a big image, loaded through
 * CustomImageLoader. Page views removed by destroyItem go onto a free list, and instantiateItem
 * reuses them before inflating new ones, so tap and long-press listeners are attached only when a
 * view is first built. A position-to-holder map lets the activity reset zoom on the page it has
 * just selected. The photo list is held by reference, so changes made by the activity appear after
 * notifyDataSetChanged.
 */
package com.norvetra.priview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowseAdapter extends PagerAdapter{

	private ArrayList<BaseImage> photoItems;
	private LayoutInflater inflater;
	private PhotoViewAttacher.OnViewTapListener clickListener;
	private View.OnLongClickListener mLongClickListener;
	private DisplayImageOptions.Builder mBuilder;
	private ArrayList<View> freeViews;
	private HashMap<Integer,ViewHolder> mapView;
	
	public PhotoBrowseAdapter(Context context,ArrayList<BaseImage> photoItems, PhotoViewAttacher.OnViewTapListener onClickListener,View.OnLongClickListener mLongClickListener) {
		this.inflater = LayoutInflater.from(context);
		this.photoItems = photoItems;
		clickListener = onClickListener;
		this.mLongClickListener = mLongClickListener;
		freeViews = new ArrayList<View>();
		mapView = new HashMap<Integer,ViewHolder>();
		mBuilder = CustomImageLoader.getInstance().getDefaultBuilder();
		// An empty URI or a failed load shows picture_fail; while loading, the view stays
		// transparent.
		mBuilder.showImageForEmptyUri(R.drawable.picture_fail)
				.showImageOnLoading(R.color.transparent)
				.showImageOnFail(R.drawable.picture_fail);
	}

	// Forces all pages to be rebuilt on notifyDataSetChanged()
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Detached views are kept here for reuse instead of being discarded.
		freeViews.add((View)object);
		Helper.log("destroyItem()   ViewGroup.size()--" + container.getChildCount()+"   position:"+position+"   freeViews.size()--"+freeViews.size());
	}

	@Override
	public int getCount() {
		return photoItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseImage item = photoItems.get(position);
		View view;
		ViewHolder viewHolder;
		if (freeViews.size() == 0) {
			view = inflater.inflate(R.layout.photo_browse_item, null);
			viewHolder = new ViewHolder();
			viewHolder.smallImage = (PhotoView) view.findViewById(R.id.small_image);
			viewHolder.bigImage = (PhotoView) view.findViewById(R.id.big_image);
			viewHolder.smallImage.setOnViewTapListener(clickListener);
			viewHolder.smallImage.setOnLongClickListener(mLongClickListener);
			viewHolder.bigImage.setOnViewTapListener(clickListener);
			viewHolder.bigImage.setOnLongClickListener(mLongClickListener);
			view.setTag(viewHolder);
		} else {
			// A reused view keeps its holder in the tag with listeners already set; it is taken
			// from the front of the list.
			view = freeViews.get(0);
			viewHolder = (ViewHolder) view.getTag();
			freeViews.remove(0);
		}
		// Overwrites any holder stored earlier for this position.
		mapView.put(position, viewHolder);
		// Both URLs are loaded, each into its own view, with the options set in the constructor.
		CustomImageLoader.getInstance().downLoad(item.getSmallImage(),
				viewHolder.smallImage, mBuilder, null);
		CustomImageLoader.getInstance().downLoad(item.getBigImage(),
				viewHolder.bigImage, mBuilder, null);
		container.addView(view);
		return view;
	}
	
	protected class ViewHolder{
		
		private PhotoView smallImage;
		private PhotoView bigImage;
		
	}
	
	public void resetView(int position) {
		if (mapView.containsKey(position)) {
			ViewHolder viewHolder = mapView.get(position);
			// Only the big image is reset to scale 1; positions never instantiated are ignored.
			viewHolder.bigImage.setScale(1f);
		}
	}

}
