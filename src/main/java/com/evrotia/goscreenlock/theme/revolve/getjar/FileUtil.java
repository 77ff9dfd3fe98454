/*
 * Small helpers for external storage: a mounted check, the storage root path, and reading or
 * writing a whole file as bytes. Failures are printed and become null or a silent return.
 */
package com.evrotia.goscreenlock.theme.revolve.getjar;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

//SD卡文件读写
public class FileUtil {

	public static boolean isSDCardAvaiable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static byte[] getByteFromSDFile(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 写文件，目录（如GoTheme）不存在时先建立
	 */
	public static void saveByteToSDFile(byte[] data, String path) {
		File file = new File(path);
		// Creates every missing directory on the path, e.g. GoTheme for GoTheme/orderstyle.txt;
		// its false result when they already exist is ignored.
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
