/*
 * Downloads a picture book in steps: first its JSON from a URL, which is parsed into a
 * PictureBook, then each content photo in order and finally the audio, one file at a time through
 * INorvetraDownload into the book's own directory. Listeners and the running call are keyed by a
 * tag, the path of the book's saved JSON, and a RequestInfo object carries the book and the
 * position of the next file from one step to the next. Progress over all files is folded into one
 * fraction per book. When the last file arrives, the book is saved as JSON and listeners and study
 * screens are told. Other methods read, write and delete saved books and build their paths.
 */
package com.norvetra.util.download;

import android.content.Intent;
import android.text.TextUtils;

import com.norvetra.activity.study.model.CPictureBook;
import com.norvetra.activity.study.model.PictureBook;
import com.norvetra.activity.study.model.PictureItem;
import com.norvetra.activity.study.model.PictureJSON;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.BaseURL;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class IPicutreBookManager {
    private static IPicutreBookManager mIPicutreBookManager;
    /**
     * Keyed by the book tag (its local JSON path), not by any download URL.
     */
    private Map<String, List<INorvetraDownloadListener>> httpListenerList = new HashMap<String, List<INorvetraDownloadListener>>();
    /**
     * Holds the call for the current step: first the JSON request, then each file's download.
     */
    private Map<String, RequestCall> requestHandleList = new HashMap<String, RequestCall>();

    private IPicutreBookManager() {
    }

    public static IPicutreBookManager getInstance() {
        if (mIPicutreBookManager == null) {
            mIPicutreBookManager = new IPicutreBookManager();
        }
        return mIPicutreBookManager;
    }

    public boolean isDownloading(String url) {
        return requestHandleList.get(url) != null;
    }

    public void registerListener(String url, INorvetraDownloadListener mlistener) {

        if (httpListenerList.containsKey(url)) {
            List<INorvetraDownloadListener> mList = httpListenerList.get(url);
            if (!mList.contains(mlistener)) {
                mList.add(mlistener);
            }
        } else {
            List<INorvetraDownloadListener> mList = new ArrayList<INorvetraDownloadListener>();
            mList.add(mlistener);
            httpListenerList.put(url, mList);
        }
    }

    public void downdoadPictureBook(final StudyItem studyItem,
            final RequestInfo mRequestInfo, final String url,
            final INorvetraDownloadListener mlistener) {
        // The tag depends only on the item's id, so two downloads of the same item share listeners
        // and progress; studyItem must not be null here.
        final String tag = getPictureBookPath(studyItem.getId());
        RequestCall mRequestCall;
        // Runs on every step as well; later steps pass the same listener, which contains() keeps
        // from being added twice.
        registerListener(tag, mlistener);
        // A new request for a book already downloading only adds its listener; calls from the
        // callbacks carry a RequestInfo and go on to the next file.
        if (isDownloading(tag) && mRequestInfo == null) // 如果在回调中不为空的情况下，去判断
        {
            return;
        }
        if (mRequestInfo == null) {
            mRequestCall = OkHttpUtils.get().url(url).build();
            mRequestCall.execute(new StringCallback() {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    Helper.log("onBefore       :" + tag);
                    updateStart(tag);
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (call.isCanceled()) {
                        updateCancel(tag);
                    } else {
                        updateError(tag);
                    }
                }

                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        Helper.log("JSON:" + jsonObject.toString());
                        // Only a ResultCode of 1 continues; any other value, or bad JSON, ends in
                        // updateError for the whole book.
                        int code = jsonObject.optInt("ResultCode");
                        if (code == 1) {
                            JSONObject obj = jsonObject.optJSONObject("Result");
                            PictureJSON mPictureJSON = new PictureJSON();
                            PictureBook mbook = mPictureJSON
                                    .parseJSONPictureBook(obj.toString());
                            // A result that cannot be parsed becomes an empty book rather than
                            // null.
                            if (mbook == null) {
                                mbook = new PictureBook();
                            }
                            if (mbook != null) {
                                // Starts the file phase at position 0; passing a null URL is fine
                                // because the file branch reads URLs from the book.
                                RequestInfo minfo = new RequestInfo();
                                minfo.tag = tag;
                                minfo.currentPos = 0;
                                minfo.mPictureBook = mbook;
                                downdoadPictureBook(studyItem, minfo, null,
                                        mlistener);
                            } else {
                                throw new JSONException("JSONObject error");
                            }
                        } else {
                            throw new JSONException("JSONObject error");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateError(tag);
                    }
                }

            });
            // Recording the JSON call under the tag makes isDownloading(tag) true during the first
            // phase.
            requestHandleList.put(tag, mRequestCall);
        } else {
            String tempUrl;
            String dir;
            List<PictureItem> contentList = mRequestInfo.mPictureBook
                    .getContent();
            // Counts photos only; a position equal to this count selects the audio. With 3 photos,
            // positions 0 to 2 are photos and position 3 is the audio.
            final float countSize = contentList.size();
            if (mRequestInfo.currentPos == countSize) {
                tempUrl = mRequestInfo.mPictureBook.getAudioUrl();
                // The audio is stored beside the photos, named by the hash of its URL.
                dir = getFilePath(studyItem.getId(), tempUrl);
            } else {
                PictureItem item = contentList.get(mRequestInfo.currentPos);
                tempUrl = item.getPhoto();
                dir = getFilePath(studyItem.getId(), item.getPhoto());
            }

            Helper.log("onStart: " + mRequestInfo.currentPos + ", photourl:"
                    + tempUrl + " Size:" + countSize);

            // Each file goes through INorvetraDownload, which is keyed by the file's url. A photo url
            // already downloading elsewhere is joined rather than fetched twice.
            mRequestCall = INorvetraDownload.getInstance().download(tempUrl, dir,
                    new INorvetraDownloadListener() {

                        // A new listener is made for each file, so this starts at 0 for each file;
                        // only a higher value than the last one sent is passed on.
                        int reportedPercent = 0;

                        @Override
                        public void onProgress(float progress) {
                            super.onProgress(progress);

                            // Here the total counts the audio too, but only when its URL is not
                            // empty.
                            float countSize = mRequestInfo.mPictureBook
                                    .getContent().size();

                            if (!TextUtils.isEmpty(mRequestInfo.mPictureBook
                                    .getAudioUrl())) {
                                countSize += 1.0f;
                            }
                            float currentPro = progress * 100;
                            // With 3 photos plus audio, countSize is 4; at position 1 with
                            // progress 0.5, currentPro is 50 and temp is (int)(100/4 + 50/4) =
                            // (int)37.5 = 37, sent on as 0.37.
                            int temp = (int) (mRequestInfo.currentPos * 100
                                    / countSize + (currentPro / countSize));
                            if (temp > reportedPercent) {
                                Helper.log("inProgress  pos:"
                                        + mRequestInfo.currentPos + "/"
                                        + countSize + "  progress:"
                                        + currentPro + " , temp:" + temp);
                                reportedPercent = temp;
                                System.out.println("----" + temp);
                                // Book listeners get a fraction in 0..1 for the whole book, not
                                // for the current file.
                                upldateProgress(mRequestInfo.tag, temp / 100.0f);
                            }
                        }

                        @Override
                        public void onSuccess(String filePath) {
                            super.onSuccess(filePath);

                            float countSize = mRequestInfo.mPictureBook
                                    .getContent().size();

                            if (!TextUtils.isEmpty(mRequestInfo.mPictureBook
                                    .getAudioUrl())) {
                                countSize += 1.0f;
                            }
                            // With 3 photos and audio (countSize 4) positions 0 to 2 advance and
                            // position 3 finishes; with an empty audio URL (countSize 3) the book
                            // finishes at position 2 and no audio is fetched.
                            if (mRequestInfo.currentPos < countSize - 1) {

                                // The same RequestInfo is moved on and passed back in, so the
                                // early return for a running tag is skipped.
                                mRequestInfo.currentPos++;
                                downdoadPictureBook(studyItem, mRequestInfo,
                                        null, mlistener);

                            } else {
                                Helper.log("onSuccess------2222");
                                // The book's JSON is written only once every file has arrived.
                                savePictureBook(studyItem.getId(),
                                        mRequestInfo.mPictureBook);
                                // Listeners receive an empty string as the path, so they should
                                // read files through this class's path methods.
                                updateSuccess(mRequestInfo.tag);
                                if (studyItem != null) {
                                    Intent intent = new Intent(
                                            "norvetra.action.download_study_success");
                                    intent.putExtra("StudyItem", studyItem);
                                    NoticeManageCenter.getInstance()
                                            .sendNotice(intent);
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            super.onFailure();
                            // A failure of any one file fails the whole book and clears its tag.
                            updateError(mRequestInfo.tag);
                        }

                    });
            // The tag now points at the current file's call, so cancel(tag) stops the file in
            // progress.
            requestHandleList.remove(mRequestInfo.tag);
            requestHandleList.put(mRequestInfo.tag, mRequestCall);

        }

    }

    /**
     * Takes the book tag, i.e. the value from getPictureBookPath, not a download URL.
     */
    public void cancel(String tagId) {
        if (requestHandleList.containsKey(tagId)) {
            RequestCall mRequestHandle = requestHandleList.get(tagId);
            mRequestHandle.cancel();
        }
        deleteCallback(tagId);
    }

    private void deleteCallback(String tagId) {
        if (requestHandleList.containsKey(tagId)) {
            httpListenerList.remove(tagId);
            requestHandleList.remove(tagId);
        }
    }

    private void updateStart(String tagId) {
        List<INorvetraDownloadListener> downloadList = httpListenerList.get(tagId);
        if (downloadList != null) {
            for (INorvetraDownloadListener listener : downloadList) {
                listener.onStart();
            }
        }
    }

    private void upldateProgress(String url, float progress) {
        List<INorvetraDownloadListener> downloadList = httpListenerList.get(url);
        if (downloadList != null) {
            for (INorvetraDownloadListener listener : downloadList) {
                listener.onProgress(progress);
            }
        }
    }

    private void updateError(String tagId) {
        List<INorvetraDownloadListener> downloadList = httpListenerList.get(tagId);
        if (downloadList != null) {
            for (INorvetraDownloadListener listener : downloadList) {
                listener.onFailure();
            }
            // Both entries for the tag are removed so a new download of the book can start.
            deleteCallback(tagId);
        }
    }

    private void updateCancel(String tagId) {
        List<INorvetraDownloadListener> downloadList = httpListenerList.get(tagId);
        if (downloadList != null) {
            for (INorvetraDownloadListener listener : downloadList) {
                listener.onCancel();
            }
            deleteCallback(tagId);
        }
    }

    private void updateSuccess(String tagId) {
        List<INorvetraDownloadListener> downloadList = httpListenerList.get(tagId);
        if (downloadList != null) {
            for (INorvetraDownloadListener listener : downloadList) {
                // Every listener gets an empty path; the saved files are reached through
                // getPictureBookPath and getFilePath.
                listener.onSuccess("");
            }
            deleteCallback(tagId);
        }
    }

    /**
     * Step cursor shared across the chained calls: the book's tag, the parsed book, and the index
     * of the next file to fetch.
     */
    public class RequestInfo {
        public String tag;
        public PictureBook mPictureBook;
        public int currentPos;

        RequestInfo() {
        }
    }

    /**
     * Writes the standard JSON form to the book's tag path and returns what writeInputString
     * reports.
     */
    private boolean savePictureBook(String pictureID, PictureBook mPictureBook) {
        File file = new File(getPictureBookPath(pictureID));
        PictureJSON mPictureJSON = new PictureJSON();
        String msg = mPictureJSON.parseToString(mPictureBook);
        return FileManager.getInstance().writeInputString(file, msg);
    }

    public PictureBook getPictureBook(String pictureID) {

        File file = new File(getPictureBookPath(pictureID));
        String msg = FileManager.getInstance().fileToString(file);
        PictureBook mPictureBook = null;
        // When fileToString gives null, null is returned without parsing.
        if (msg == null) {
            mPictureBook = null;
        } else {
            PictureJSON mPictureJSON = new PictureJSON();
            mPictureBook = mPictureJSON.parseJSONPictureBook(msg);
        }
        return mPictureBook;
    }

    /**
     * This writes to the same path as the standard form and overwrites it. Read it back with
     * getCPictureBook.
     */
    public boolean savePictureBook(String pictureID, CPictureBook mPictureBook) {
        File file = new File(getPictureBookPath(pictureID));
        PictureJSON mPictureJSON = new PictureJSON();
        String msg = mPictureJSON.parseToStringCustom(mPictureBook);
        return FileManager.getInstance().writeInputString(file, msg);
    }

    /**
     * Reads the same path as getPictureBook but parses it into the custom CPictureBook form.
     */
    public CPictureBook getCPictureBook(String pictureID) {

        File file = new File(getPictureBookPath(pictureID));
        String msg = FileManager.getInstance().fileToString(file);
        CPictureBook mPictureBook = null;
        if (msg == null) {
            mPictureBook = null;
        } else {
            PictureJSON mPictureJSON = new PictureJSON();
            mPictureBook = mPictureJSON.parseJSONCPictureBook(msg);
        }
        return mPictureBook;
    }

    public void deletePictureBook(String pictureID) {

        // The JSON and every downloaded file share the directory STUDY_PATH_PICTURE_BOOK + id +
        // "/", so deleting the parent removes the whole book.
        String oldPath = getPictureBookPath(pictureID);
        File file = new File(oldPath);
        String path = file.getParent();
        FileManager.getInstance().deleteFile(path);
    }

    public String getPictureBookPath(String pictureID) {
        // The JSON path is the book directory plus the hash of STUDY_PICTURE_BOOK + id, built the
        // same way as each file's path.
        return getFilePath(
                pictureID,
                BaseURL.STUDY_PICTURE_BOOK + pictureID);
    }

    public String getPictureBookCacheId(String pictureId, int studyItemId) {
        // For example, pictureId "12" and studyItemId 5 give "Cache12_5".
        return "Cache" + pictureId + "_" + studyItemId;
    }

    public String getFilePath(String fileID, String url) {
        // For example, fileID "7" and a URL whose hash is 1234 give STUDY_PATH_PICTURE_BOOK +
        // "7/1234".
        StringBuilder filePath = new StringBuilder(
                BasePath.STUDY_PATH_PICTURE_BOOK);
        filePath.append(fileID).append("/");
        filePath.append(getFileName(url));
        return filePath.toString();

    }

    private String getFileName(String url) {
        // A negative hash gives a name starting with "-", and two URLs with the same hash map to
        // the same file.
        return String.valueOf(url.hashCode());
    }

}
