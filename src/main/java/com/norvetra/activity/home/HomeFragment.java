package com.norvetra.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetra.activity.jx.JxMainFragment;
import com.norvetra.base.BaseFragment;
import com.norvetra.base.model.Base;
import com.norvetra.base.model.BaseURL;
import com.norvetra.database.MainActivityCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home tab: the entries of the home page; a tap opens what the entry names, as on the Jx tab.
 */
public class HomeFragment extends BaseFragment {

	private ArrayList<HomeItem> homeItems = new ArrayList<HomeItem>();
	private HomeAdapter mAdapter;

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.home_fragment, container, false);
		TopBar mTopBar = (TopBar) mView.findViewById(R.id.home_topbar);
		mTopBar.setTitle(AppConfigUtil.getAppName(getActivity()));
		mTopBar.setLeftVisible(false);
		ListView mListView = (ListView) mView.findViewById(R.id.home_list);
		mAdapter = new HomeAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HomeItem item = homeItems.get(position);
				JxMainFragment.openItem(getActivity(), item.getType(), item.getTitle(), item.getUrl());
			}
		});
	}

	@Override
	protected void main() {
		if (Helper.isNetworkOnline(getActivity())) {
			requestHomePage();
		} else {
			showItems(MainActivityCache.getHomeList(getActivity(), getPerson().getUserName()));
		}
	}

	private void requestHomePage() {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("ClientType", String.valueOf(Base.ANDROID));
		params.put("Version", Helper.getVersionName(getActivity()));
		IhimeeClient.get(getActivity(), BaseURL.GET_HOME_PAGE, params, new RequestInterface() {

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				if (!ParseJSON.baseModel(getActivity(), ParseJSON.baseValidate(jsonObject))) {
					showItems(MainActivityCache.getHomeList(getActivity(), getPerson().getUserName()));
					return;
				}
				ArrayList<HomeItem> list = parseHomeItems(jsonObject);
				MainActivityCache.saveHomeLocal(getActivity(), getPerson().getUserName(), list);
				showItems(list);
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				showItems(MainActivityCache.getHomeList(getActivity(), getPerson().getUserName()));
			}
		});
	}

	private ArrayList<HomeItem> parseHomeItems(JSONObject jsonObject) {
		ArrayList<HomeItem> list = new ArrayList<HomeItem>();
		JSONArray array = jsonObject.optJSONArray("Result");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jsonObj = array.optJSONObject(i);
			HomeItem item = new HomeItem();
			item.setTitle(jsonObj.optString("Title"));
			item.setType(jsonObj.optInt("Type"));
			item.setUrl(jsonObj.optString("Url"));
			item.setImageURL(jsonObj.optString("Image"));
			list.add(item);
		}
		return list;
	}

	private void showItems(ArrayList<HomeItem> list) {
		homeItems.clear();
		homeItems.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	private class HomeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return homeItems.size();
		}

		@Override
		public Object getItem(int position) {
			return homeItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
			}
			HomeItem item = homeItems.get(position);
			((TextView) convertView.findViewById(R.id.home_item_title)).setText(item.getTitle());
			CustomImageLoader.getInstance().downLoad(item.getImageURL(), (ImageView) convertView.findViewById(R.id.home_item_image));
			return convertView;
		}
	}
}
