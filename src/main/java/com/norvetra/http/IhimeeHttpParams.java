package com.norvetra.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The fields of a request: text fields and file parts, each in the order they were put.
 */
public class IhimeeHttpParams {

	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	private LinkedHashMap<String, File> paramFiles = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	/**
	 * @throws FileNotFoundException when the file is not there (deleted since it was picked)
	 */
	public void put(String key, File file) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		paramFiles.put(key, file);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, File> getParamFiles() {
		return paramFiles;
	}

	/**
	 * "k=v&k=v", text fields then file names, for the log.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		Iterator<Entry<String, File>> fileIterator = paramFiles.entrySet().iterator();
		while (fileIterator.hasNext()) {
			Entry<String, File> entry = fileIterator.next();
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue().getName());
		}
		return sb.toString();
	}
}
