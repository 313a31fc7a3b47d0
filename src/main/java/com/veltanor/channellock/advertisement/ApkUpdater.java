/*
 * Runs the background update check that needs no user action, and prompts only once a verified APK
 * is on disk. ConfigLoader calls UpdateChecker on a thread, and UpdateHandler feeds the result
 * back. The download then follows the same resume, free-space and MD5 checks as the about-screen
 * path. The updating flag marks a check or download in progress; UpdateManager reads it to avoid
 * starting a second updater and to decide whether cancelling is allowed.
 */
package com.veltanor.channellock.advertisement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.veltanor.channellock.R;
import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.channellock.common.UpdateChecker;
import com.veltanor.utils.Logger;
import com.veltanor.utils.Md5Util;
import com.veltanor.utils.NetworkUtil;
import com.veltanor.utils.PrefsHelper;
import com.veltanor.utils.SystemHelper;
import com.veltanor.utils.TaskExecutor;
import com.veltanor.utils.download.Downloader;
import com.veltanor.utils.download.event.DownloadListener;
import com.veltanor.utils.task.CallbackTask;
import com.veltanor.utils.task.TaskCallback;

import java.io.File;

/**
 * 本地文件更新的时候需要下载
 */
public class ApkUpdater implements DownloadListener, TaskCallback {
    private static final String TAG = ApkUpdater.class.getSimpleName();
    
    public static final int UPDATE_MODE = 2;
    
    private PrefsHelper prefs = null;
    private CallbackTask downloadTask;
    private Downloader.Task job;
    private long httpLength;

    Context context;
    String apkUrl;
    String apkFileName;
    String remoteMd5;
    String downloadUrl;
    Dialog updateDialog;
    /**
     * True from startCheck until the install prompt is shown or a code 6 message is handled; while
     * true, UpdateManager keeps this instance and cancelIfNotUpdating does nothing.
     */
    boolean updating = false;
    Dialog progressDialog;
    Handler handler = new UpdateHandler(this);
    UpdateChecker apkInfo = null;
    private String savedMd5;

    public ApkUpdater(Context context) {
        this.context = context;
        loadPrefs();
        startIfAllowed(context);
    }

    private void loadPrefs() {
        prefs = PrefsHelper.getInstance(context);
        savedMd5 = prefs.getString(UpdateManager.PREF_KEY_APK_MD5, "");
        updating = false;
    }



    private void startIfAllowed(Context context) {
        // Both the network and the auto-update setting must allow the check; otherwise nothing is
        // shown and updating stays false.
        if (NetworkUtil.isNetworkAvailable(this.context)
                && NetworkUtil.isAutoUpdateAllowed(context)) {
            startCheck();
        }
    }




    public void startCheck() {
    	// Set before the thread starts, so a startUpdate call that arrives meanwhile does not
    	// create another updater.
    	updating = true;
        Thread thread = new Thread(new ConfigLoader(this));
        thread.start();
    }

    public void showUpdateDialog(String url,String downloadUrl,String fileName,String md5) {
        Activity activity = (Activity) this.context;
        if (activity==null|| activity.isFinishing())
        {
        	return;
        }
        updateDialog = DialogHelper.createDialog(context, R.layout.dialog_update);
    	//测试用
        if (!Logger.isDebug())
        {
        	updateDialog.setCancelable(false);
        	updateDialog.setCanceledOnTouchOutside(false);
        }
        Button updatebtn = (Button) updateDialog.findViewById(R.id.updatebtn);
        updatebtn.setOnClickListener(new UpdateButtonListener(this));
       
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }


    public void showDialogNow()
    {
    	// Clearing the flag here ends the update flow, so a later startUpdate may build a fresh
    	// updater even while the prompt is showing.
    	updating = false;
    	showUpdateDialog(this.apkUrl,this.downloadUrl,this.apkFileName,this.remoteMd5);
    }
    
    public void checkLocalApk(String url,String downloadUrl,String fileName,String md5)

    {
        String filePath = DialogHelper.getDownloadDir(context)+fileName;
        File file = new File(filePath);
        Logger.log("FlieExists",file.exists()+"");
        // A file that already matches the expected MD5, compared without regard to case, skips the
        // download and prompts at once.
        if (file.exists() && Md5Util.getFileMd5(filePath).toLowerCase().equals(md5.toLowerCase())) 
        {
        	showDialogNow();
        }
        else
        {
        	startDownload();
        }
    }
    


    private void startDownload() {
        Message inner = Message.obtain();
        inner.what = 1;
        this.downloadTask = new CallbackTask(this, inner);
        TaskExecutor.execute(this.downloadTask, downloadUrl);
    }

    @Override
    public void onPreExecute(Message message)
    {
    	
    }

