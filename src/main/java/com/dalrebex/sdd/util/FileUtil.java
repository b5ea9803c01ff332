package com.dalrebex.sdd.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {

	/**
	 * A folder under the external storage directory, made if absent. The path is returned ending
	 * in "/", so a file name can be appended directly.
	 */
	public static String getDirectory(String path) {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		dir += path.startsWith("/") ? path : "/" + path;
		if (!dir.endsWith("/")) {
			dir += "/";
		}
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}

	/**
	 * Total size in bytes of the files under the folder, subfolders included.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			return file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/**
	 * Readable size text such as "0KB", "12KB", "1.5MB" or "2.1GB".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.#");
		if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * Deletes the files under filePath and its subfolders. The folder itself is deleted too when
	 * deleteThisPath is true. Throws when something that exists cannot be deleted.
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
		File file = new File(filePath);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath && !file.delete() && file.exists()) {
			throw new IOException("Cannot delete " + filePath);
		}
	}
}
