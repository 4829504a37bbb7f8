/*
 * Shows the user's contacts in groups in an expandable list, fetched from BaseURL.LINK_LIST with
 * the application key. startLoadAnimation loads only when the list is empty and no refresh is
 * running: online it starts the request, offline it falls back to the copy in MainActivityCache,
 * which onPause keeps current. Tapping a contact opens ChatActivity for it, and the top bar's
 * right button opens ChatLinkGroupActivity with the whole list; returning from either redraws the
 * adapter without refetching. chatList is the adapter's own backing list, so it is edited in place
 * and each edit is followed by notifyDataSetChanged.
 */
package com.norvetra.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseURL;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatLinkAdapter;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.database.MainActivityCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatLinkActivity extends BaseActivity {

	private static final int START_GROUP_LINK = 100;
	private static final int START_CHAT = 101;
	private ExpandableListView listView;
	private ChatLinkAdapter mAdapter;
	private ArrayList<LinkGroupItem> chatList;
	private ChatCache chatCache;
	private CustomRefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_link);
		initTopBar();
		initListView();
	}

	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.chat_link_topbar);
		String title = getIntent().getStringExtra("Title");
		title = title == null ? getString(R.string.jx_interaction) : title;
		mTopBar.setTitle(title);
		mTopBar.setRightBtnText(R.string.jx_group_send);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void leftBtnClick() {
				ChatLinkActivity.this.finish();
			}

			@Override
			public void rightBtnClick() {
				startGroupSendActivity();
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
		listView = (ExpandableListView) findViewById(R.id.chat_link_lv);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Indexes chatList directly because the adapter draws from this same list;
				// returning false leaves the default click handling in place.
				LinkItem item = chatList.get(groupPosition).getLinkList().get(childPosition);
				startChatActivity(item);
				return false;
			}
		});
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
	}

	@Override
	protected void main() {
		chatList = new ArrayList<LinkGroupItem>();
		// The cache and the adapter are both keyed by the logged-in person's id; the cache is
		// closed in onDestroy.
		chatCache = new ChatCache(this, getPerson().getId());
		mAdapter = new ChatLinkAdapter(this, chatList, chatCache, getPerson().getId());
		listView.setAdapter(mAdapter);
		listView.setGroupIndicator(null);
	}

	@Override
	protected void startLoadAnimation() {
		// Does nothing when rows are already shown or a refresh is in progress, so repeated calls
		// do not fire a second request.
		if (chatList.size() == 0 && !refreshLayout.isRefreshing()) {
			boolean OnLine = Helper.isNetworkOnline(this);
			if (OnLine) {
				refreshLayout.setRefreshing(true);
				requestChatLink();
			} else {
				ArrayList<LinkGroupItem> mChatList = MainActivityCache.getChatList(this, getPerson().getUserName());
				if (mChatList == null || mChatList.size() == 0) {
					Helper.toast(this, getString(R.string.no_content));
				} else {
					chatList.addAll(mChatList);
					mAdapter.notifyDataSetChanged();
					expandGroup();
				}
			}
		}
	}

	private void requestChatLink() {
		IhimeeHttpParams params = new IhimeeHttpParams();
		// Both pull-to-refresh and the first load use this request; its onFinish clears the
		// spinner either way.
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
				Helper.toast(ChatLinkActivity.this, getString(R.string.network_data_no));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				refreshLayout.setRefreshing(false);
			};
		});
	}

	private void chatLinkHttpSuccess(JSONObject jsonObject) {
		BaseList<LinkGroupItem> model = JxParse.getChatList(jsonObject);
		// The list is replaced only when ParseJSON.baseModel accepts the model; otherwise the rows
		// already shown stay.
		if (ParseJSON.baseModel(this, model)) {
			chatList.clear();
			ArrayList<LinkGroupItem> mChatList = model.getList();
			chatList.addAll(mChatList);
			mAdapter.notifyDataSetChanged();
			expandGroup();
		}
	}

	private void expandGroup() {
		// More than three groups start collapsed and three or fewer start expanded, so 4 groups
		// are all collapsed and 3 are all open.
		if (chatList.size() > 3) {
			for (int i = 0; i < chatList.size(); i++) {
				listView.collapseGroup(i);
			}
		} else {
			for (int i = 0; i < chatList.size(); i++) {
				listView.expandGroup(i);
			}
		}
	}

	private void startGroupSendActivity() {
		Bundle bundle = new Bundle();
		// Passes every group, with its contacts, to the group-send screen.
		bundle.putParcelableArrayList("FriendList", chatList);
		IntentUtil.start_activity(this, ChatLinkGroupActivity.class, START_GROUP_LINK, bundle);
	}

	private void startChatActivity(LinkItem item) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("FriendItem", item);
		bundle.putBoolean("Group", false);
		IntentUtil.start_activity(this, ChatActivity.class, START_CHAT, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case START_GROUP_LINK:
			// The list is redrawn after a group send only if it succeeded, but after a chat it is
			// always redrawn, whatever the result.
			if (resultCode == RESULT_OK) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		case START_CHAT:
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause with rows so the offline path in startLoadAnimation has data; an
		// empty list (first request pending or failed) keeps the earlier saved one.
		if (chatList.size() > 0) {
			MainActivityCache.saveChatLocal(this, getPerson().getUserName(), chatList);
		}
	}

	@Override
	protected void onDestroy() {
		// The cache is closed before super.onDestroy runs.
		chatCache.close();
		super.onDestroy();
	}
}
