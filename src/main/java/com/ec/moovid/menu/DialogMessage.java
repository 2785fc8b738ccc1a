package com.ec.moovid.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.ec.moovid.R;

/**
 * Dialogs of the screens' menus.
 */
public class DialogMessage {

	/**
	 * The About dialog: the app's name and version and a line about it.
	 */
	public static void showAbout(Activity activity) {
		String version;
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "?";
		}
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.app_name) + " " + version)
				.setMessage(R.string.about_text)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
