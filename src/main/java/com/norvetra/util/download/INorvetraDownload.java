/*
 * Downloads a URL into a cache file named by the URL's hash and then copies it to the caller's
 * path, sharing one request among all callers of the same URL. One map holds each URL's listeners
 * and another its running RequestCall; a URL counts as downloading while it has an entry in the
 * second. The FileCallBack events fan out to every listener of the URL, and success, failure or
 * cancel then removes both entries so a later call starts a new request. A caller that joins a
 * running URL is wrapped so it receives the file at its own path.
 */
package com.norvetra.util.download;

import android.content.Intent;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BasePath;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.FileManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class INorvetraDownload {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static INorvetraDownload mINorvetraDownload;
    /**
     * URL to listeners; each list is created on the first register for that URL and dropped by
     * deleteCallback.
     */
    private Map<String, List<INorvetraDownloadListener>> httpListenerList = new HashMap<String, List<INorvetraDownloadListener>>();
    /**
     * URL to its in-flight call; an entry here is what makes isDownloading true.
     */
    private Map<String, RequestCall> requestHandleList = new HashMap<String, RequestCall>();

    private INorvetraDownload() {
    }

    public static INorvetraDownload getInstance() {
        if (mINorvetraDownload == null) {
            mINorvetraDownload = new INorvetraDownload();
        }
        return mINorvetraDownload;
    }

    public boolean isDownloading(String url) {
        return requestHandleList.get(url) != null;
    }

    public void registerListener(String url, INorvetraDownloadListener mlistener) {

        if (httpListenerList.containsKey(url)) {
            List<INorvetraDownloadListener> mList = httpListenerList.get(url);
            // contains uses equals, so the same listener object is added once; each joinListener
            // call makes a new wrapper object, so wrappers are always added.
            if (!mList.contains(mlistener)) {
                mList.add(mlistener);
            }
        } else {
            List<INorvetraDownloadListener> mList = new ArrayList<INorvetraDownloadListener>();
            mList.add(mlistener);
            httpListenerList.put(url, mList);
        }
    }

    public void cancel(String url) {
        if (requestHandleList.containsKey(url)) {
            RequestCall mRequestHandle = requestHandleList.get(url);
            mRequestHandle.cancel();
        }
        // Both map entries are removed right after the cancel request, whether or not the call has
        // reported back yet.
        deleteCallback(url);
    }

    private void deleteCallback(String url) {
        // Entries are removed only when a call is recorded, so listeners registered for a URL with
        // no running call stay in place.
        if (requestHandleList.containsKey(url)) {
            httpListenerList.remove(url);
            requestHandleList.remove(url);
        }
    }

    public RequestCall download(String url, final String filePath,
            final INorvetraDownloadListener mlistener) {
        // Passes no StudyItem, so a download started this way sends no study notice.
        return download(null, url, filePath, mlistener);
    }

    public RequestCall download(final StudyItem studyItem, final String url,
            final String filePath, final INorvetraDownloadListener mlistener) {
        RequestCall mRequestCall;
        // The listener is registered before the running check. A second caller for the same url
        // joins the existing callbacks and gets back the same RequestCall; its listener is wrapped
        // so that it gets the file at its own path.
        registerListener(url, isDownloading(url) ? joinListener(studyItem, filePath, mlistener) : mlistener);
        if (isDownloading(url)) {
            mRequestCall = requestHandleList.get(url);
        } else {
            // The cache name is the URL's hashCode as text, for example a hash of -12345 gives
            // "-12345"; two URLs with equal hash codes share this name. Any file already at that
            // name is deleted before the request starts.
            File file = new File(BasePath.CACHE_PATH, String.valueOf(url
                    .hashCode()));
            if (file.exists()) {
                file.delete();
            }
            mRequestCall = OkHttpUtils.get().url(url).build();
            // The same directory and name are handed to FileCallBack, so the File given to
            // onResponse is this cache file.
            mRequestCall.execute(new FileCallBack(BasePath.CACHE_PATH, String.valueOf(url
                    .hashCode())) {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    updateStart(url);
                }

                @Override
                public void inProgress(float progress, long total) {
                    // Listeners get only the progress fraction; total is not passed on.
                    upldateProgress(url, progress, total);
                }

                @Override
                public void onError(Call call, Exception e) {
                    // A call canceled through cancel or clearHttpRequest is reported as a cancel,
                    // any other error as a failure.
                    if (call.isCanceled()) {
                        updateCancel(url);
                    } else {
                        updateError(url);
                    }
                }

                @Override
                public void onResponse(File file) {
                    // The copy goes to the first caller's path; its parent directories are created
                    // when missing.
                    File tFile = new File(filePath);
                    File dirFile = new File(tFile.getParent());
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    // Success is decided below by whether tFile exists after the copy, not by the
                    // copy's return value.
                    FileManager.getInstance().fileChannelCopy(file,tFile);
                    List<INorvetraDownloadListener> downloadList = httpListenerList
                            .get(url);
                    if (downloadList != null) {
                        if (tFile.exists()) {
                            // Every listener is handed the first caller's path; joined wrappers
                            // then copy from it to their own paths.
                            for (INorvetraDownloadListener listener : downloadList) {
                                listener.onSuccess(filePath);
                            }
                            // Sends the notice for the first caller's item; joined callers send
                            // theirs from their wrappers after a copy to a different path.
                            sendStudySuccess(studyItem);
                        } else {
                            for (INorvetraDownloadListener listener : downloadList) {
                                listener.onFailure();
                            }
                        }
                        // Clearing both entries lets a later download of this URL start a new
                        // request.
                        deleteCallback(url);
                    }

                }

            });
            // Recorded after execute so that later calls for this URL see it as running and join
            // it.
            requestHandleList.put(url, mRequestCall);
        }
        return mRequestCall;

    }

    /**
     * Listener of a caller that joins a running download. A file saved to another path is copied
     * to this caller's path, which its listener and its study notice then get.
     */
    private INorvetraDownloadListener joinListener(final StudyItem studyItem, final String filePath,
            final INorvetraDownloadListener mlistener) {
        // Start, cancel, progress and failure pass straight through to the caller's listener.
        return new INorvetraDownloadListener() {
            @Override
            public void onStart() {
                mlistener.onStart();
            }

            @Override
            public void onCancel() {
                mlistener.onCancel();
            }

            @Override
            public void onProgress(float progress) {
                mlistener.onProgress(progress);
            }

            @Override
            public void onFailure() {
                mlistener.onFailure();
            }

            @Override
            public void onSuccess(String mFilePath) {
                // When the path matches the first caller's, the file is already there, so no copy
                // is made and this wrapper sends no notice.
                if (mFilePath.equals(filePath)) {
                    mlistener.onSuccess(filePath);
                } else if (FileManager.getInstance().fileChannelCopy(new File(mFilePath), new File(filePath))) {
                    mlistener.onSuccess(filePath);
                    sendStudySuccess(studyItem);
                } else {
                    mlistener.onFailure();
                }
            }
        };
    }

    /**
     * Tells the study screens that studyItem's file is downloaded; without an item, nothing is sent.
     */
    private static void sendStudySuccess(StudyItem studyItem) {
        if (studyItem != null) {
            Intent intent = new Intent(
                    "norvetra.action.download_study_success");
            // putExtra only takes a StudyItem this way if StudyItem is Parcelable or Serializable.
            intent.putExtra("StudyItem", studyItem);
            NoticeManageCenter.getInstance().sendNotice(
                    intent);
        }
    }

    private void updateStart(String url) {
        List<INorvetraDownloadListener> downloadList = httpListenerList
                .get(url);
        if (downloadList != null) {
            for (INorvetraDownloadListener listener : downloadList) {
                listener.onStart();
            }
        }
    }
    /**
     * total is accepted but only the fraction reaches listeners.
     */
    private void upldateProgress(String url, float progress,
            long total) {
        List<INorvetraDownloadListener> downloadList = httpListenerList
                .get(url);
        if (downloadList != null) {
            for (INorvetraDownloadListener listener : downloadList) {
                listener.onProgress(progress);
            }
        }
    }
    private void updateError(String url) {
        List<INorvetraDownloadListener> downloadList = httpListenerList
                .get(url);
        if (downloadList != null) {
            for (INorvetraDownloadListener listener : downloadList) {
                listener.onFailure();
            }
            // After notifying, both entries are removed so the URL can be requested again.
            deleteCallback(url);
        }
    }

    private void updateCancel(String url) {
        List<INorvetraDownloadListener> downloadList = httpListenerList
                .get(url);
        if (downloadList != null) {
            for (INorvetraDownloadListener listener : downloadList) {
                listener.onCancel();
            }
            deleteCallback(url);
        }
    }

    /**
     * Every recorded call is cancelled, but neither map is changed here.
     */
    public void clearHttpRequest() {
        Iterator<RequestCall> requestMap = requestHandleList.values().iterator();

        while (requestMap.hasNext()) {
            RequestCall requestHandle = requestMap.next();
            requestHandle.cancel();
        }
    }
}
