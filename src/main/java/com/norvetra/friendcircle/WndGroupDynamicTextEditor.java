/*
 * Editor for a text dynamic with its visible classes. main fills the class list and adapter, and
 * onCreate wires the listeners. Publishing validates the class choice and text, then asks
 * getDynamicItem for the item. It stamps user, time and visible range on it, gives it an id from
 * FriendCache, stores it there and returns it under DYNAMIC_ITEM. Subclasses change
 * getDynamicItem, getDynamicType and giveUpContext to publish other kinds, and the typed text
 * survives recreation through the saved state.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.ClassItem;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.SelectClassAdapter;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.NonScrollableListView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class WndGroupDynamicTextEditor extends BaseActivity {
	private SelectClassAdapter classAdapter;
	private ArrayList<ClassItem> classListData;
	private NonScrollableListView listView;
	private EditText contentTxt;
	
	/**
	 * Toggles every class: if all are already selected they are cleared, otherwise all are
	 * selected, and the icon follows.
	 */
	View.OnClickListener selectAll = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (classAdapter.getSelectCount() == classListData.size()) {
				classAdapter.removeAll();
				((ImageView)v).setImageResource(R.drawable.checkbox_normal);
			} else {
				classAdapter.selectAll();
				((ImageView) v).setImageResource(R.drawable.checkbox_select);
			}
			classAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_create_text);
		listView = (NonScrollableListView) findViewById(R.id.class_listview);
		contentTxt = (EditText) findViewById(R.id.write_edittext);
		
		// Key matches onSaveInstanceState, so text typed before a recreation is put back.
		if(savedInstanceState != null){
			String msg = savedInstanceState.getString("DynamicText");
			contentTxt.setText(msg);
		}
		
		initViewListener();
		initTopBar();
	}

	@Override
	protected void main() {
		classListData = getPerson().getClassList();
		classAdapter = new SelectClassAdapter(classListData);
		
		String classid = getIntent().getStringExtra("classid");
		if(!TextUtils.isEmpty(classid)){
			// Preselects the class chosen in FriendCircleActivity.
			classAdapter.addClassId(classid);
		}
		
		listView.setAdapter(classAdapter);
		
		// With no classes the selection UI is hidden, and createDynamic then skips the class
		// requirement.
		if(classListData.size() == 0){
			listView.setVisibility(View.GONE);
			findViewById(R.id.select_class_layout).setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.select_class_layout).setVisibility(View.VISIBLE);
			// A single class is selected automatically, so publishing does not stop on the class
			// alert.
			if(classListData.size() == 1){
				classAdapter.addClassId(classListData.get(0).getId());
				classAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("DynamicText", contentTxt.getText().toString());
	}
	
	private void initTopBar(){
		TopBar topBar = (TopBar) findViewById(R.id.create_dynamic_topbar);
		topBar.setRightBtnText(R.string.release_str);
		topBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
			
			@Override
			public void rightBtnClick() {
				createDynamic();
			}
		});
	}

	private void initViewListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassItem mClassItem = classListData.get(position);
				// Each tap flips membership of that class id, then the select-all icon is
				// recomputed.
				boolean checked = classAdapter.getClassIds().contains(mClassItem.getId());
				if (checked) {
					classAdapter.removeClassId(mClassItem.getId());
				} else {
					classAdapter.addClassId(mClassItem.getId());
				}
				resetSelectBtnState();
				classAdapter.notifyDataSetChanged();
			}
		});

		// Keep the parent from stealing touch events while the text field is scrolled
		contentTxt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				}
				// Returning false lets the EditText still handle the touch itself.
				return false;
			}
		});
		
		findViewById(R.id.select_all_btn).setOnClickListener(selectAll);
	}

	private void resetSelectBtnState(){
		ImageView imageView = (ImageView) findViewById(R.id.select_all_btn);
		// The icon shows checked only once the selected count reaches the class count.
		if(classAdapter.getSelectCount() < classListData.size()){
			imageView.setImageResource(R.drawable.checkbox_normal);
		}else{
			imageView.setImageResource(R.drawable.checkbox_select);
		}
	}

	private void createDynamic(){
		StringBuilder selectClassStr = new StringBuilder();
		
		int size = classListData.size();
		ArrayList<String> ids = classAdapter.getClassIds();
		// Builds a comma-joined id list. Example: ids [3, 7] give "3,7," and the trailing comma is
		// then dropped to "3,7".
		for (String id : ids) {
			selectClassStr.append(id);
			selectClassStr.append(",");
		}
		
		// The comma is removed only when the user has classes and one is chosen, which also keeps
		// deleteCharAt off an empty builder.
		if (size >= 1) {
			if (ids.size() == 0) {
				Helper.toast(this, getString(R.string.select_class_alert));
				return;
			}
			selectClassStr.deleteCharAt(selectClassStr.length() - 1);
		}
		
		String content = contentTxt.getText().toString().trim();
		
		content = Helper.formatSendMessage(content);
		
		// Empty text is refused only for the TEXT type; subclasses with another type may publish
		// without text.
		if (TextUtils.isEmpty(content) && getDynamicType() == DynamicType.TEXT) {
			Helper.toast(this, getString(R.string.jx_context_empty));
		} else {
			String time = Helper.getCurrentTime("yyyy-MM-dd HH:mm:ss");
			// A null item means the subclass had nothing to publish and has already told the user;
			// the editor then stays open.
			DynamicItem dynamic = getDynamicItem();
			
			if (dynamic != null) {
				dynamic.setUserID(Integer.valueOf(getPerson().getId()));
				dynamic.setNickName(getPerson().getNickName());
				dynamic.setCreateLocation("");
				dynamic.setContent(content);
				dynamic.setCreateTime(time);
				dynamic.setVisibleRange(selectClassStr.toString());
				
				FriendCache friendCache = new FriendCache(this, getPerson().getId());
				int minDynamicId = friendCache.getMinDynamicId();
				
				// The id is set before addDynamic, so the cached item and the returned one carry
				// the same id.
				dynamic.setDynamicID(minDynamicId);
				friendCache.addDynamic(dynamic);
				friendCache.close();
				
				Intent intent = new Intent();
				// Read back by FriendCircleActivity.onActivityResult and added to its list.
				intent.putExtra(FriendCircleActivity.DYNAMIC_ITEM, dynamic);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	protected DynamicItem getDynamicItem(){
		DynamicItem dynamic = new DynamicItem();
		dynamic.setType(DynamicType.TEXT.value);
		return dynamic;
	}
	
	/**
	 * True when there is input that Back would lose, which triggers the confirmation in
	 * onBackPressed.
	 */
	protected boolean giveUpContext(){
		String content = contentTxt.getText().toString().trim();
		return !TextUtils.isEmpty(content);
	}

	protected DynamicType getDynamicType(){
		return DynamicType.TEXT;
	}
	
	private void clearResult(){
		// Cancelled result tells FriendCircleActivity to add nothing.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		if (giveUpContext()) {
			DialogUtil.showSureDialog(this, getString(R.string.jx_lose_dynamic), new DialogUtil.AlertDialogListener() {
				
				@Override
				public void onSureClick() {
					clearResult();
				}
				
				// Dismissing leaves the editor open with its content intact.
				@Override
				public void onClearClick() {
					
				}
			});
		} else {
			super.onBackPressed();
		}
		
	}
}
