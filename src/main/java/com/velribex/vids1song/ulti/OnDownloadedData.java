/*
 * Result of AnswerUlti.startDownloadForcegroundTask, delivered on the UI thread.
 */
package com.velribex.vids1song.ulti;

public interface OnDownloadedData {
	void onDownloadSuccess();

	// errorCode 0: no connection
	void onDownloadError(int errorCode);
}
