/*
 * Lets the user pick contacts from grouped, expandable lists and then either hand the merged
 * choice back to the caller for forwarding, open a chat that shares a picture, or open a
 * one-to-one or group chat. Groups come from the "FriendList" intent extra or, when that leaves
 * the list empty, from a network request, and each group's contacts are re-sorted by date. The
 * adapter holds the selection state. Every tap on a group, a contact or select-all goes through
 * onGroupItemclick or onChildItemClick, which end in setCheckAllState to refresh the select-all
 * icon and the count on the send button. On send, the checked contacts are merged into one
 * LinkItem, and the mode decides whether it is returned, used for picture sharing, or opened with
 * ChatActivity for a result.
 */
package com.norvetra.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseURL;
import com.norvetra.chat.model.ChatLinkGroupAdapter;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class ChatLinkGroupActivity extends BaseActivity {

	/**
	 * Request code for ChatActivity. onActivityResult passes only this code on to
	 * chatActivityResult.
	 */
	private final static int START_CHAT = 100;
	/**
	 * The adapter is built over this same list object, so it is refilled in place with clear and
	 * addAll and never replaced.
	 */
	private ArrayList<LinkGroupItem> dataList = new ArrayList<LinkGroupItem>();
	/**
	 * In forward mode the send button says send, and the chosen item is returned through setResult
	 * instead of opening a chat.
	 */
	private boolean forward = false;
	/**
	 * When this is non-empty and forward is false, the chosen contacts open ChatActivity with this
	 * path attached.
	 */
	private String pictureFilePath = null;

	private TextView mCheckBox;
	private Button groupChatBtn;
	private CustomRefreshLayout refreshLayout;
	private ExpandableListView listView;
	private ChatLinkGroupAdapter mAdapter;

	/**
	 * Started with startActivity rather than for a result, so no result ever comes back to the
	 * calling activity.
	 */
	public static void startSharePicture(Activity activity, String filePath) {
		Intent mIntent = new Intent(activity, ChatLinkGroupActivity.class);
		mIntent.putExtra("FILE_PATH", filePath);
		activity.startActivity(mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_link_group);
		
	    forward = this.getIntent().getBooleanExtra("FORWARD",false);
	    pictureFilePath = this.getIntent().getStringExtra("FILE_PATH");
	    // A caller-supplied list fills dataList up front. startLoadAnimation then skips its
	    // automatic network request, because it only fetches when the list is empty.
	    ArrayList<LinkGroupItem> mItemList = this.getIntent().getParcelableArrayListExtra("FriendList");
	    if (mItemList != null) {
	    	dataList.addAll(mItemList);
		}
		
		initTopBar();
		initListView();
		initListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("FORWARD", forward);
		outState.putString("FILE_PATH", pictureFilePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		forward = savedInstanceState.getBoolean("FORWARD", false);
		pictureFilePath = savedInstanceState.getString("FILE_PATH");
	}

	@Override
	protected void startLoadAnimation() {
		super.startLoadAnimation();

		// Fetches only when there is no data yet, no refresh is already running and the device is
		// online. A pull-to-refresh in progress therefore suppresses a second request.
		boolean OnLine = Helper.isNetworkOnline(this);
		if (dataList.size() == 0 && !refreshLayout.isRefreshing() && OnLine) {
			refreshLayout.setRefreshing(true);
			requestChatLink();
		}
	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) this.findViewById(R.id.chat_link_group_topbar);
		mTopBar.setTitle(getString(R.string.jx_group_send));
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});

	}

	private void initListView() {
		refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestChatLink();
			}
		});

		listView = (ExpandableListView) findViewById(R.id.chat_link_group_lv);
		listView.setDividerHeight(1);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The adapter is notified after the toggle so the checkbox drawn in that row
				// matches the new selection.
				onChildItemClick(groupPosition, childPosition);
				mAdapter.notifyDataSetChanged();
				return false;
			}
		});
		// Image loading keeps running during a normal scroll and pauses only during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
	}

	private void initListener() {

		mCheckBox = (TextView) findViewById(R.id.select_all);
		mCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setChildDataState();
				mAdapter.notifyDataSetChanged();
			}
		});

		groupChatBtn = (Button) findViewById(R.id.group_chat_btn);
		// The button label starts at a count of 0 until the first selection change recomputes it.
		formatSendBtn(0);
		groupChatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<LinkItem> checkedList = getCheckedItem();
				// Nothing happens when no contact is checked.
				if (checkedList.size() > 0) {
					groupSendResult(checkedList);
				}
			}
		});
	}

	@Override
	protected void main() {

		// The adapter owns the group and link selection sets, and these callbacks turn checkbox
		// taps into toggles. A group tap passes the opposite of the group's current checked state.
		mAdapter = new ChatLinkGroupAdapter(this, dataList, new ChatLinkGroupAdapter.LinkGroupListener() {

			@Override
			public void onGroupSelect(int groupPosition) {
				LinkGroupItem groupItem = dataList.get(groupPosition);
				onGroupItemclick(groupItem, !mAdapter.groupChecked(groupItem));
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onChildSelect(int groupPosition, int childPosition) {
				onChildItemClick(groupPosition, childPosition);
				mAdapter.notifyDataSetChanged();
			}
		});

		listView.setAdapter(mAdapter);
		listView.setGroupIndicator(null);
		// Sorts the contacts inside the data passed in through the intent; data loaded from the
		// network is sorted in chatLinkHttpSuccess.
		orderByDate(dataList);
	}

	/**
	 * Selecting or clearing a group cascades to all its contacts. For example, clearing a group of
	 * three removes the group id and all three link ids, and the button count then drops by three.
	 */
	private void onGroupItemclick(LinkGroupItem groupItem, boolean checked) {
		ArrayList<LinkItem> linkItems = groupItem.getLinkList();
		if (checked) {
			mAdapter.addGroupId(groupItem);
			for (LinkItem linkItem : linkItems) {
				mAdapter.addLinkId(linkItem);
			}
		} else {
			mAdapter.removeGroupId(groupItem);
			for (LinkItem linkItem : linkItems) {
				mAdapter.removeLinkId(linkItem);
			}
		}
		setCheckAllState();
	}

	private void onChildItemClick(int groupPosition, int childPosition) {
		LinkGroupItem groupItem = dataList.get(groupPosition);
		ArrayList<LinkItem> linkItems = groupItem.getLinkList();
		LinkItem childItem = linkItems.get(childPosition);

		boolean linkChecked = mAdapter.linkChecked(childItem);
		if (linkChecked) {
			mAdapter.removeLinkId(childItem);
		} else {
			mAdapter.addLinkId(childItem);
		}

		// A group counts as checked only when every one of its contacts is checked after the
		// toggle. For example, with two contacts and one already checked, tapping the other checks
		// the group too.
		boolean checkAllState = true;
		for (LinkItem linkItem : linkItems) {
			if (!mAdapter.linkChecked(linkItem)) {
				checkAllState = false;
				break;
			}
		}

		if (checkAllState) {
			mAdapter.addGroupId(groupItem);
		} else {
			mAdapter.removeGroupId(groupItem);
		}
		setCheckAllState();
	}

	/**
	 * 执行是否全选
	 */
	private boolean setCheckAllState() {

		// The select-all state holds only if every group is checked. With an empty dataList the
		// loop never runs, so it reports true and shows the selected icon.
		boolean checkAllState = true;

		for (int i = 0; i < dataList.size(); i++) {
			LinkGroupItem chatLinkItem = dataList.get(i);
			if (!mAdapter.groupChecked(chatLinkItem)) {
				checkAllState = false;
				break;
			}
		}

		if (checkAllState) {
			mCheckBox.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.checkbox_select, 0, 0, 0);
		} else {
			mCheckBox.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.checkbox_normal, 0, 0, 0);
		}

		// The count on the button comes from checked contacts, not from checked groups.
		ArrayList<LinkItem> checkAllData = getCheckedItem();
		formatSendBtn(checkAllData.size());

		return checkAllState;
	}

	private void formatSendBtn(int num) {

		// The label is the mode text followed by the count in parentheses, so three checked
		// contacts give a label ending in "(3)".
		StringBuilder sb = new StringBuilder();
		if (forward) {
			sb.append(getString(R.string.jx_chat_send));
		} else {
			sb.append(getString(R.string.next_str));
		}

		String numStr = "(%d)";
		sb.append(String.format(numStr, num));
		groupChatBtn.setText(sb.toString());
	}

	/**
	 * 执行所有选择与全取消
	 */
	private void setChildDataState() {

		// This call also refreshes the icon. Its result decides the action: if everything is
		// already selected, the tap clears every group; otherwise it selects every group.
		boolean isCheckAll = setCheckAllState();

		if (isCheckAll) {

			for (int i = 0; i < dataList.size(); i++) {
				LinkGroupItem chatLinkItem = dataList.get(i);
				onGroupItemclick(chatLinkItem, false);
			}

		} else {
			for (int i = 0; i < dataList.size(); i++) {
				LinkGroupItem chatLinkItem = dataList.get(i);
				onGroupItemclick(chatLinkItem, true);
			}
		}
	}

	/**
	 * 获得所有选中数据
	 */
	private ArrayList<LinkItem> getCheckedItem() {
		// Contacts are collected in group order and then in child order, and this order decides
		// the order of the joined ids and names in groupSendResult.
		ArrayList<LinkItem> checkedList = new ArrayList<LinkItem>();

		for (LinkGroupItem chatLinkItem : dataList) {
			ArrayList<LinkItem> linkItems = chatLinkItem.getLinkList();
			for (LinkItem linkItem : linkItems) {
				if (mAdapter.linkChecked(linkItem)) {
					checkedList.add(linkItem);
				}
			}
		}
		return checkedList;
	}

	private void orderByDate(ArrayList<LinkGroupItem> datas) {

		for (LinkGroupItem mChatLinkItem : datas) {
			// Comparing rhs against lhs reverses the natural order of getDate, so larger dates
			// come first. The order of the groups themselves is left unchanged.
			Collections.sort(mChatLinkItem.getLinkList(), new Comparator<LinkItem>() {
				public int compare(LinkItem lhs, LinkItem rhs) {
					return rhs.getDate().compareTo(lhs.getDate());
				}
			});
		}
	}
	
	private void groupSendResult(ArrayList<LinkItem> linkList) {
		// Merges the checked contacts into one item. For example, ids a, b, c become "a-b-c" and
		// their names become "A,B,C". A single contact keeps its avatar, while several get an
		// empty avatar, which hides the avatar in the forward dialog.
		StringBuilder friendId = new StringBuilder();
		StringBuilder friendName = new StringBuilder();
		for (int i = 0; i < linkList.size(); i++) {
			LinkItem item = linkList.get(i);
			friendId.append(item.getUserId());
			friendName.append(item.getUserName());
			if (i != linkList.size() - 1) {
				friendId.append("-");
				friendName.append(",");
			}
		}

		LinkItem mLinkItem = new LinkItem();
		mLinkItem.setChatStyle(ChatStyle.CHAT_ALL.value);
		mLinkItem.setAvatar(linkList.size() > 1 ? "" : linkList.get(0).getAvatar());
		mLinkItem.setUserId(friendId.toString());
		mLinkItem.setUserName(friendName.toString());
		
		// Forward mode takes precedence over a picture path, and a picture path takes precedence
		// over a plain chat.
		if(forward) {
			showForwardDialog(mLinkItem);
		} else if(!TextUtils.isEmpty(pictureFilePath)) {
		    //  图片分享
		    startPictureActivity(mLinkItem, linkList.size() > 1);
		} else {
			startChatActivity(mLinkItem, linkList.size() > 1);
		}
	}

	private void requestChatLink() {

		IhimeeHttpParams params = new IhimeeHttpParams();
		// The request carries only the session key. onFinish clears the refresh spinner on both
		// success and failure.
		params.put("Key", application.getKey());
		IhimeeClient.get(this, BaseURL.LINK_LIST, params, new RequestInterface() {

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				chatLinkHttpSuccess(jsonObject);
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(ChatLinkGroupActivity.this, getString(R.string.network_data_no));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				refreshLayout.setRefreshing(false);
			}

		});
	}

	private void chatLinkHttpSuccess(JSONObject jsonObject) {

		BaseList<LinkGroupItem> model = JxParse.getChatList(jsonObject);

		// The list is replaced only when the parsed model passes baseModel, so a rejected response
		// leaves the current data and selection in place.
		if (ParseJSON.baseModel(this, model)) {
			dataList.clear();
			ArrayList<LinkGroupItem> mChatList = model.getList();
			dataList.addAll(mChatList);
			orderByDate(dataList);
			mAdapter.notifyDataSetChanged();

			expandGroup();
		}

	}

	private void expandGroup() {

		// More than three groups are all collapsed, and three or fewer are all expanded. For
		// example, four groups start collapsed and two start open.
		if (dataList.size() > 3) {

			for (int i = 0; i < dataList.size(); i++) {
				listView.collapseGroup(i);
			}

		} else {

			for (int i = 0; i < dataList.size(); i++) {
				listView.expandGroup(i);
			}
		}

	}

	private void showForwardDialog(final LinkItem linkItem) {

		// A "-" in the joined id means several contacts were chosen, which selects the plural
		// alert text.
		String desc = linkItem.getUserId().contains("-") ? 
				getString(R.string.jx_forwards_alert) : getString(R.string.jx_forward_alert);
				
		getForwardDialog(desc, linkItem.getUserName(), linkItem.getAvatar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming returns the merged item under "ForwardItem" with RESULT_OK and closes
				// the picker.
				Intent intent = new Intent();
				intent.putExtra("ForwardItem", linkItem);
				ChatLinkGroupActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void startChatActivity(LinkItem linkItem, boolean group) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("FriendItem", linkItem);
		bundle.putBoolean("Group", group);
		// Started with START_CHAT so that the outcome of the group chat comes back through
		// onActivityResult.
		IntentUtil.start_activity(this, ChatActivity.class, START_CHAT, bundle);
	}
	
	private void chatActivityResult(int resultCode, Intent data) {
		// This screen also closes with RESULT_OK only when ChatActivity returns OK with
		// GroupSuccess set. Otherwise it stays open so another choice can be made.
		if(resultCode == Activity.RESULT_OK) {
			boolean resetSelect = data.getBooleanExtra("GroupSuccess", false);
			if(resetSelect) {
				ChatLinkGroupActivity.this.setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	private void startPictureActivity(LinkItem linkItem, boolean group) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("FriendItem", linkItem);
		bundle.putBoolean("Group", group);
		bundle.putString("FILE_PATH", pictureFilePath);
		// Started without a request code, and this screen finishes at once, so no result is
		// handled for picture sharing.
		IntentUtil.start_activity(this, ChatActivity.class, bundle);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == START_CHAT) {
        	chatActivityResult(resultCode, data);
        }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ChatLinkGroupActivity.this.setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IhimeeClient.cancel(this);
	}
	
	private void getForwardDialog(String title, String descTitle, String avatarUrl, final View.OnClickListener sureL) {
		// The confirm button first dismisses the dialog and then runs sureL. The cancel button and
		// a touch outside the dialog only dismiss it.
		final Dialog mDialog = new Dialog(this, R.style.myDialog);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.dialog_forward_alert, null);
		
		ImageView avatarView = (ImageView)view.findViewById(R.id.avatar_view);
		if(TextUtils.isEmpty(avatarUrl)) {
			avatarView.setVisibility(View.GONE);
		} else {
			avatarView.setVisibility(View.VISIBLE);
			CustomImageLoader.getInstance().downLoad(avatarUrl, avatarView);
		}
		
		TextView titleView = (TextView) view.findViewById(R.id.title_view);
		titleView.setText(title);

		TextView titleDescView = (TextView) view.findViewById(R.id.title_desc_view);
		titleDescView.setText(descTitle);

		Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.clear_btn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				sureL.onClick(v);
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The width is the display width minus 50dp, converted to pixels, and the height wraps the
		// content.
		params.width = DeviceUtil.getDisplayWidth(this) - Helper.dip2px(this, 50.0f);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		mDialog.show();
	}
}
