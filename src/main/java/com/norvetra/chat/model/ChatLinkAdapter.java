/*
 * Backs an expandable contact list in which each LinkGroupItem is a header and its LinkItems are
 * child rows. Both kinds of row compare a contact's reported last message ID with the highest chat
 * ID in the local ChatCache to decide whether to show a new-message marker. A child row starts
 * with the contact's own content and date, then switches to the last locally cached message when
 * that message is at least as recent. Headers and children reuse their views through holder
 * objects stored as view tags.
 */
package com.norvetra.chat.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.chat.database.ChatCache;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DateFormat;
import com.norvetra.util.expression.EmojiUtil;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class ChatLinkAdapter extends BaseExpandableListAdapter {
	/**
	 * Held by reference, so the caller's changes to the groups show after a refresh.
	 */
	private ArrayList<LinkGroupItem> groupList;
	private LayoutInflater inflater;
	private ChatCache chatCache;
	private String myId;

	public ChatLinkAdapter(Context context, ArrayList<LinkGroupItem> list, ChatCache chatCache, String myId) {
		this.groupList = list;
		this.inflater = LayoutInflater.from(context);
		this.chatCache = chatCache;
		this.myId = myId;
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
		// Ids are plain positions within the group.
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpended, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.chat_link_item_title, viewGroup, false);
			holder.ivArrow = (ImageView) view.findViewById(R.id.indicator_arrow);
			holder.tvTitle = (TextView) view.findViewById(R.id.chat_group_title);
			holder.tvNum = (TextView) view.findViewById(R.id.child_num);
			holder.groupNewView = (TextView) view.findViewById(R.id.group_new_view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The indicator is reset on every bind because a recycled header may come from a group in
		// the other state.
		if (isExpended) {
			holder.ivArrow.setImageResource(R.drawable.indicator_expanded);
		} else {
			holder.ivArrow.setImageResource(R.drawable.indicator_unexpanded);
		}

		holder.tvTitle.setText(getGroup(groupPosition).toString());
		holder.tvNum.setText("(" + groupList.get(groupPosition).getLinkList().size() + ")");
		// The header marker appears only while the group is collapsed, since the expanded children
		// show their own markers.
		if (getGroupNewNumber(groupPosition) > 0 && !isExpended) {
			holder.groupNewView.setVisibility(View.VISIBLE);
		} else {
			holder.groupNewView.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/**
	 * 返回指定组的新消息数量
	 */
	private int getGroupNewNumber(int groupPosition) {
		int groupNewNum = 0;
		final ArrayList<LinkItem> linkList = groupList.get(groupPosition).getLinkList();
		for (int i = 0; i < linkList.size(); i++) {
			final LinkItem item = groupList.get(groupPosition).getLinkList().get(i);
			int localLastId = chatCache.getChatMaxId(item.getUserId());
			if (item.getLastId() > localLastId) {
				groupNewNum++;
			}
		}
		return groupNewNum;
	}
	/**
	 * 返回 组里面的子元素
	 */
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
		ChildViewHolder holder = null;

		if (view == null) {
			holder = new ChildViewHolder();
			view = inflater.inflate(R.layout.chat_link_item, viewGroup, false);
			holder.avatarView = (ImageView) view.findViewById(R.id.avator_view);
			holder.titleView = (TextView) view.findViewById(R.id.username_view);
			holder.descView = (TextView) view.findViewById(R.id.desc_view);
			holder.timeView = (TextView) view.findViewById(R.id.time_view);
			holder.newView = (TextView) view.findViewById(R.id.new_view);
			view.setTag(holder);
		} else {
			holder = (ChildViewHolder) view.getTag();
		}

		// The fields are first filled from the LinkItem, and the cached message below may
		// overwrite the description and time.
		LinkItem item = groupList.get(groupPosition).getLinkList().get(childPosition);
		
		holder.titleView.setText(item.getUserName());
		CustomImageLoader.getInstance().downLoad(item.getAvatar(), holder.avatarView);
		setDescStyle(holder.descView, item.getContent(), item.getFileType());
		String time = DateFormat.formatChatTime(viewGroup.getContext(), item.getDate());
		holder.timeView.setText(time);

		int localLastId = chatCache.getChatMaxId(item.getUserId());
		final ChatItem mChatItem = chatCache.queryLastChatItem(myId, item.getUserId());

		// Example: reported last ID 120 with a cached maximum of 118 shows the marker. Equal
		// values hide it.
		if (item.getLastId() > localLastId) {
			holder.newView.setVisibility(View.VISIBLE);
		} else {
			holder.newView.setVisibility(View.INVISIBLE);
		}
		
		// A null result means nothing is cached for this contact. The >= test lets the local
		// message win on a tie, so ID 120 cached against reported 120 replaces the text and time.
		if (mChatItem != null && mChatItem.getChatID() >= item.getLastId()) {
			setDescStyle(holder.descView, mChatItem.getContent(), mChatItem.getFileType());
			String localTime = DateFormat.formatChatTime(viewGroup.getContext(), mChatItem.getDate());
			holder.timeView.setText(localTime);
		}

		return view;
	}

	private void setDescStyle(TextView textView, String content, int fileType) {
		// Text messages are drawn grey and all other file types in the button text color, and
		// emoji in the content are scaled to the view's current text size.
		if (fileType == ChatFileType.CHAT_TEXT.value) {
			textView.setTextColor(textView.getResources().getColor(R.color.grey));
		} else {
			textView.setTextColor(textView.getResources().getColor(R.color.primary_btn_text));
		}
		final SpannableString msg = EmojiUtil.getInstance(textView.getContext()).formatTextEomji(content, textView.getTextSize());
		textView.setText(msg);
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		// Only forwards to the base class.
		super.registerDataSetObserver(observer);
	}

	class ViewHolder {
		ImageView ivArrow;
		TextView tvTitle;
		TextView tvNum;
		TextView groupNewView;
	}

	class ChildViewHolder {
		ImageView avatarView;
		TextView titleView;
		TextView descView;
		TextView timeView;
		TextView newView;
	}
}
