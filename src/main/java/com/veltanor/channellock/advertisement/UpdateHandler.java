/*
 * Delivers ApkUpdater results on the handler's thread and keeps the updating flag in step. Code 5
 * copies the new version's details and checks for a local file, code 6 ends the flow, and code 7
 * shows the install prompt. Unlike the about-screen handler, it changes no widgets.
 */
package com.veltanor.channellock.advertisement;

import android.os.Handler;
import android.os.Message;

import com.veltanor.utils.Logger;

class UpdateHandler extends Handler {
	

	final ApkUpdater updater;

	UpdateHandler(ApkUpdater updater) {
		this.updater = updater;
	}

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger.log("msg.what",""+msg.what);
        if (updater.progressDialog != null) {
            updater.progressDialog.dismiss();
        }
        
        switch (msg.what) {
            // 得到新版本信息
            case 5:
            	if (updater.apkInfo != null) 
            	 {
	                 updater.apkUrl = updater.apkInfo.apkUrl;
	                 updater.downloadUrl = updater.apkInfo.downloadUrl;
	                 updater.apkFileName = updater.apkInfo.apkFileName;
	                 updater.remoteMd5 = updater.apkInfo.md5;
	                 // Set again here so the flag stays true through the download that
	                 // checkLocalApk may start.
	                 updater.updating = true;
	                 
	                 updater.checkLocalApk(updater.apkUrl, updater.downloadUrl, updater.apkFileName, updater.remoteMd5);
	                 
	            }
	            break;
            // 已是最新版本或检查失败
            case 6:
            	// Every code 6 ends the flow, whether it means up to date, a failed check, a
            	// download error or a bad MD5; obj only affects the log.
            	updater.updating = false;
            	if (msg.obj==null)
            	{
            		Logger.log("updatefail", "\ufffd\ufffd\u02a7\ufffd\ufffd");
            	}
            	else if (!(Boolean)msg.obj)
            	{
            		Logger.log("updatefail", "\ufffd\ufffd\u02a7\ufffd\ufffd");
            	}
                break;
            // 下载结束
            case 7:
            	updater.showDialogNow();
            	break;
            default:
                break;
        }
    }
}
