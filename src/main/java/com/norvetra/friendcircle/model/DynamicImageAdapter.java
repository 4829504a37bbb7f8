/*
 * Feeds a grid of thumbnails from a list of strings, where each entry is either an image address
 * loaded through the shared image loader or the literal "+", which shows the add-photo drawable.
 * Cell size is worked out once per inflated view, and the holder stored as the view's tag lets
 * recycled views skip inflation and sizing.
 */
package com.norvetra.friendcircle.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 动态图片列表，"+" 项显示添加图片按钮
 *
 */
public class DynamicImageAdapter extends BaseAdapter {

    class ItemHolder {
        ImageView imageView;
    }

    /**
     * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged.
     */
    private ArrayList<String> mImages;

    public DynamicImageAdapter(ArrayList<String> list) {
        mImages = list;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ItemHolder mItemHolder;

        if (convertView == null) {
            mItemHolder = new ItemHolder();
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            convertView = inflater.inflate(R.layout.imageview_layout, null);
            mItemHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);

            int screenWidth = viewGroup.getResources().getDisplayMetrics().widthPixels;
            float density = viewGroup.getResources().getDisplayMetrics().density;
            // Reserves 80dp of width, rounded to pixels, and splits the rest into four square
            // cells; 1080px wide at density 3 gives 240px reserved and (1080 - 240) / 4 = 210px
            // per side.
            int widthDecrease = (int) (80 * density + 0.5f);
            int width = (screenWidth - widthDecrease) / 4;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            mItemHolder.imageView.setLayoutParams(params);
            mItemHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(mItemHolder);
        } else {
            mItemHolder = (ItemHolder) convertView.getTag();
        }

        // Matched by content with equals, so any entry that is exactly "+" becomes the add button.
        if (mImages.get(position).equals("+")) {
            mItemHolder.imageView.setImageResource(R.drawable.add_photo);
        } else {
            CustomImageLoader.getInstance().downLoad(mImages.get(position), mItemHolder.imageView);
        }
        return convertView;
    }

}
