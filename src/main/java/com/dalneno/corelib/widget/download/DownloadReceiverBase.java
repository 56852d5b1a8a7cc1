/*
 * Base for download handlers that learn about progress from broadcasts. registerReceiver listens
 * for the action given by the subclass's getAction, and the inner receiver turns each broadcast's
 * extras into DownloadStateCallback calls. Subclasses supply the download operations themselves.
 * registerReceiver must come before broadcasts can be heard, and unregisterReceiver needs the same
 * context.
 */
package com.dalneno.corelib.widget.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalneno.corelib.model.DownloadTask;

public abstract class DownloadReceiverBase {

	/**
	 * The receiver copies this callback when it is created, so assigning a new callback later does
	 * not reach a receiver that already exists.
	 */
	public DownloadStateCallback callback;

	private DownloadReceiver receiver;

	private DownloadFilter filter;

	public boolean ready = false;

	public DownloadReceiverBase(DownloadStateCallback callback) {
		this.callback = callback;
	}

	/**
	 * A receiver is created only while none exists, and it keeps the filter it was given then. A
	 * later call with a new filter changes only this.filter, unless unregisterReceiver has cleared
	 * the receiver first.
	 */
	public void registerReceiver(Context context, DownloadFilter filter) {
		try {
			if (receiver == null) {
				receiver = new DownloadReceiver(callback, filter);
			}
			this.filter = filter;

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(getAction());

			context.registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting receiver to null lets the next registerReceiver build a fresh receiver with the
	 * current callback and filter. If the context never registered it, Android throws; that is
	 * caught, and receiver stays set.
	 */
	public void unregisterReceiver(Context context) {
		try {
			if (receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class DownloadReceiver extends BroadcastReceiver {

		private DownloadStateCallback callback;
		private DownloadFilter filter;

		public DownloadReceiver(DownloadStateCallback callback,
				DownloadFilter filter) {
			this.callback = callback;
			this.filter = filter;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null) {
				return;
			}

			if (intent == null) {
				return;
			}

			String identification = intent
					.getStringExtra("identification");

			// A null filter accepts every broadcast, and one with no identification extra passes a
			// null to the filter.
			if (filter != null && !filter.accept(identification)) {
				return;
			}

			// A missing state extra defaults to 6, which matches no branch below, so no callback
			// runs. A missing progress extra defaults to 0.
			int progress = intent.getIntExtra("progress", 0);
			int state = intent.getIntExtra("state", 6);
			String url = intent.getStringExtra("download_url");

			if (callback != null) {
				if (state == 4) {
					callback.onDLWaitting(identification, url);
				} else if (state == 8) {
					callback.onDLStart(identification, url);
				} else if (state == 1) {
					callback.onDLPause(identification, url);
				} else if (state == 2) {
					callback.onDLCancel(identification, url);
				} else if (state == 7) {
					callback.onDLFailed(identification, url);
				} else if (state == 3) {
					callback.onDLFinished(identification, url);
					// Runs the subclass hook only for state 3, after the callback has been told.
					onDownloadFinished();
				} else if (state == 0) {
					callback.onDLDownloading(progress, identification, url);
				}
			}
		}
	}

	/**
	 * Does nothing by default; subclasses may override it to act after each finished download.
	 */
	public void onDownloadFinished() {
	}

	public String getTag() {
		return "";
	}

	public abstract void startDownload(Context context, boolean silent,
			String title, int type, String url, String identification,
			String filePath, String expectedMD5, String packageName,
			String mvad, int versionCode, String downloadStatURLFormat);

	public abstract void updateProgress(DownloadTask item, int state);

	public abstract void removeTask(String identification);

	public abstract void onPause();

	public abstract void onResume();

	public abstract String getAction();

	public interface DownloadFilter {
		boolean accept(String identification);
	}
}
