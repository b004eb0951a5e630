/*
 * Robolectric tests of MLUpdatePackage's APK update flow. GoUpdatePackage queues a DownloadManager
 * request, and content changes on CONTENT_URI drive a ProgressDialog. Then either the
 * download-complete broadcast or a later GoUpdatePackage call starts an install intent that points
 * at a FileProvider content URI. Nothing is actually downloaded: the tests set the shadow
 * request's sizes and status by hand, and idle the main looper so posted work runs. setUp grants
 * storage permission, makes the storage root and the public folders one, clears FileProvider's
 * root cache and initialises the shared MLSDK instance with a fresh activity.
 */
package com.melredor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.melredor.sdk.MLSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Only the last path segment matters to these tests; it becomes the file name game-1.6.apk
     * under Download.
     */
    private static final String URL = "http://127.0.0.1:18730/files/game-1.6.apk";
    private Activity activity;
    private DownloadManager manager;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device: one storage root (Robolectric gives the public folders another one), and
        // FileProvider's roots read afresh (its cache would keep an earlier test's folder)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MLSDK is a singleton shared across tests, so its listener is cleared and it is
        // initialised with this test's activity.
        MLSDK.getInstance().setSDKListener(null);
        MLSDK.getInstance().init(activity);
        manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void downloadShowsProgressClosesAndInstalls() throws Exception {
        MLUpdatePackage pkg = new MLUpdatePackage(activity, new Handler(Looper.getMainLooper()));
        pkg.GoUpdatePackage(URL);
        // pkg.downloadId is the id of the request GoUpdatePackage queued, and it finds that
        // request in the shadow manager.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(pkg.downloadId));
        File apk = new File(request.getDestination().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/game-1.6.apk"), apk);
        // 8 << 20 is 8 MiB in total and 3 << 20 is 3 MiB so far. The dialog's 3 of 8 shows
        // progress counted in whole megabytes.
        request.setTotalSize(8 << 20);
        request.setBytesSoFar(3 << 20);
        downloadChanged();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(3, dialog.getProgress());
        assertEquals(8, dialog.getMax());
        // Once the bytes so far reach the total, the next change notice closes the dialog.
        request.setBytesSoFar(8 << 20);
        downloadChanged();
        assertFalse(dialog.isShowing());

        // the system reports the finished download: the receiver starts the install
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The non-short-circuit | runs both calls, and either of them may be what creates
        // something. The file has to exist before the install is expected.
        assertTrue(apk.getParentFile().mkdirs() | apk.createNewFile());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, pkg.downloadId));
        // Runs the receiver that the broadcast queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertInstall("game-1.6.apk");
    }

    @Test
    public void onlyTheFinishedPackageAskedForInstallsInstead() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "Download/game-1.5.apk");
        assertTrue(old.getParentFile().mkdirs() | old.createNewFile());
        // Records game-1.5.apk as the finished package. The URL names 1.6, so that record does not
        // match and a download starts.
        activity.getSharedPreferences("downloadcomplete", 0).edit().putString("apkname", "game-1.5.apk").commit();
        MLUpdatePackage pkg = new MLUpdatePackage(activity, new Handler(Looper.getMainLooper()));
        pkg.GoUpdatePackage(URL); // an older package: the new one is downloaded
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The 1.6 file exists, but its request has not succeeded. The second call therefore queues
        // another request, giving a count of 2, and installs nothing.
        assertTrue(new File(old.getParentFile(), "game-1.6.apk").createNewFile()); // not finished yet
        pkg.GoUpdatePackage(URL);
        assertEquals(2, shadowOf(manager).getRequestCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With the latest request marked successful, the third call installs the 1.6 file and
        // queues no new request.
        shadowOf(shadowOf(manager).getRequest(pkg.downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        pkg.GoUpdatePackage(URL);
        assertEquals(2, shadowOf(manager).getRequestCount());
        assertInstall("game-1.6.apk");
    }

    private void downloadChanged() {
        // Stands in for the progress notice DownloadManager sends on its content URI; idling then
        // runs the observer.
        activity.getContentResolver().notifyChange(MLUpdatePackage.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertInstall(String apkName) {
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI is the FileProvider authority, then the download root name, then only the
        // file name.
        assertEquals("content://com.game.syzntf.hegs.fileProvider/download/" + apkName, install.getData().toString());
    }
}
