package com.lanlalix.jzxx.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.Setting;
import com.lanlalix.jzxx.entity.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 检查更新：向服务器报告当前版本号，有新版本时提示，下载安装包并打开安装界面
 */
public class UpdateManager {

	private static final int NEW_VERSION = 1;
	private static final int NO_NEW_VERSION = 2;
	private static final int CHECK_ERROR = 3;
	private static final int DOWNLOAD = 4;
	private static final int DOWNLOAD_FINISH = 5;
	private static final int DOWNLOAD_ERROR = 6;

	private Context mContext;
	/** 用户点了“检查更新”：没有新版本或出错时也提示 */
	private boolean setClick = false;
	private VersionInfo versionInfo;
	private Dialog mDownloadDialog;
	private ProgressBar mProgress;
	private int progress;
	private boolean cancelUpdate = false;
	private File apkFile;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void setSetClick(boolean setClick) {
		this.setClick = setClick;
	}

	public void checkUpdate() {
		new Thread(checkVersionRunnable).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEW_VERSION:
				showNoticeDialog();
				break;
			case NO_NEW_VERSION:
				if (setClick) {
					Toast.makeText(mContext, "当前已经是最新版本了", Toast.LENGTH_SHORT).show();
				}
				break;
			case CHECK_ERROR:
				if (setClick) {
					Toast.makeText(mContext, mContext.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_ERROR:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private Runnable checkVersionRunnable = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("versioncode", getVersionCode() + ""));
			try {
				String json = HttpRequest.sendPostRequest(Setting.CHECK_VERSION, params);
				versionInfo = JsonUtil.versionInfoFromJson(json);
				handler.sendEmptyMessage(versionInfo != null ? NEW_VERSION : NO_NEW_VERSION);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(CHECK_ERROR);
			}
		}
	};

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新");
		builder.setMessage("版本名称：" + versionInfo.getVersionName() + "\n"
				+ versionInfo.getDescription().replace("\t", ""));
		builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new Thread(downloadRunnable).start();
	}

	/** 下载安装包到 存储卡/ROOT_PATH/ 下 */
	private Runnable downloadRunnable = new Runnable() {
		public void run() {
			try {
				HttpURLConnection conn = HttpRequest.openOk(Setting.APP_DOWNLOAD_URL);
				if (conn == null) {
					handler.sendEmptyMessage(DOWNLOAD_ERROR);
					return;
				}
				int length = conn.getContentLength();
				File dir = new File(Environment.getExternalStorageDirectory() + "/" + Setting.ROOT_PATH);
				dir.mkdirs();
				apkFile = new File(dir, "jzxx_" + versionInfo.getVersionName() + ".apk");
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[4096];
				int n;
				while (!cancelUpdate && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					count += n;
					if (length > 0) {
						progress = (int) (count * 100L / length);
						handler.sendEmptyMessage(DOWNLOAD);
					}
				}
				out.close();
				in.close();
				conn.disconnect();
				if (!cancelUpdate) {
					handler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}
	};

	/** 打开系统安装界面 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
