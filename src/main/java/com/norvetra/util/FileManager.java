package com.norvetra.util;

import com.norvetra.base.BasePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

/**
 * File operations on the app's folders.
 */
public class FileManager {

	private static FileManager mFileManager;

	private FileManager() {
	}

	public static synchronized FileManager getInstance() {
		if (mFileManager == null) {
			mFileManager = new FileManager();
		}
		return mFileManager;
	}

	public boolean createDir(String dirPath) {
		File dir = new File(dirPath);
		return dir.exists() || dir.mkdirs();
	}

	/**
	 * Creates the file and its missing parent folders. An existing file is kept.
	 */
	public File createFile(String filePath) throws IOException {
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	public boolean isFileExist(String filePath) {
		return new File(filePath).exists();
	}

	public boolean isHttpFile(String path) {
		String lower = path.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * Size in bytes of the file at the path; a folder counts all it holds.
	 */
	public long getFileSizes(String filePath) {
		return getFileSize(new File(filePath));
	}

	/**
	 * Size in bytes; a folder counts every file below it. A missing file is 0.
	 */
	public long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * For example 0 gives "0B", 1536 gives "1.50KB", 3145728 gives "3.00MB".
	 */
	public String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size <= 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public void deleteFile(String path) {
		deleteRecursive(new File(path));
	}

	/**
	 * Deletes one file; folders are left alone.
	 */
	public boolean deleteSingleFile(String filePath) {
		File file = new File(filePath);
		return file.isFile() && file.delete();
	}

	/**
	 * Empties a folder and keeps the folder itself.
	 */
	public void deleteFileChildren(String dirPath) {
		File[] children = new File(dirPath).listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
	}

	private void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * Copies source to target, creating target's folder when missing. Returns false on failure.
	 */
	public boolean fileChannelCopy(File source, File target) {
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			FileChannel inChannel = in.getChannel();
			FileChannel outChannel = out.getChannel();
			long size = inChannel.size();
			long position = 0;
			while (position < size) {
				position += inChannel.transferTo(position, size - position, outChannel);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Writes text as UTF-8, replacing the file. Missing parent folders are created.
	 */
	public boolean writeInputString(File file, String text) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Reads a UTF-8 text file. Returns null when it is missing or unreadable.
	 */
	public String fileToString(File file) {
		if (!file.exists()) {
			return null;
		}
		byte[] bytes = FileUtils.fileToByteArray(file);
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Local copy of a downloaded lesson: STUDY_PATH plus the URL's hashCode.
	 */
	public String getStudyFilePath(String url) {
		return BasePath.STUDY_PATH + String.valueOf(url.hashCode());
	}

	private void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
