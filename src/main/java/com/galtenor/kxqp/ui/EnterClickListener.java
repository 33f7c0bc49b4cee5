package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import java.io.File;

final class EnterClickListener implements View.OnClickListener {
	final HelloActivity activity;

	EnterClickListener(HelloActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		boolean error = false;
		SharedPreferences pref = activity.getSharedPreferences("hello", (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_PRIVATE
				: Context.MODE_MULTI_PROCESS);
		boolean viewGuide = pref.getBoolean("guide_viewed", false);
		if (!viewGuide) {
			final long currentTime = System.currentTimeMillis();
			// On the first run, a click within 5000 ms of startTime is ignored unless
			// tmpLBSyncFile exists. The marker is deleted so it allows only one click.
			if (currentTime - HelloActivity.startTime < 5000) {
				final File sync = new File("/data/data/" + activity.getPackageName() + "/tmpLBSyncFile");
				if (!sync.exists()) {
					error = true;
				} else {
					sync.delete();
				}
			}
		}
		if (!error) {
			pref.edit().putBoolean("guide_viewed", true).commit();
			activity.launchMain();
			HelloActivity.mainLaunched = true;
			// While the writer thread runs, the finish is deferred. exitPending, together with
			// mainLaunched, tells the writer to finish the activity. The lock keeps the writer from
			// finishing between the check and the set.
			synchronized (HelloActivity.class) {
				if (!HelloActivity.cacheBusy) {
					activity.finish();
				} else {
					HelloActivity.exitPending = true;
				}
			}
		}
	}
}
