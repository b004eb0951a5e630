/*
 * Starts or completes an update package download. On each call, GoUpdatePackage reads the stored
 * package name and download id from the "downloadcomplete" preferences. If the requested URL's
 * last path segment names a file that already sits in the public Downloads folder and matches what
 * MLUpdatePackageBroadcastReceiver reports for the stored id, it launches the package installer.
 * Otherwise it enqueues a DownloadManager request, stores the new name and id for the next call,
 * and registers an MLUpdateObserver on the downloads content URI. showDownloadProgress drives a
 * per-instance progress dialog in whole megabytes.
 */
package com.melredor.download;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.solnomex.utils.ResourceHelper;

import java.io.File;

public class MLUpdatePackage{
	/**
	 * Id returned by enqueue; it is also saved under "refernece" so that a later call can find the
	 * same download.
	 */
	long downloadId; 
	Context context;
	/**
	 * Created on the first showDownloadProgress call and reused by later ones.
	 */
	ProgressDialog progressDialog;
	Handler handler;
	/**
	 * Registered below with descendants enabled, so changes to individual download rows under this
	 * URI also notify the observer.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	private SharedPreferences prefs;
	
	public MLUpdatePackage(Context context, Handler handler){ 
        this.context = context; 
        this.handler = handler;  
    }  
	
	// 显示下载进度（单位：M），下载完成后关闭
	static void showDownloadProgress(MLUpdatePackage updatePackage, int downloaded, int total){
		// Builds the dialog lazily. It cannot be cancelled by the back key or by an outside touch,
		// so it stays up until the download completes.
		if(updatePackage.progressDialog == null){
			updatePackage.progressDialog = new ProgressDialog(updatePackage.context);
			updatePackage.progressDialog.setIcon(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.drawable.icon"));
			updatePackage.progressDialog.setTitle("游戏更新下载中");
			updatePackage.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			updatePackage.progressDialog.setCancelable(false);
			updatePackage.progressDialog.setCanceledOnTouchOutside(false);
			updatePackage.progressDialog.setProgressNumberFormat("%dM/%dM");
			updatePackage.progressDialog.show();
		}
		// Integer division truncates to whole MB. For example, a total of 20,971,520 bytes gives a
		// max of 20, and 5,500,000 downloaded bytes gives a progress of 5. Anything under 1 MB
		// shows 0.
		updatePackage.progressDialog.setMax(total / 1024 / 1024);
		updatePackage.progressDialog.setProgress(downloaded / 1024 / 1024);
		// Dismisses only when the byte counts match exactly.
		if(downloaded == total){
			updatePackage.progressDialog.dismiss();
		}
	}
	
	public void GoUpdatePackage(String path){   
		prefs = context.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);
		// An empty default means no name was recorded, which sends the call straight to the
		// download branch.
		String apkName = prefs.getString("apkname","");
		File apkFile = new File(Environment.getExternalStorageDirectory().getPath()+"/Download", apkName);
		Log.e("SLSDK", " :" + apkFile.exists()+ "    apkFile:" + apkName);
		// 只有这次要的包已下载完成才直接安装，旧版本或未下完的包重新下载
		if(apkName.length() != 0 && apkFile.exists() && apkName.equals(path.substring(path.lastIndexOf("/") + 1))
				&& apkFile.equals(MLUpdatePackageBroadcastReceiver.queryDownloadedApk(context, prefs.getLong("refernece", 0)))){
			prefs.edit().putString("apkname", apkName).commit();
			Intent intent = new Intent();  
            intent.setAction(Intent.ACTION_VIEW);  
            Uri uri = null;  
            
    	 	// Download id saved by the earlier enqueue; it is 0 when none was stored.
    	 	long reference = prefs.getLong("refernece", 0);  
    		// Below API 23, the DownloadManager supplies the URI for the finished file itself.
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			DownloadManager downloadManager = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    	  	 	uri = downloadManager.getUriForDownloadedFile(reference);  
                
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {  
            	// On API 23 and 24, a plain file URI to the looked-up APK is used.
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	uri = Uri.fromFile(MLUpdatePackageBroadcastReceiver.queryDownloadedApk(context, reference));
            } else {  
            	// From API 24, file URIs may not be handed to other apps, so a FileProvider
            	// content URI is used. Its authority, package name plus ".fileProvider", must
            	// match a provider declared in the manifest. The read grant flag lets the
            	// installer open the URI.
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	apkName = prefs.getString("apkname","");
            	File file = new File(Environment.getExternalStorageDirectory().getPath()+"/Download", apkName); 
            	Log.e("SLSDK", "file path1："+apkFile.toString());
            	uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);  
            }
    	 			
            // The APK MIME type routes the view intent to the system package installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");  
            context.startActivity(intent); 
            
		} else { 
			DownloadManager manager=(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);  
			Uri uri = Uri.parse(path);  
			DownloadManager.Request request=new DownloadManager.Request(uri);  
			
			apkName = path.substring(path.lastIndexOf("/") + 1);
			Log.e("SLSDK", " url:" + path);
			Log.e("SLSDK", " url:" + apkFile.exists()+ "    apkName:" + apkName);
			
			// The name is committed before the download finishes, so the install branch also
			// depends on the file existing and on the receiver's lookup.
			prefs.edit().putString("apkname", apkName).commit();
			// Writes to the same public Downloads folder that the install branch looks in.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,apkName);  
			request.setDescription("新版本下载");  
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);  
			request.setMimeType("application/vnd.android.package-archive");  
			request.allowScanningByMediaScanner();  
			request.setVisibleInDownloadsUi(true);  
			downloadId=manager.enqueue(request);
			// Persisting the id lets the next call, and queryDownloadedApk, identify this
			// download.
			prefs.edit().putLong("refernece", downloadId).commit(); 
			// The observer receives this instance and the caller's handler.
			MLUpdateObserver downloadChangeObserver = new MLUpdateObserver(this,handler); 
			context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadChangeObserver);  
		}
	}  
   
}
