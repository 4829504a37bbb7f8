/*
 * A callback base class whose methods are all empty, so a subclass overrides only the events it
 * needs.
 */
package com.norvetra.util.download;

import com.norvetra.activity.study.model.StudyItem;

public class INorvetraDownloadListener {

    public void onStart() {
    }

    public void onCancel() {
    }

    public void onProgress(float progress) {
    }
    public void onSuccess(String filePath) {
    }

    public void onSuccess(StudyItem studyItem,String filePath) {
    }

    public void onFailure() {
    }

}
