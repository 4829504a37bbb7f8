/*
 * Backs an expandable picker of contact groups and contacts, each drawn with a checkbox image.
 * Selection is kept in two ID lists, one of group IDs and one of contact user IDs. The add, remove
 * and check methods maintain these lists, and the row views read them to draw a selected or normal
 * checkbox. A checkbox click changes no selection here: it only reports the group or child
 * position to the LinkGroupListener, which can update the lists through the public methods and
 * refresh the list.
 */
package com.norvetra.chat.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.util.CustomImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ChatLinkGroupAdapter extends BaseExpandableListAdapter {
	private ArrayList<LinkGroupItem> groupList;
	private LayoutInflater inflater;
	private LinkGroupListener mLinkGroupListener;
	/**
	 * addGroupId skips IDs already present, so each group ID appears at most once. getGroupList
	 * returns this list itself, so callers read and can change the live selection.
	 */
	private ArrayList<String> groupIdList;
	/**
	 * Keyed by user ID, so addLinkId adds a contact only once even if it appears in several
	 * groups, and such a contact shows as checked in each of them.
	 */
	private ArrayList<String> linkIdList;

	public ChatLinkGroupAdapter(Context context, ArrayList<LinkGroupItem> list, LinkGroupListener mLinkGroupListener) {
		this.groupList = list;
		this.inflater = LayoutInflater.from(context);
		this.mLinkGroupListener = mLinkGroupListener;
		groupIdList = new ArrayList<String>();
		linkIdList = new ArrayList<String>();
	}

	public boolean groupChecked(LinkGroupItem groupItem) {
		return groupIdList.contains(groupItem.getId());
	}

	public ArrayList<String> getGroupList() {
		return groupIdList;
	}

	public void removeGroupId(LinkGroupItem groupItem) {
		// ArrayList.remove(Object) drops the first equal ID and leaves the list unchanged when the
		// ID is absent.
		groupIdList.remove(groupItem.getId());
	}

	public void addGroupId(LinkGroupItem groupItem) {
		if (!groupChecked(groupItem)) {
			groupIdList.add(groupItem.getId());
		}
	}

	public boolean linkChecked(LinkItem childItem) {
		return linkIdList.contains(childItem.getUserId());
	}

	public ArrayList<String> getLinkList() {
		return linkIdList;
	}

	public void removeLinkId(LinkItem childItem) {
		linkIdList.remove(childItem.getUserId());
	}

	public void addLinkId(LinkItem childItem) {
		if (!linkChecked(childItem)) {
			linkIdList.add(childItem.getUserId());
		}
	}

	public int getGroupCount() {
		return groupList.size();
	}

	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getLinkList().size();
	}

	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition).getClassName();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getLinkList().get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(final int groupPosition, boolean isExpended, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.chat_link_group_item_title, viewGroup, false);
			holder.ivArrow = (ImageView) view.findViewById(R.id.indicator_arrow);
			holder.titleView = (TextView) view.findViewById(R.id.chat_group_title);
			holder.checkBoxView = (ImageView) view.findViewById(R.id.chat_group_checkbox);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (isExpended) {
			holder.ivArrow.setImageResource(R.drawable.indicator_expanded);
		} else {
			holder.ivArrow.setImageResource(R.drawable.indicator_unexpanded);
		}
		final LinkGroupItem groupItem = groupList.get(groupPosition);
		
		if(groupIdList.contains(groupItem.getId())) {
			holder.checkBoxView.setImageResource(R.drawable.checkbox_select);
		} else {
			holder.checkBoxView.setImageResource(R.drawable.checkbox_normal);
		}
		
		// An empty group gets the transparent image in place of the checkbox and is disabled, so a
		// click on it does not reach the listener.
		if (groupItem.getLinkList().size() == 0) {
			holder.checkBoxView.setImageResource(R.drawable.trans);
			holder.checkBoxView.setEnabled(false);
		} else {
			holder.checkBoxView.setEnabled(true);
		}
		
		// The listener is set again on every bind because groupPosition is captured, and a
		// recycled header would otherwise report an older position.
		holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mLinkGroupListener != null) {
					mLinkGroupListener.onGroupSelect(groupPosition);
				}
			}
		});
		holder.titleView.setText(getGroup(groupPosition).toString());
		return view;
	}

	/**
	 * 返回 组里面的子元素
	 */
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
		ChildViewHolder holder = null;

		if (view == null) {
			holder = new ChildViewHolder();
			view = inflater.inflate(R.layout.chat_link_group_item, viewGroup, false);
			holder.avatarView = (ImageView) view.findViewById(R.id.avator_view);
			holder.titleView = (TextView) view.findViewById(R.id.username_view);
			holder.checkBoxView = (ImageView) view.findViewById(R.id.chat_child_checkbox);
			view.setTag(holder);
		} else {
			holder = (ChildViewHolder) view.getTag();
		}

		final LinkItem childItem = groupList.get(groupPosition).getLinkList().get(childPosition);

		holder.titleView.setText(childItem.getUserName());
		CustomImageLoader.getInstance().downLoad(childItem.getAvatar(), holder.avatarView);
		// The checkbox is reset both ways because a recycled row may still show another contact's
		// state.
		if (linkChecked(childItem)) {
			holder.checkBoxView.setImageResource(R.drawable.checkbox_select);
		} else {
			holder.checkBoxView.setImageResource(R.drawable.checkbox_normal);
		}

		// Reassigned on every bind for the same reason as in getGroupView: the captured positions
		// must match the row now shown.
		holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mLinkGroupListener != null) {
					mLinkGroupListener.onChildSelect(groupPosition, childPosition);
				}
			}
		});
		return view;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	class ViewHolder {
		ImageView ivArrow;
		TextView titleView;
		ImageView checkBoxView;
	}

	class ChildViewHolder {
		ImageView avatarView;
		TextView titleView;
		ImageView checkBoxView;
	}

	/**
	 * Receives only positions, which the implementer resolves through getGroup or getChild before
	 * calling the add or remove methods.
	 */
	public interface LinkGroupListener {
		void onGroupSelect(int groupPosition);

		void onChildSelect(int groupPosition, int childPosition);
	}
}
