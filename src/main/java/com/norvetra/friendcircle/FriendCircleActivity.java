/*
 * Hosts a WndGroupDynamic fragment that lists dynamics, set up from the intent extras for user id,
 * title and dynamic id. The top bar has three modes. A nonzero dynamic id shows details. A
 * positive user id shows that user's list. Otherwise the class list is shown: tapping the title
 * filters it by class, and the right button offers three editors. Each editor is started with
 * REQUEST_CREATE_DYNAMIC and the chosen class id. The item it returns is added to the fragment.
 * Volume keys are handled by AudioManagerUtil instead of the default key handling.
 */
package com.norvetra.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.base.model.ClassItem;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.service.AudioManagerUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class FriendCircleActivity extends BaseFragmentActivity{
	/**
	 * Shared by all three editors, so a single check in onActivityResult covers every creation
	 * path.
	 */
	private static final  int REQUEST_CREATE_DYNAMIC = 101;
	
	public static final String USER_ID = "user_id";
	public static final String TITLE = "Title";
	public static final String DYNAMIC_ID = "dynamic_id";
	
	private int userId;
	/**
	 * Nonzero selects the detail mode in initTopBar and is passed to the fragment; stays 0 when
	 * the extra is absent.
	 */
	private int dynamicId;
	private String mTitle;
	private WndGroupDynamic mWndGroupDynamic;
	private TopBar mTopBar;
	
	/**
	 * Class picked in showMenuDialog. It is null until a pick and empty for the "all classes"
	 * entry; it is forwarded to editors only when non-empty.
	 */
	private String classid;
	
	private AudioManagerUtil audioManagerUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jx_friend_cricle_activity);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Without extras, userId and dynamicId stay 0 and mTitle null, which selects the
			// class-list mode.
			userId = bundle.getInt(USER_ID, 0);
			mTitle = bundle.getString(TITLE);
			dynamicId = bundle.getInt(DYNAMIC_ID);
		}
		
		// Both calls read the fields filled from the extras just above, so they must run after
		// that block.
		initTopBar();
		startFragment();
		
		audioManagerUtil = new AudioManagerUtil(this);
	}

	private void initTopBar(){
		mTopBar = (TopBar) findViewById(R.id.friend_cricle_topbar);
		mTopBar.setRightBackground(R.drawable.navigationbar_add);
		
		// The dynamic id is tested first, so an intent carrying both ids opens in detail mode.
		if (dynamicId != 0) {
			mTopBar.setTitle(getString(R.string.jx_details));
			mTopBar.setRightVisible(false);
		} else if (userId > 0) {
			mTopBar.setTitle(mTitle);
			mTopBar.setRightVisible(false);
		} else {
			initChangeClassMenu();
			if (!TextUtils.isEmpty(mTitle)) {
				mTopBar.setTitle(mTitle);
			}
		}
		
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				showSelectDialog();
			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
	}

	private void initChangeClassMenu(){
		mTopBar.getTitleView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuDialog();
			}
		});
	}

	/**
	 * Does nothing unless the user has two or more classes. The arrays are offset by one so that
	 * index 0 is "all" with an empty id. Example: classes A and B give ids ["", A, B] and names
	 * [all, A, B]; tapping position 2 titles the bar B and loads class B.
	 */
	private void showMenuDialog(){
		ArrayList<ClassItem> itemList = getPerson().getClassList();
		if(itemList.size() > 1){
			final String[] classIds = new String[itemList.size()+1];
			final String[] classNames = new String[itemList.size()+1];
			classIds[0] = "";
			classNames[0] = getString(R.string.select_all_class_str);
			
			for (int i = 0; i < itemList.size(); i++) {
				ClassItem item = itemList.get(i);
				classIds[i + 1] = item.getId();
				classNames[i + 1] = item.getName();
			}
			
			DialogUtil.showListDialog(this, "", classNames, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The empty id marks the "all" entry, which restores the title from the intent
					// rather than showing the "all" label.
					if(TextUtils.isEmpty(classIds[position])){
						mTopBar.setTitle(mTitle);
					}else{
						mTopBar.setTitle(classNames[position]);
					}
					classid = classIds[position];
					mWndGroupDynamic.loadDynamicForClass(classIds[position]);
				}
			});
		}
	}
	
	private void startFragment(){
		mWndGroupDynamic = WndGroupDynamic.getInstance(mTitle, userId, dynamicId);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.friend_cricle_content, mWndGroupDynamic);
		// Back is handled by onBackPressed, which finishes the activity without popping this
		// entry.
		ft.addToBackStack(null);
		ft.commit();
	}
	
	private void showSelectDialog(){
		DialogUtil.showListDialog(this, "", getResources().getStringArray(R.array.add_dynamic_title)
                , new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Position 0 opens the image-and-text editor and 1 the video editor; any other
                // position opens the text editor, so the mapping follows the order of
                // add_dynamic_title.
                if(position == 0){
                    startImageAndText();
                }else if(position == 1){
                    startVideo();
                }else{
                    startText();
                }
            }
        });
	}
	
	private void startImageAndText(){
		Bundle bundle = new Bundle();
		
		// An empty or unset class id is left out, so the editor gets no preselected class.
		if(!TextUtils.isEmpty(classid)){
			bundle.putString("classid", classid);
		}
		
		IntentUtil.start_activity(this, WndGroupDynamicEditor.class, REQUEST_CREATE_DYNAMIC , bundle);
	}
	
	private void startVideo(){
		Bundle bundle = new Bundle();
		
		if(!TextUtils.isEmpty(classid)){
			bundle.putString("classid", classid);
		}
		
		IntentUtil.start_activity(this, WndGroupDynamicVideoEditor.class,  REQUEST_CREATE_DYNAMIC, bundle);
	}
	
	private void startText(){
		Bundle bundle = new Bundle();
		
		if(!TextUtils.isEmpty(classid)){
			bundle.putString("classid", classid);
		}
		
		IntentUtil.start_activity(this, WndGroupDynamicTextEditor.class,  REQUEST_CREATE_DYNAMIC, bundle);
	}

	@Override
	protected void startLoadAnimation(){
		// mWndGroupDynamic is assigned synchronously in onCreate, so this relies on being called
		// after it.
		mWndGroupDynamic.startLoadAnimation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three editors share REQUEST_CREATE_DYNAMIC and return the new DynamicItem under
		// DYNAMIC_ITEM.
		if(requestCode == REQUEST_CREATE_DYNAMIC && resultCode == RESULT_OK){
			DynamicItem dynamic = data.getParcelableExtra(DYNAMIC_ITEM);
			mWndGroupDynamic.addDynamic(dynamic);
		}
	}

	/**
	 * Extra name shared with the editors for the created DynamicItem.
	 */
	public static final String DYNAMIC_ITEM = "com.ihimee.dynamic.FriendCircleActivity";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys return true so the default handling is skipped; all other keys defer to the
		// superclass.
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			audioManagerUtil.adJustLower();
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			audioManagerUtil.adJustRaise();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Back always reports cancellation and closes the activity, whatever the fragment back
		// stack holds.
		setResult(RESULT_CANCELED);
		finish();
	}
}
