package com.norvetra.util.view;

/**
 * Receives the dialog's clear and send actions; recordTime is whole seconds.
 */
interface RecordListener {
	void onClearClick();
	/**
	 * 
	 * @param recordPath
	 * @param recordTime 秒
	 */
	void onSendClick(String recordPath,int recordTime);
}
