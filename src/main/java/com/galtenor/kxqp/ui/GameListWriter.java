/*
 * Builds, on a background thread, an XML list of launchable installed apps and writes it to
 * configPath. A semicolon-separated whitelist from the "app_list" preference limits the apps; with
 * no whitelist, all non-system apps qualify. For each app it saves the icon as a PNG file and
 * appends one glist element, then writes the document to a temporary file and renames it into
 * place. It always ends by clearing HelloActivity.cacheBusy under the HelloActivity.class lock and
 * finishing the activity if the main screen was launched and an exit was requested while it ran.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GameListWriter extends Thread {
	final HelloActivity activity;
	final File configFile;
	final String configPath;

	GameListWriter(HelloActivity activity, File configFile, String configPath) {
		super();
		this.activity = activity;
		this.configFile = configFile;
		this.configPath = configPath;
	}

	@Override
	public final void run() {
		SharedPreferences pref = activity.getSharedPreferences("appsConfig", (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_PRIVATE
				: Context.MODE_MULTI_PROCESS);
		String appList = pref.getString("app_list", null);
		Map<String, Boolean> checkList = new HashMap<>();
		// load list configuration
		if (appList != null) {
			// Empty entries are skipped below, so ";a;;b" yields only a and b as keys.
			final String[] apps = appList.split(";");
			if (apps != null) {
				for (int i = 0; i < apps.length; i++) {
					if (apps[i].length() > 0) {
						checkList.put(apps[i], true);
					}
				}
			}
		}
		// Creates the config directory before any file is written there.
		configFile.getParentFile().mkdirs();
		List allApps = null;
		final PackageManager packageManager = activity.getPackageManager();
		try {
			// If this call throws, allApps stays null and len is 0, so no entries are added, no
			// file is written and cacheBusy is still cleared at the end.
			allApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (Exception ex) {
			;
		}
		final int len = (allApps != null) ? allApps.size() : 0;
		final StringBuilder xmlBuilder = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
		ApplicationInfo appInfo = null;
		boolean validXML = false;
		for (int i = 0; i < len; i++) {
			try {
				appInfo = null;
				if (allApps != null && allApps.size() > 0) {
					appInfo = (ApplicationInfo)allApps.get(i);
				}
				// Whitelist mode: when the whitelist is not empty, only listed packages pass, and
				// the system-app filter below does not apply.
				if (checkList.size() > 0 && !checkList.containsKey(appInfo.packageName)) {
					continue;
				}
				// skip system app
				if (checkList.size() == 0 && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					continue;
				}
				// Apps without a launcher entry are left out of the list.
				if (packageManager.getLaunchIntentForPackage(appInfo.packageName) == null) {
					continue;
				}
				final PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
				final String packageName = packageInfo.packageName;
				final String versionName = packageInfo.versionName;
				final int versionCode = packageInfo.versionCode;
				final String label = appInfo.loadLabel(packageManager).toString();
				final Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
				// icons go to external storage when mounted, else to the app's data directory
				String appPath = null;
				String packageInfoName = activity.getPackageName();
				String state = Environment.getExternalStorageState();
				// "mounted" is the value of Environment.MEDIA_MOUNTED, so icons go to external
				// storage only when it is writable.
				if (state.equals("mounted")) {
					appPath = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps/";
				}
				if (appPath == null) {
					appPath = "/data/data/" + packageInfoName + "/";
				}
				final String iconPath = appPath + "game_res/3rd/icon/" + packageName + ".png";
				// A drawable that is not a BitmapDrawable throws ClassCastException here; the
				// catch below skips that app.
				BitmapDrawable iconDrawable = (BitmapDrawable) icon;
				if ((iconDrawable != null) && (label != null)) {
					activity.saveBitmap(iconDrawable.getBitmap(), iconPath);
					xmlBuilder.append("<glist glib=\"" + packageName + "\" ");
					xmlBuilder.append("gver=\"" + versionCode + "\" ");
					xmlBuilder.append("gvname=\"" + versionName + "\" ");
					// Bare ampersands are escaped unless the label already contains "&amp;", for
					// example A&B becomes A&amp;B. Quotes and angle brackets are always escaped.
					xmlBuilder.append("gname=\"" + ((label.contains("&amp;")) ? label :
							label.replaceAll("&", "&amp;")).replace("\"", "&quot;").replace("<", "&lt;")
							.replace(">", "&gt;") + "\" ");
					xmlBuilder.append("ppath=\"" + iconPath + "\" ");
					xmlBuilder.append("flag=\"" + appInfo.flags + "\" ");
					xmlBuilder.append("/>");
					// Set once at least one entry is appended; with no entries no file is written.
					validXML = true;
				}
			} catch (Exception e) {
			}
		}
		xmlBuilder.append("</listpack>");
		if (validXML) {
			// The XML goes to configPath + ".tmp" and is renamed onto configPath only after it is
			// fully written and closed.
			File tempFile = new File(configPath + ".tmp");
			BufferedWriter buffer = null;
			try {
				if (!tempFile.exists()) {
					tempFile.getParentFile().mkdirs();
				} else {
					tempFile.delete();
				}
				tempFile.createNewFile();
				OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8");
				buffer = new BufferedWriter(write);
				int start = 0;
				int totalLen = xmlBuilder.length();
				int writeLen = totalLen;
				// Writes in slices of at most 4096 chars, for example 10000 chars go out as 4096,
				// 4096 and 1808.
				while (start < totalLen && writeLen > 0)
				{
					if (writeLen > 4096)
					{
						buffer.write(xmlBuilder.substring(start, start + 4096));
						writeLen -= 4096;
						start += 4096;
					}
					else
					{
						buffer.write(xmlBuilder.substring(start));
						writeLen = 0;
						start += writeLen;
					}
				}
				buffer.close();
				tempFile.renameTo(new File(configPath));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (buffer != null) {
						buffer.close();
					}
				} catch (Exception e) {
				}
			}
		}
		// Same lock EnterClickListener takes, so an exit it defers by setting exitPending is seen
		// here and not lost.
		synchronized (HelloActivity.class) {
			HelloActivity.cacheBusy = false;
			// Finishes only when the user has already entered the main screen; otherwise the enter
			// listener finishes the activity itself.
			if (HelloActivity.mainLaunched && HelloActivity.exitPending) {
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
}
