package com.ec.moovid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Where the app's files are: its working folder in the phone's public Movies folder, the
 * recorder's output files there, and the file path behind a Uri.
 */
public class MediaPathManager {

	private static final String APP_FOLDER = "Moovid";

	/**
	 * The working folder, made if missing, as a path that ends with the separator.
	 */
	public static String getWorkingDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), APP_FOLDER);
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/**
	 * A new, timestamped .mp4 file in the working folder for the recorder.
	 */
	public static File getOutputMediaFile() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return new File(getWorkingDir() + "VID_" + timeStamp + ".mp4");
	}

	/**
	 * The file path of a file Uri, MediaStore's _data of a content Uri, null when neither resolves.
	 */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
			return null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
				null, null, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
