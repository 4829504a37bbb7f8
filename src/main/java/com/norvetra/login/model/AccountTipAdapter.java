/*
 * Feeds the login screen's account list from a list of UserInfo. Each row shows the account's user
 * name. Tapping the row's delete icon reports that row's position to TipAccountListener, and the
 * adapter itself removes nothing.
 */
package com.norvetra.login.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.model.UserInfo;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * The saved-accounts dropdown of the login screen: one row per account, with a delete button.
 */
public class AccountTipAdapter extends BaseAdapter {

	private ArrayList<UserInfo> datas;

	private TipAccountListener mListener;

	public AccountTipAdapter(ArrayList<UserInfo> list, TipAccountListener listener) {
		// The list is kept, not copied. Rows reflect whatever the caller's list holds at each
		// redraw, and count and positions follow it.
		this.datas = list;
		this.mListener = listener;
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
		// The id is just the position, so it changes whenever items before it are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is none to reuse. Its views are found once and
		// kept in a ViewHolder on the row's tag, so a recycled row skips the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_tip_item, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.account_name);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.account_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameView.setText(datas.get(position).getUserName());
		// The click listener is set again on every bind because a recycled row may have shown
		// another position. The final position captured here is the one reported.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClickDelete(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		ImageView deleteView;
	}

	public interface TipAccountListener {
		public void onClickDelete(int position);
	}
}
