/*
 * Compares a version given by the server with APPConfig.VERSION and, when the server's is higher,
 * asks the user whether to update. If the user agrees, a background task downloads the package
 * while a progress dialog fills, then hands the file to the system package installer.
 * checkUpdateInfo decides, isNewer compares, and download runs the fetch off the main thread and
 * reports progress and the result back on it. The Context given to the constructor is used for the
 * dialogs, the toasts and starting the installer.
 */
package com.nordelix.soyaosong.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ProgressBar;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.view.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

/**
 * 版本更新：与当前版本比较，有新版本时询问用户，下载安装包并交给系统安装
 */
public class DownloadManager {
	private Context mContext;

	public DownloadManager(Context context) {
		mContext = context;
	}

	/**
	 * @param version 服务器上的版本号，如1.3.6
	 * @param url 安装包下载地址
	 * @param showLatest 没有新版本时是否提示"已是最新版本"
	 */
	public void checkUpdateInfo(String version, final String url, boolean showLatest) {
		// An equal or lower server version falls to the else branch, so showLatest only decides
		// whether the user is told.
		if (isNewer(version)) {
			new AlertDialog.Builder(mContext).setTitle("发现新版本" + version).setMessage("是否下载并安装新版本？")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							download(url);
						}
					}).setNegativeButton("以后再说", null).show();
		} else if (showLatest) {
			SDK.getInstance().showToast(mContext, "已是最新版本");
		}
	}

	/**
	 * 逐段比较版本号的数字，缺少的段按0算
	 */
	private boolean isNewer(String version) {
		String[] server = version.split("\\.");
		String[] local = APPConfig.VERSION.split("\\.");
		// Segments are compared as numbers. Example: server 1.3.10 against local 1.3.9 matches on
		// 1 and 3, then 10 > 9 returns true, a case a string comparison gets wrong. Server 1.3.6
		// against local 1.3 pads the missing local segment with 0 and returns true. Equal versions
		// run off the end and return false. A segment that is not a number makes parseInt throw,
		// and this method does not catch it.
		for (int i = 0; i < Math.max(server.length, local.length); i++) {
			int s = i < server.length ? Integer.parseInt(server[i]) : 0;
			int l = i < local.length ? Integer.parseInt(local[i]) : 0;
			if (s != l) {
				return s > l;
			}
		}
		return false;
	}

	private void download(final String url) {
		final MyDialog dialog = new MyDialog(mContext, 0);
		dialog.setContentView(R.layout.download_progress);
		// Because it cannot be cancelled, the dialog stays up until onPostExecute dismisses it, on
		// success and on failure alike.
		dialog.setCancelable(false);
		final ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
		dialog.show();
		new AsyncTask<Void, Integer, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// The package is saved in a folder on external storage under the last path segment
				// of the URL. mkdirs does nothing when the folder already exists.
				File dir = new File(Environment.getExternalStorageDirectory(), APPConfig.UPDATE_APK_TEMP_DIR);
				dir.mkdirs();
				File apk = new File(dir, url.substring(url.lastIndexOf('/') + 1));
				final Map<String, String> headers = new HashMap<String, String>();
				try {
					// Overriding write lets each chunk that Connectivity writes add to a running
					// byte count and publish a percentage.
					FileOutputStream out = new FileOutputStream(apk) {
						private long done;

						@Override
						public void write(byte[] b, int off, int len) throws IOException {
							super.write(b, off, len);
							done += len;
							// 响应头在写入数据之前已经取得
							String length = headers.get("content-length");
							if (length != null) {
								// Example: 512000 bytes written of a content-length of 2048000
								// gives 512000 * 100 / 2048000 = 25. Multiplying in long before
								// dividing keeps the integer percentage from truncating to 0 and
								// avoids int overflow on large files. With no length header, no
								// progress is published.
								publishProgress((int) (done * 100 / Long.parseLong(length)));
							}
						}
					};
					int status = Connectivity.httpGet(url, null, out, headers);
					out.close();
					// Any status other than 200 counts as failure.
					return status == HttpStatus.SC_OK ? apk : null;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progress.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File apk) {
				// This runs on the main thread, and it closes the dialog first on both outcomes.
				dialog.dismiss();
				if (apk == null) {
					SDK.getInstance().showToast(mContext, "下载失败，请稍后再试");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				// NEW_TASK lets the installer start even when mContext is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		}.execute();
	}
}
