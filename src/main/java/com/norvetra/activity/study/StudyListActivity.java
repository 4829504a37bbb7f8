/*
 * Shows one study list screen for a given item type and id. It takes the type, id and title from
 * the launching intent, or from saved state when the activity is recreated. It then sets the top
 * bar title and places a StudyFragment for that type and id in the content area. The three fields
 * are written back in onSaveInstanceState under the same keys onCreate reads, so a recreated
 * screen shows the same list.
 */
package com.norvetra.activity.study;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class StudyListActivity extends BaseFragmentActivity {

    private String itemType;
    private String itemId;
    private String title;

    @Override
    protected void onCreate(Bundle mBundle) {
        super.onCreate(mBundle);
        // A non-null bundle means the activity is being recreated, so the saved copies take
        // precedence over the intent extras. The key strings here must match those in
        // onSaveInstanceState exactly, or the values come back null.
        if (mBundle != null) {
            itemType = mBundle.getString("itemType");
            itemId = mBundle.getString("itemId");
            title = mBundle.getString("Title");
        } else {
            itemType = getIntent().getStringExtra("itemType");
            itemId = getIntent().getStringExtra("itemId");
            title = getIntent().getStringExtra("Title");
        }

        setContentView(R.layout.study_fragment);
        initTopbar();

        startStudyFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("itemType", itemType);
        outState.putString("itemId", itemId);
        outState.putString("Title", title);

    }

    private void initTopbar() {
        TopBar mBar = (TopBar) findViewById(R.id.study_list_topbar);
        mBar.setTitle(title);

        // Only the left button does anything; it goes through onBackPressed, so it closes the
        // whole screen.
        mBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }
        });
    }

    private void startStudyFragment() {
        StudyFragment folderList = StudyFragment.getInstance(itemType, itemId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace drops whatever fragment already sits in the container, so running this again
        // after recreation still leaves a single list fragment showing.
        ft.replace(R.id.study_list_content, folderList);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Calls finish without calling super, so back never pops the fragment back stack entry added
     * in startStudyFragment; one press closes the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
