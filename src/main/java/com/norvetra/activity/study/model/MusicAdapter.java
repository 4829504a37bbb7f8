/*
 * Feeds a ListView with the study items of a play list, one row of title and duration each, and
 * marks the row whose index equals the player's current position. The adapter reads the caller's
 * list and player directly, so each getView call shows their state at that moment.
 */
package com.norvetra.activity.study.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvetra.util.audiopaly.MusicPlayer;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * The play list of MusicPlayActivity. The row of the player's current position is marked.
 */
public class MusicAdapter extends BaseAdapter {

	/**
	 * Kept by reference: row indices are list indices, and these are what getPosition is compared
	 * with.
	 */
	private ArrayList<StudyItem> datas;
	private MusicPlayer mPlayer;

	public MusicAdapter(ArrayList<StudyItem> list, MusicPlayer player) {
		this.datas = list;
		this.mPlayer = player;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudyItem item = datas.get(position);
		ItemHolder holder = null;
		// A recycled row already carries its holder in its tag, which skips the inflate and the
		// view lookups.
		if (null == convertView) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.music_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.music_title);
			holder.duration = (TextView) convertView.findViewById(R.id.music_duration);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.title.setText(item.getTitle());
		holder.duration.setText(item.getDuration());
		// The current track is shown selected (its colour comes from music_item_text).
		boolean current = position == mPlayer.getPosition();
		// Set on every bind, true or false, so a recycled row that was the current track loses its
		// mark.
		holder.title.setSelected(current);
		holder.duration.setSelected(current);
		return convertView;
	}

	class ItemHolder {
		TextView title;
		TextView duration;
	}
}
