/*
 * Hosts the main study tab: a root StudyFragment in a child container, plus a top bar whose
 * buttons open the download cache and the music player. For its whole lifetime it keeps a per-user
 * StudyCache open. It also listens for the download-success notice and inserts each downloaded
 * StudyItem into that cache. The receiver is registered in onCreate after the cache exists, and
 * onDestroy removes it before closing the cache.
 */
package com.norvetra.activity.study;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BaseFragment;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class StudyMainFragment extends BaseFragment {

    private StudyFragment mFragment;
    private StudyCache studyCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root list is requested with "0" for both type and id. It is placed through the child
        // fragment manager, so it belongs to this fragment rather than to the host activity.
        mFragment = StudyFragment.getInstance("0", "0");
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.study_list_content, mFragment);
        ft.addToBackStack(null);
        ft.commit();

        // The cache is opened with the current person's id, so inserts from the receiver land in
        // that user's records.
        studyCache = new StudyCache(getActivity(), getPerson().getId());

        NoticeManageCenter.getInstance().registerReceiver(noticeReceiver, new IntentFilter("norvetra.action.download_study_success"));
    }

    /**
     * Runs for every notice matching the filter registered in onCreate. The action is compared
     * again before any database write happens.
     */
    private NoticeManageCenter.NoticeReceiver noticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        @Override
        public void onReceive(Intent intent) {
            if (intent.getAction().equals("norvetra.action.download_study_success")) {
                // add to sqlite
                if (studyCache != null) {
                    // The sender must put the item under the "StudyItem" extra; whatever arrives
                    // there is inserted without further checks.
                    StudyItem item = (StudyItem) intent.getParcelableExtra("StudyItem");
                    studyCache.insert(item);
                }
            }
        }
    };

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.study_main, container, false);
        initTopBar();
    }

    private void initTopBar() {
        TopBar mTopBar = (TopBar) mView.findViewById(R.id.study_topbar);
        // The left button gets a string resolved here, while the right one receives a resource id;
        // both label the buttons wired just below.
        mTopBar.setLeftBtnText(getString(R.string.download_study));
        mTopBar.setRightBtnText(R.string.listen_play);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
                Intent mIntent = new Intent(getActivity(), MusicPlayActivity.class);
                startActivity(mIntent);
            }

            @Override
            public void leftBtnClick() {
                Intent mIntent = new Intent(getActivity(), StudyCacheActivity.class);
                startActivity(mIntent);
            }
        });
    }

    @Override
    protected void main() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means no later notice can reach insert after close has run on the
        // cache.
        NoticeManageCenter.getInstance().unregisterReceiver(noticeReceiver);
        studyCache.close();
    }
}
