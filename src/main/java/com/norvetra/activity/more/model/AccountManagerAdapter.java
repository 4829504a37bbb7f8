/*
 * Binds a list of UserInfo accounts to rows showing avatar, nickname, user name and a check mark
 * on the last-logged-in account. Rows are recycled through a ViewHolder stored as the view's tag,
 * so the child views are looked up only when a row is inflated.
 */
package com.norvetra.activity.more.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.model.UserInfo;
import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class AccountManagerAdapter extends BaseAdapter{

	private ArrayList<UserInfo> datas;
	public AccountManagerAdapter(ArrayList<UserInfo> list){
		// Keeps the caller's list reference. getCount and getView read it on each call, so the
		// caller must call notifyDataSetChanged after changing it.
		this.datas = list;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}
	
	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row index is used as the id, so ids are not stable when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.more_account_item, null);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar);
			holder.stateImage = (ImageView) convertView.findViewById(R.id.state_view);
			holder.titleView = (TextView) convertView.findViewById(R.id.user_name);
			holder.descView = (TextView) convertView.findViewById(R.id.user_account);
			convertView.setTag(holder);
		}else{
			// A recycled row reuses its holder, so every field below must be set again for the new
			// position.
			holder = (ViewHolder) convertView.getTag();
		}
		
		UserInfo item = datas.get(position);
		CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		imageLoader.downLoad(item.getAvatar(), holder.avatarImage, imageLoader.getBuilder(CustomImageLoader.CustomImageType.SMALL_AVATAR), null);
		holder.titleView.setText(item.getNickName());
		holder.descView.setText(item.getUserName());
		
		if(item.isLastLogin()){
			holder.stateImage.setImageResource(R.drawable.icon_correct);
		}else{
			// The non-last rows are set to a plain drawable on purpose, because a recycled row
			// could still show the check mark from an earlier position.
			holder.stateImage.setImageResource(R.drawable.trans);
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView avatarImage, stateImage;
		TextView titleView, descView;
	}
}
