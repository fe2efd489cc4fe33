/*
 * Checks a server config list for a client update, offers it to the user, downloads the APK and
 * starts its installer. checkUpdate sends the request through ConfigCheckController, and
 * ViewCallback looks for the entry with config id 1, stores its URL in SP_AppStatus and, on a
 * manual check, shows a dialog whose confirm button runs downloadApk. On API 9 and up the download
 * goes through DownloadManager, and DownloadReceiver calls installAPK when the matching download
 * succeeds. Below API 9 the URL is opened in a viewing activity instead. Call init before
 * checkUpdate, and recycle when the activity is finished with it.
 */
package com.dt.ecnup.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.dt.ecnup.controllers.ConfigCheckController;
import com.dt.ecnup.models.ConfigInfoEntity;
import com.dt.ecnup.request.ConfigCheckRequest;

import java.io.File;
import java.util.ArrayList;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.util.BaseApplication;
import net.pridera.framework.util.Loger;
import net.pridera.framework.util.PhoneStateUtil;
import net.pridera.framework.util.Version;

/**
 * 更新检查辅助类
 */
public class UpgradeHandler {
	private Activity activity;
	/**
	 * When true, the check shows progress, no-update and error toasts and the update dialog; when
	 * false it only records the result.
	 */
	private boolean manualCheck;//是否手动检查
	/**
	 * Gates every DownloadManager use, since that API needs level 9, and also tells recycle
	 * whether init registered the receiver.
	 */
	private boolean hasGingerBread;//高于gingerBread
	private ConfigCheckController controller;
	
	private DownloadReceiver receiver;
	/**
	 * Static so the static DownloadReceiver can compare completion broadcasts against it; -1 means
	 * no download is tracked, and it goes back to -1 once its completion arrives.
	 */
	private static long downloadId = -1;//当前下载任务id
	
	public UpgradeHandler(Activity activity ,boolean manulCheck) {
		this.activity = activity;
		this.manualCheck = manulCheck;
		this.hasGingerBread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;//是否大于Gingerbread
		controller = new ConfigCheckController();
	}
	