    @Override
    public Object doInBackground(CallbackTask task, Message message, Object[] params)
    {
        switch (message.what)
        {
	        case 1:
	        	//1.apk下载地址
	            this.downloadUrl= (String)params[0];
	            
	            //得到apk文件的大小
	            long contentLength = Downloader.getContentLength(this.context,downloadUrl, null);
	            long startPosition=0;
	            //2.文件存在、未下完且MD5未变时继续下载，否则删除文件重新下载
				String filePath = DialogHelper.getDownloadDir(context)+apkFileName;
	            Logger.log("filePath",filePath);
	            File file = new File(filePath);
	            // Resuming needs an existing file shorter than the server length and a saved MD5
	            // equal to the remote one. Example: 4 MB on disk, 12 MB in total and the same MD5
	            // give startPosition 4 MB; any other case deletes the file and stores the new MD5
	            // before starting from 0.
	            if (file.exists() && file.length() < contentLength && savedMd5.toLowerCase().equals(this.remoteMd5.toLowerCase()))
	            {
	            	startPosition= file.length();
	            }
	            else
	            {
	            	if (file.exists()) { file.delete(); }
	            	savedMd5 = this.remoteMd5;
	            	Logger.log("downApkMd5",savedMd5+"");
	            	Logger.log("BOOLEAN",file.exists()+"");
	            	prefs.putString(UpdateManager.PREF_KEY_APK_MD5,savedMd5);
	            }
	            Logger.log("START",startPosition+"");
	            Logger.log("END",contentLength+"");
	            job = new Downloader.Task();
	            job.context = this.context;
	            job.url = this.downloadUrl;
	            job.listener = this;
	            job.startPosition = startPosition;
	            job.endPosition = contentLength;
	            job.filePath =filePath;
	            
	            Downloader.start(job);
	            break;
        }
        
        return null;
    }

    @Override
    public void onProgressUpdate(Message message, Object[] params)
    {
    	
    }

    @Override
    public void onPostExecute(Message message, Object result)
    {
    	
    }

    @Override
    public void onDownloadEvent(Downloader.Worker worker, int result, Object obj)
    {
    	// 得到文件长度，空间不足时停止下载
    	if (result == Downloader.EVENT_LENGTH) 
    	{ 
    		Logger.debug(TAG, "HTTP_LENGTH =" + obj);
			httpLength = (Long) obj;

			SystemHelper systemHelper = SystemHelper.getInstance();
			if (systemHelper.isExternalStorage()) 
			{ 
				// Example: a 30 MB length with 25 MB free stops the download here, and so does a
				// reported free space of -1.
				if (systemHelper.getExternalFreeSpace() == -1 || httpLength >= systemHelper.getExternalFreeSpace())
					stopDownload();
			} 
			else 
			{ 
				if (httpLength >= systemHelper.getFreeSpace(systemHelper.getStoragePath(context)))
					stopDownload();
			}
    	}
    	
    	// 下载出错，结束更新流程
    	if (result == Downloader.EVENT_ERROR) {
    		// stopDownload also posts code 6, so an error clears updating and a later startUpdate
    		// can begin again.
    		stopDownload();
    	}
    	// 下载结束，MD5相符时修改文件权限后提示安装，否则删除文件并结束更新流程
    	if (result == Downloader.EVENT_DONE) {
            Logger.log(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            
				String filePath = DialogHelper.getDownloadDir(context)+apkFileName;
				// The digest must match remoteMd5 without regard to case; the verified file is
				// made world-readable before code 7 brings up the install prompt.
				if (Md5Util.getFileMd5(filePath).toLowerCase().equals(remoteMd5.toLowerCase())) {
			     new File(filePath).setReadable(true, false);
			     handler.sendEmptyMessage(7);
				} else {
					new File(filePath).delete();
					handler.sendEmptyMessage(6);
				}
			}
    }
    
    /**
     * Posting code 6 after cancelling is what resets updating, after a space shortage as well as
     * after an error.
     */
    private void stopDownload() {
		cancelDownload();
		// 结束更新流程，之后的更新请求可重新开始
		handler.sendEmptyMessage(6);
	}
    
    public boolean isUpdating()
    {
    	return updating;
    }
    /**
     * Stops the task that prepares the job if it is running, and clears the running flag of the
     * job passed to Downloader.
     */
    private void cancelDownload() {
		// 中止已有的下载任务
		if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(true);
		}
		// 停止下载线程
		if (job != null) { job.running = false; }
	}
    
    /**
     * Called by UpdateManager; a check or download that is in progress is left running.
     */
    public void cancelIfNotUpdating()
    {
    	if (!updating)
    	{
    		cancelDownload();
    	}
    }
}
