/*
 * Responds to a download broadcast by taking the download id from the intent. If DownloadManager
 * reports that download successful and its local file exists, it installs the file through a new
 * MLUpdatePackage.
 */
package com.melredor.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * 更新包下载完成后开始安装
 */
public class MLUpdatePackageBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the id extra looks up -1.
		File apkFile = queryDownloadedApk(context, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
		if (apkFile != null && apkFile.exists()) {
			// 安装包已在，GoUpdatePackage 直接安装它
			new MLUpdatePackage(context, null).GoUpdatePackage(apkFile.getPath());
		}
	}

	// 已下载完成的安装包文件，没有则为 null
	public static File queryDownloadedApk(Context context, long downloadId) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
			// Any status other than successful, such as pending, running or failed, falls through
			// to null.
			if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
				String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				// The File is built from the path part of the local URI; a null local URI gives
				// null.
				return uri == null ? null : new File(Uri.parse(uri).getPath());
			}
		}
		return null;
	}
}
