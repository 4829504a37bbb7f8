/*
 * Reads a whole file into memory, returning null on any I/O failure and closing the stream in
 * either case.
 */
package com.norvetra.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Reads the whole file. Returns null if it cannot be read.
	 */
	public static byte[] fileToByteArray(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// file.length() only sizes the first buffer; the loop reads to end of stream, so a
			// file reporting 0 or growing is still read whole.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
