/*
 * Watches one DownloadManager download. On each change it queries the row for the package's
 * download id and reads the bytes downloaded so far and the total size. It then posts a
 * ProgressUpdater to the same handler the observer was registered with, which passes both numbers
 * to MLUpdatePackage.showDownloadProgress.
 */
package com.melredor.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * 下载变化时读取已下载和总字节数，在 handler 上显示进度
 */
public class MLUpdateObserver extends ContentObserver {
	private final MLUpdatePackage updatePackage;
	private final Handler handler;

	public MLUpdateObserver(MLUpdatePackage updatePackage, Handler handler) {
		super(handler);
		this.updatePackage = updatePackage;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		DownloadManager manager = (DownloadManager) updatePackage.context.getSystemService(Context.DOWNLOAD_SERVICE);
		// Filtering by id gives at most one row; if the download no longer exists, moveToFirst is
		// false and nothing is posted.
		try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(updatePackage.downloadId))) {
			if (cursor.moveToFirst()) {
				long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				// Posting queues the update on the handler's thread to run after this callback
				// returns, instead of calling showDownloadProgress inline.
				handler.post(new ProgressUpdater(updatePackage, (int) downloaded, (int) total));
			}
		}
	}

	static final class ProgressUpdater implements Runnable {
		private final MLUpdatePackage updatePackage;
		private final int downloaded;
		private final int total;

		ProgressUpdater(MLUpdatePackage updatePackage, int downloaded, int total) {
			this.updatePackage = updatePackage;
			this.downloaded = downloaded;
			this.total = total;
		}

		@Override
		public void run() {
			MLUpdatePackage.showDownloadProgress(updatePackage, downloaded, total);
		}
	}
}