	/**
	 * Registers for completion and notification-click broadcasts, though the receiver acts only on
	 * completion.
	 */
	public void init() {
		//检查更新高于9时
		if(hasGingerBread) {
			receiver =  new DownloadReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE); //下载完成
			filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED); //点击
			activity.registerReceiver(receiver, filter);
		}
	}
	/**
	 * Undoes init and cancels pending controller tasks; on API 9+ it expects init to have
	 * registered the receiver first.
	 */
	public void recycle() {
		if (hasGingerBread) {
			activity.unregisterReceiver(receiver);
		}
		controller.cancelAllTasks();
	}
	
	//检查版本更新
	public void checkUpdate(){
		if(manualCheck) {
			Toast.makeText(activity, "检测新版本, 请稍候", Toast.LENGTH_SHORT).show();
		}
		// The result comes back in ViewCallback.onPostExecute or onException.
		controller.sendUpdateInfo(new ViewCallback());
	}
	//显示版本更新提示Dialog
	private void showUpdateDialog(String version, String prompt) {
		// ViewCallback passes "" as version, so the title shows only the fixed text and the prompt
		// carries the server's version name.
		new AlertDialog.Builder(activity)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle("检测到新版本" + version)
			.setMessage(prompt)
			.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadApk();//执行下载任务
				}
			})
			.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
	}

	//下载apk
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void downloadApk() {
		// Application context for toasts and for the viewer fallback, which needs
		// FLAG_ACTIVITY_NEW_TASK because it is started from a non-activity context.
		Context mContext = BaseApplication.getAppContext();
		
		// Stops before either download path when external storage is not ready, leaving the
		// refresh flag untouched.
		if(!PhoneStateUtil.extStorageReady()) {
			Toast.makeText(activity,"SD卡不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		if (hasGingerBread) {//大于9，调用下载
			// The flag is set before enqueueing and cleared only by DownloadReceiver, so a second
			// tap while a download runs enqueues nothing.
			if (!SP_AppStatus.isDownloading()) {//没有下载任务才创建下载
				SP_AppStatus.setDownloading(true);
				DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(SP_AppStatus.getDownloadPath());
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI //允许wifi和移动网络
						| DownloadManager.Request.NETWORK_MOBILE);
				String subpath = getSubpath();
				request.setTitle("华师微视");
				// Saved as ecnup/<subpath> in public external storage; installAPK builds the same
				// path, so the two must stay in step.
				request.setDestinationInExternalPublicDir("ecnup", subpath);
				File destFile = new File(Environment.getExternalStoragePublicDirectory("ecnup"), subpath);
				Loger.i(destFile.toString());
				// Removes an earlier file of the same name so the file installAPK opens is the new
				// download.
				if(destFile.exists()) destFile.delete();//本地文件存在则删除
				// The returned id goes into the static downloadId so DownloadReceiver can match
				// the completion broadcast.
				downloadId = downloadManager.enqueue(request);//提交下载任务
				Toast.makeText(mContext, "正在下载,请稍候...", Toast.LENGTH_SHORT).show();
			}
		} else {//调用浏览器下载
			// Below API 9 the URL is handed to whatever activity views it; completion is not
			// tracked, so installAPK is never called on this path.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SP_AppStatus.getDownloadPath())); //这是地址
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent); //启动
			Toast.makeText(mContext, "正在下载,请稍候...", Toast.LENGTH_SHORT).show();
		}
		// Reached on both branches, including when a download was already running, but not when
		// storage was unavailable.
		SP_AppStatus.setNeedRefresh(false);
	}
	
	//获取apk的文件名
	public String getSubpath(){
		// Worked: installed version code 12 gives "ecnup12.apk"; the name uses the running app's
		// version code, not the new one's.
		return "ecnup"+Version.getVersionCode(BaseApplication.getAppContext())+ ".apk";
	}
	//安装apk
	public void installAPK() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStoragePublicDirectory("ecnup"), getSubpath());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Points at the same file downloadApk wrote, and the package-archive MIME type makes the
		// system installer handle it.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
		//退出程序
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/* download receiver *************************************************************** */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static class DownloadReceiver extends BroadcastReceiver {
		private UpgradeHandler handler;
		public DownloadReceiver(UpgradeHandler handler) {
			this.handler = handler;
		}
		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            	long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            	// Ignores completion broadcasts carrying no id or any id other than the tracked
            	// one.
            	if (id == -1 || id != downloadId) {
            		return;
            	}
            	// Reset before the status check, so a failed or cancelled download also clears the
            	// downloading flag and allows a retry.
            	downloadId = -1;
            	SP_AppStatus.setDownloading(false);
            	//下载失败或取消时也会收到完成广播, 只有成功才安装
            	Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(id));
            	// moveToFirst is false when the id is no longer in the download table, which
            	// counts as not successful.
            	boolean successful = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            	cursor.close();
            	if (successful) {
            		handler.installAPK();
            	}
            }
        }
    }
	
	/* 版本检查控制视图回调类 */
	private class ViewCallback extends BaseController.CommonUpdateViewAsyncCallback<ConfigCheckRequest> {
		//正常响应函数
		@Override
		public void onPostExecute(ConfigCheckRequest request){
			boolean isNeedRefresh = false;
			ConfigInfoEntity updateInfo = null;
			ArrayList<ConfigInfoEntity> configinfolist = request.getConfigInfoEntityArray();
			
			// If several entries have config id 1, the last one wins.
			for(int i=0; i<configinfolist.size(); i++) {
				ConfigInfoEntity infoitem = configinfolist.get(i);
			    //这里只判断客户端是否有更新，更新id号为1
				if(infoitem.getConfigId() == 1) {//客户端是更新id号为1
					isNeedRefresh = true;
					updateInfo = infoitem;
				}
			}
			
			if(isNeedRefresh) {
				// Have new version
				SP_AppStatus.setNeedRefresh(true);
				// This stored URL is what downloadApk reads later.
				SP_AppStatus.setDownloadPath(updateInfo.getExtUrl());
				if(manualCheck) {
					// Automatic checks only record the update; the dialog appears only on manual
					// checks.
					showUpdateDialog("", updateInfo.getConfigVerName());
				}
				return;
			}
			SP_AppStatus.setNeedRefresh(false);
			if(manualCheck) {//弹出没有更新提示
				Toast.makeText(activity, "没有检测到新版本", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onException(IException ie) {
			ie.printStackTrace();
			if(manualCheck) {
				// On automatic checks the error is only printed.
				new ViewHelper(BaseApplication.getAppContext()).showErrorToast(ie);
			}
		}
	}//ViewCallback

}
