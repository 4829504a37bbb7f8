/*
 * Lists the current user's cached study items, which come from a per-user StudyPictureCache.
 * Tapping an item of file type 4 opens it in StudyPictureActivity, but only if its picture-book
 * file still exists on disk. A long press asks to delete the item. Deleting removes the cache
 * record, also removes the stored picture book for type 4, and then drops the entry from the list.
 * The adapter is built over the same ArrayList the handlers read and modify, so list positions and
 * the displayed rows stay in step.
 */
package com.norvetra.activity.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.CPictureBook;
import com.norvetra.activity.study.model.StudyPictureCacheAdapter;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseURL;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.download.IPicutreBookManager;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own click and long-click listener for the list view, so both handlers index into the
 * list field by position.
 */
public class StudyPictureCacheActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView listView;
    private ArrayList<StudyPictureItem> list;
    private StudyPictureCacheAdapter adapter;
    private StudyPictureCache studyCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_cache_layout);
        initTopBar();
        initListView();
    }

    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTitle(getString(R.string.my_picture_str));
        topBar.setTopBarClickListener(new TopBarClickListener() {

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
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void main() {
        // The cache is opened here and closed in onDestroy; it is keyed by the current person's
        // id.
        studyCache = new StudyPictureCache(this, getPerson().getId());

        list = studyCache.query();
        // The adapter shares this list instance, so the removal in showDelView followed by
        // notifyDataSetChanged is enough to update the screen.
        adapter = new StudyPictureCacheAdapter(list);
        listView.setAdapter(adapter);

        // An empty cache still gets an empty adapter; the toast is the only feedback.
        if (list.size() == 0) {
            Helper.toast(this, R.string.no_content);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Helper.log("position:" + position);
        StudyPictureItem item = list.get(position);
        // Items of any other file type fall through without any action.
        int type = item.getFileType();
        if (type == 4) {
            UMengHelper.studyItem(this, 4);
            // The cache id is derived from the item's resource id and its numeric id. getId is
            // parsed with Integer.valueOf, so a non-numeric id throws NumberFormatException here.
            String resID = IPicutreBookManager.getInstance().
                    getPictureBookCacheId(String.valueOf(item.getResId()), Integer.valueOf(item.getId()));
            String path = IPicutreBookManager.getInstance().getPictureBookPath(resID);
            File file = new File(path);
            // A cache record can exist without its file, for example if the file was removed
            // outside the app. In that case the user is asked to download again instead of the
            // player being started.
            if (file.exists()) {
                playPictureBook(item);
            } else {
                Helper.toast(this, "Res Not find, Pls Download Again!");
            }
        }
    }

    private void playPictureBook(StudyPictureItem item) {
        // to start PictureBook player
        Intent mIntent = new Intent(this, StudyPictureActivity.class);
        String resID = IPicutreBookManager.getInstance().
                getPictureBookCacheId(String.valueOf(item.getResId()), Integer.valueOf(item.getId()));
        // The stored picture book supplies the audio URL, and getFilePath maps that URL to a local
        // path under the same cache id.
        CPictureBook mRecordPictureBook = IPicutreBookManager.getInstance().getCPictureBook(resID);
        String path = IPicutreBookManager.getInstance().getFilePath(resID, mRecordPictureBook.getAudioUrl());
        // The player receives a fresh item whose id is the resource id rather than the cache row
        // id, carrying only that id and the title.
        StudyPictureItem mItem = new StudyPictureItem();
        mItem.setId(String.valueOf(item.getResId()));
        mItem.setTitle(item.getTitle());
        mIntent.putExtra("PictureItem", mItem);
        mIntent.putExtra("RecordBook", mRecordPictureBook);
        mIntent.putExtra("RecordPath", path);
        startActivity(mIntent);

    }

    private void studyCount(String id) {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("StudyId", id);
        IhimeeClient.get(this, BaseURL.STUDY_COUNT, params, new RequestInterface());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Helper.log("position:" + position);
        final StudyPictureItem item = list.get(position);
        showDelView(item);
        // Returning true consumes the long press, so no ordinary item click is delivered for the
        // same touch.
        return true;
    }

    private void showDelView(final StudyPictureItem item) {
        DialogUtil.showSimpleDialog(this, getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is deleted from the database before the list changes. For type 4, the
                // stored picture book is also deleted, using the same cache id as in onItemClick.
                studyCache.delete(item);
                //若为绘本，要删除数据库表中的绘本
                if (item.getFileType() == 4) {
                    IPicutreBookManager.getInstance().deletePictureBook(IPicutreBookManager.getInstance().
                            getPictureBookCacheId(String.valueOf(item.getResId()), Integer.valueOf(item.getId())));
                }
                // The list entry is removed by object rather than by position, which stays correct
                // even if positions changed while the dialog was open.
                list.remove(item);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The cache is closed before super.onDestroy, while the activity is still fully alive.
        studyCache.close();
        super.onDestroy();
    }
}
