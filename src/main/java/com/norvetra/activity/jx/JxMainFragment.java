package com.norvetra.activity.jx;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvetra.WebActivity;
import com.norvetra.activity.jx.view.JxGroupView;
import com.norvetra.activity.jx.view.JxItem;
import com.norvetra.activity.study.StudyListActivity;
import com.norvetra.activity.vote.VoteListActivity;
import com.norvetra.base.BaseFragment;
import com.norvetra.base.model.Base;
import com.norvetra.base.model.BaseURL;
import com.norvetra.chat.ChatLinkActivity;
import com.norvetra.database.MainActivityCache;
import com.norvetra.friendcircle.FriendCircleActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.NoticeAction;
import com.norvetra.notice.NoticeConstant;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Jx tab: one JxGroupView per group; a tap opens what the entry's function type names.
 */
public class JxMainFragment extends BaseFragment {

	private LinearLayout groupContainer;
	private ArrayList<ArrayList<JxItem>> groupList;
	private ArrayList<JxGroupView> groupViews = new ArrayList<JxGroupView>();

	private JxGroupView.JxGroupItemClick mItemClick = new JxGroupView.JxGroupItemClick() {

		@Override
		public void onItem(JxItem item) {
			// JxGroupView re-reads the count after this call, so the dot clears here
			item.setMessageNum(0);
			MainActivityCache.saveJXLocal(getActivity(), getPerson().getUserName(), groupList);
			openItem(getActivity(), item.getType(), item.getTitle(), item.getUrl());
		}
	};

	private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {

		@Override
		public void onReceive(Intent intent) {
			int functionType = intent.getIntExtra(NoticeConstant.FUNCTION_TYPE, -1);
			for (JxGroupView groupView : groupViews) {
				groupView.updateBall(functionType);
			}
		}
	};

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.jx_main, container, false);
		groupContainer = (LinearLayout) mView.findViewById(R.id.jx_group_container);
	}

	@Override
	protected void main() {
		NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, new IntentFilter(NoticeAction.PUSH_MESSAGE));
		if (Helper.isNetworkOnline(getActivity())) {
			requestJxList();
		} else {
			showGroups(MainActivityCache.getJXList(getActivity(), getPerson().getUserName()));
		}
	}

	private void requestJxList() {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("ClientType", String.valueOf(Base.ANDROID));
		params.put("Version", Helper.getVersionName(getActivity()));
		IhimeeClient.get(getActivity(), BaseURL.JX_LIST, params, new RequestInterface() {

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				if (!ParseJSON.baseModel(getActivity(), ParseJSON.baseValidate(jsonObject))) {
					showGroups(MainActivityCache.getJXList(getActivity(), getPerson().getUserName()));
					return;
				}
				ArrayList<ArrayList<JxItem>> list = JxParse.parseJxItem(jsonObject);
				MainActivityCache.saveJXLocal(getActivity(), getPerson().getUserName(), list);
				showGroups(list);
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				showGroups(MainActivityCache.getJXList(getActivity(), getPerson().getUserName()));
			}
		});
	}

	private void showGroups(ArrayList<ArrayList<JxItem>> list) {
		groupList = list;
		groupContainer.removeAllViews();
		groupViews.clear();
		int margin = Helper.dip2px(getActivity(), 10);
		for (ArrayList<JxItem> group : list) {
			JxGroupView groupView = new JxGroupView(getActivity());
			groupView.setOrientation(LinearLayout.VERTICAL);
			groupView.init(group);
			groupView.setItemOnClick(mItemClick);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, 0);
			groupContainer.addView(groupView, params);
			groupViews.add(groupView);
		}
	}

	/**
	 * Opens the screen an entry's function type names; a school entry, or any other entry with a
	 * link, opens its page.
	 */
	public static void openItem(Activity activity, int type, String title, String url) {
		Intent intent;
		switch (type) {
		case FunctionType.TeacherTalk:
			intent = new Intent(activity, ChatLinkActivity.class);
			intent.putExtra("Title", title);
			break;
		case FunctionType.FriendCircle:
			intent = new Intent(activity, FriendCircleActivity.class);
			intent.putExtra(FriendCircleActivity.TITLE, title);
			break;
		case FunctionType.Study:
			intent = new Intent(activity, StudyListActivity.class);
			intent.putExtra("Title", title);
			intent.putExtra("itemId", "0");
			intent.putExtra("itemType", "0");
			break;
		case FunctionType.VOTE:
			intent = new Intent(activity, VoteListActivity.class);
			break;
		default:
			if (TextUtils.isEmpty(url)) {
				return;
			}
			intent = new Intent(activity, WebActivity.class);
			intent.putExtra("Title", title);
			intent.putExtra("UrlPath", url);
			break;
		}
		activity.startActivity(intent);
	}

	@Override
	public void onDestroy() {
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
		super.onDestroy();
	}
}
