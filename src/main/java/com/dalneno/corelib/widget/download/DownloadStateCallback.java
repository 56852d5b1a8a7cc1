/*
 * Receives download lifecycle events, each identified by an identification string and a URL, and
 * exposes a state and a Context to its owner; DownloadReceiverBase calls the onDL methods as
 * broadcasts arrive.
 */
package com.dalneno.corelib.widget.download;

import android.content.Context;

public interface DownloadStateCallback {

	/**
	 * 更新进度
	 */
	void onDLDownloading(int progress, String identification,
						 String downloadURL);

	/**
	 * 等待下载
	 */
	void onDLWaitting(String identification, String downloadURL);

	/**
	 * 开始下载
	 */
	void onDLStart(String identification, String downloadURL);

	/**
	 * 下载完成
	 */
	void onDLFinished(String identification, String downloadURL);

	/**
	 * 下载失败
	 */
	void onDLFailed(String identification, String downloadURL);

	/**
	 * 下载暂停
	 */
	void onDLPause(String identification, String downloadURL);

	void onDLCancel(String identification, String downloadURL);

	void updateState(int state);

	int getCurrentState();

	void setCurrentState(int state, int progress);

	Context getContext();
}
