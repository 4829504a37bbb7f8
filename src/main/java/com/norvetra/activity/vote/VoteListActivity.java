/*
 * Loads a paged list of vote items from the server into a ListView and opens VoteDetailsActivity
 * for a tapped row. BaseActivity calls main once on the first onStart, after onCreate has wired
 * the list view, so the adapter and the first request start then. requestList sends the user key
 * with currentPage and PAGE_SIZE. The success callback parses the JSON into a BaseList, merges the
 * page into the list field backing the adapter, and recomputes currentPage from how many items are
 * held.
 */
package com.norvetra.activity.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseURL;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView mListView;
	/**
	 * Items per request, and also the divisor that turns the held item count back into the next
	 * page number.
	 */
	public static final int PAGE_SIZE = 10;
	private VoteListAdapter mAdapter;
	private ArrayList<VoteItem> list;
	private int currentPage = 1;
	private TopBar topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_list);
		topBar = (TopBar) findViewById(R.id.topbar);
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() { 
			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
		mListView = (ListView) findViewById(R.id.pull_refresh_list);

		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void main() {
		list = new ArrayList<VoteItem>();
		mAdapter = new VoteListAdapter(this, list);
		mListView.setAdapter(mAdapter);
		requestList();
	}

	private void requestList() {
		IhimeeHttpParams mHttpParams = new IhimeeHttpParams();
		mHttpParams.put("key", getKey());
		mHttpParams.put("CurrentPage", currentPage);
		mHttpParams.put("PageSize", PAGE_SIZE);
		IhimeeClient.get(this, BaseURL.VOTE_LIST, mHttpParams, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				onRequestListSuccess(jsonObject);
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(VoteListActivity.this, getString(R.string.network_data_no));
			}
		});
	}

	/**
	 * ResultCode 1 yields a model with the parsed items, 0 yields one carrying ErrorInfo, and any
	 * other code yields a model with only the code set. Any exception, including a missing Result
	 * array under code 1, makes the method return null instead.
	 */
	private BaseList<VoteItem> parseVoteListJson(JSONObject rootJson) {
		BaseList<VoteItem> voteModel = null;
		try {
			int code = rootJson.optInt("ResultCode");
			voteModel = new BaseList<VoteItem>();
			voteModel.setCode(code);
			if (code == 1) {
				JSONArray result = rootJson.optJSONArray("Result");
				ArrayList<VoteItem> voteList = new ArrayList<VoteItem>();
				for (int i = 0; i < result.length(); i++) {
					VoteItem voteItem = new VoteItem();
					JSONObject jsonObj = result.getJSONObject(i);
					voteItem.setId(jsonObj.optString("Id"));
					voteItem.setTitle(jsonObj.optString("Title"));
					voteItem.setImageUrl(jsonObj.optString("ImgUrl"));
					voteItem.setContent(jsonObj.optString("Content"));
					voteItem.setDesc(jsonObj.optString("Desc"));
					voteItem.setDate(jsonObj.optString("Date"));
					voteItem.setType(jsonObj.optInt("Type"));
					voteItem.setShareUrl(jsonObj.optString("ShareUrl"));
					voteList.add(voteItem);
				}
				voteModel.setList(voteList);
			} else if (code == 0) {
				// 列表失败
				String errorInfo = rootJson.optString("ErrorInfo");
				voteModel.setErrorInfo(errorInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			voteModel = null;
		}
		return voteModel;
	}

	private void onRequestListSuccess(JSONObject rootJson) {
		BaseList<VoteItem> voteModel = parseVoteListJson(rootJson);
		if (ParseJSON.baseModel(this, voteModel)) {
			ArrayList<VoteItem> list = voteModel.getList();
			// Page 1 means a fresh load, so earlier rows are dropped before this page is added.
			if (currentPage == 1) {
				this.list.clear();
			}
			if (list.size() >= PAGE_SIZE) {
			}
			// An empty page returns before the page recompute at the end, so currentPage keeps its
			// value; on page 1 the list has already been cleared and the adapter is told so.
			if (list.size() == 0) {
				mAdapter.notifyDataSetChanged();
				Helper.toast(this, getString(R.string.no_content));
				return;
			}
			this.list.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
		// Equals ceil(size / PAGE_SIZE) + 1: size 0 gives 1, size 10 gives 2, size 20 gives 3, size
		// 21 gives 4. This also runs when the result check above fails.
		currentPage = (this.list.size() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VoteItem voteItem = list.get(position);
		Intent intent = new Intent(this, VoteDetailsActivity.class);
		// VoteDetailsActivity reads the item back under this same "VoteItem" key.
		intent.putExtra("VoteItem", voteItem);
		startActivity(intent);
	}
}
