/*
 * Waits for the download-complete broadcast of the download whose id is held in the static
 * enqueue, then starts the system package installer on the finished file. The static dm, activity
 * and enqueue fields are shared with the code that queued the download and must be set before the
 * broadcast arrives.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the package installer when the update that SupportClass.download enqueued has finished.
 */
public class DownloadDoneReceiver extends BroadcastReceiver {
	public static DownloadManager dm;
	public static Activity activity;
	public static long enqueue;

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// Completions of any other download are ignored; a broadcast without an id reads as -1.
		if (id != enqueue)
			return;
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(dm.getUriForDownloadedFile(id), "application/vnd.android.package-archive");
		// Lets the installer read the content URI that DownloadManager hands out.
		install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(install);
	}
}
