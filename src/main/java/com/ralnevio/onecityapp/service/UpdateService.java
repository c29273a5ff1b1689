/*
 * A started service with three kinds of start that follow one another. A plain start downloads on
 * a new thread and then calls install(). A tap on the finished notification comes back as
 * ACTION_INSTALL and runs install() again. From Android 7, the install session reports back as
 * ACTION_INSTALL_STATUS, whose pending-user-action status opens the confirmation screen. Progress,
 * success and failure all share one notification id, so each replaces the last;
 * mNotificationManager is set in onCreate and also used from the download thread.
 */
package com.ralnevio.onecityapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.ralnevio.wanbotongcheng.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：下载新版安装包并提示安装。
 * Downloads the file at "Key_Down_Url" into the app's download folder as "<Key_App_Name>.apk",
 * showing the progress in a notification, then offers to install it (the system's install
 * prompt). The finished notification offers the install again when tapped; a failed download
 * says so in the notification.
 */
public class UpdateService extends Service {

	/**
	 * Read only on a plain start; the app name is both the file name and the notification title.
	 */
	public static final String KEY_APP_NAME = "Key_App_Name";
	public static final String KEY_DOWN_URL = "Key_Down_Url";

	/**
	 * Actions the service sends to itself: the first from the finished notification, the second
	 * from the install session's result.
	 */
	private static final String ACTION_INSTALL = "com.ralnevio.onecityapp.service.UpdateService.INSTALL";
	private static final String ACTION_INSTALL_STATUS = "com.ralnevio.onecityapp.service.UpdateService.INSTALL_STATUS";
	private static final String EXTRA_FILE = "file";
	private static final String CHANNEL_ID = "update";
	/**
	 * One id for every notification here, so the finished notice replaces the progress bar.
	 */
	private static final int NOTIFY_ID = 0x5550;

	private NotificationManager mNotificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			// From API 26 a notification is dropped without a channel; creating an existing
			// channel again does nothing, so each onCreate may do it.
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.shopcls_update_channel), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		if (ACTION_INSTALL.equals(intent.getAction())) {
			// stopSelf(startId) stops the service only if no later start has arrived since this
			// one.
			install(new File(intent.getStringExtra(EXTRA_FILE)));
			stopSelf(startId);
		} else if (ACTION_INSTALL_STATUS.equals(intent.getAction())) {
			// The installer asks the user to confirm: show its prompt.
			if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
				// The installer's own confirmation intent; a service has no task to start an
				// activity in, hence NEW_TASK.
				Intent confirm = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
				confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(confirm);
			}
			stopSelf(startId);
		} else {
			final String appName = intent.getStringExtra(KEY_APP_NAME);
			final String downUrl = intent.getStringExtra(KEY_DOWN_URL);
			// Network and file work stay off the main thread; download() calls stopSelf itself
			// when it ends.
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(appName, downUrl);
				}
			}).start();
		}
		// Not restarted after being killed, so an interrupted download is not resumed.
		return START_NOT_STICKY;
	}

	private void download(String appName, String downUrl) {
		// The app-specific downloads folder on external storage, or internal storage when that is
		// unavailable (null).
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		// FileOutputStream overwrites any earlier file of the same name.
		File apk = new File(dir, appName + ".apk");
		notifyProgress(appName, 0);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// -1 when the server sends no length; the percentage then stays 0 throughout.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				int len, read = 0, shown = 0;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					read += len;
					// The notification is updated only when the percentage changes.
					int percent = total > 0 ? (int) (read * 100L / total) : 0;
					// The percentage uses long math: 31457280 of 62914560 bytes gives 3145728000 /
					// 62914560 = 50, where the product would overflow an int.
					if (percent != shown) {
						shown = percent;
						notifyProgress(appName, percent);
					}
				}
			} finally {
				// Closed in finally so a failed read still frees the file and connection; any
				// exception then reaches the catch below.
				out.close();
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any exception, including getInputStream's IOException on an HTTP error status, ends
			// with a failure notice that has no install action; the partial file stays on disk.
			e.printStackTrace();
			notifyFinished(appName, getString(R.string.shopcls_update_failed), null);
			stopSelf();
			return;
		}
		// A later tap comes back through onStartCommand with the file path, so the install can be
		// offered again after the first prompt is dismissed.
		Intent installIntent = new Intent(this, UpdateService.class);
		installIntent.setAction(ACTION_INSTALL);
		installIntent.putExtra(EXTRA_FILE, apk.getAbsolutePath());
		// FLAG_UPDATE_CURRENT refreshes the path extra when request code 0 is reused; nothing
		// fills in this intent, so it can be immutable.
		notifyFinished(appName, getString(R.string.shopcls_update_done),
				PendingIntent.getService(this, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		install(apk);
		stopSelf();
	}

	/**
	 * Before Android 7 the package file is handed to the installer screen; from Android 7 on a
	 * file address may not leave the app, so the file goes through an install session, whose
	 * confirmation prompt comes back to this service.
	 */
	private void install(File apk) {
		if (Build.VERSION.SDK_INT < 24) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return;
		}
		PackageInstaller.Session session = null;
		try {
			PackageInstaller installer = getPackageManager().getPackageInstaller();
			// The whole package is written into one full-install session under the file's name.
			int sessionId = installer.createSession(new PackageInstaller.SessionParams(
					PackageInstaller.SessionParams.MODE_FULL_INSTALL));
			session = installer.openSession(sessionId);
			InputStream in = new FileInputStream(apk);
			// apk.length() tells the session the exact size to expect; fsync below forces the
			// bytes to storage before commit.
			OutputStream out = session.openWrite(apk.getName(), 0, apk.length());
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				session.fsync(out);
			} finally {
				out.close();
				in.close();
			}
			Intent status = new Intent(this, UpdateService.class);
			status.setAction(ACTION_INSTALL_STATUS);
			// From API 31 the result intent must be mutable so the installer can add EXTRA_STATUS
			// and EXTRA_INTENT; sessionId as request code keeps each session's PendingIntent
			// separate.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= 31) {
				flags |= PendingIntent.FLAG_MUTABLE;
			}
			session.commit(PendingIntent.getService(this, sessionId, status, flags).getIntentSender());
			// Closing after commit only releases this handle; the install goes on and reports
			// through the status intent.
			session.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (session != null) {
				// A session that failed while being written is discarded rather than left open.
				session.abandon();
			}
		}
	}

	/**
	 * API 26 and later need the channel-aware constructor; the older one serves below that.
	 */
	private Notification.Builder newBuilder() {
		if (Build.VERSION.SDK_INT >= 26) {
			return new Notification.Builder(this, CHANNEL_ID);
		}
		return new Notification.Builder(this);
	}

	/**
	 * Ongoing keeps the user from swiping it away, and alert-once keeps each percentage update
	 * silent.
	 */
	private void notifyProgress(String appName, int percent) {
		Notification.Builder builder = newBuilder()
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(appName)
				.setContentText(getString(R.string.shopcls_update_downloading) + percent + "%")
				.setProgress(100, percent, false)
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		mNotificationManager.notify(NOTIFY_ID, builder.getNotification());
	}

	private void notifyFinished(String appName, String text, PendingIntent contentIntent) {
		Notification.Builder builder = newBuilder()
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(appName)
				.setContentText(text)
				.setAutoCancel(true);
		// Only a successful download has a content intent; the failure notice is just dismissed on
		// tap.
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		mNotificationManager.notify(NOTIFY_ID, builder.getNotification());
	}
}
