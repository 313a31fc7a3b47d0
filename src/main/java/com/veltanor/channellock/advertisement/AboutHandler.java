/*
 * Receives about-screen update results on the handler's thread and turns them into UI changes or
 * next steps on the shared AboutUpdater. Code 5 copies the new version's details from apkInfo and
 * checks the local file. Code 6 stops the spinner and shows either a fail text or an up-to-date
 * text. Code 7 swaps the about dialog for the install prompt. Once the updater is deactivated, a
 * message only dismisses the progress dialog.
 */
package com.veltanor.channellock.advertisement;

import android.os.Handler;
import android.os.Message;

import com.veltanor.channellock.R;
import com.veltanor.utils.Logger;

class AboutHandler extends Handler {
	

	final AboutUpdater updater;

	AboutHandler(AboutUpdater updater) {
		this.updater = updater;
	}

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger.log("msg.what",""+msg.what);
        // The progress dialog is dismissed before the active check, so it still closes after the
        // user has cancelled.
        if (updater.progressDialog != null) {
            updater.progressDialog.dismiss();
        }
        if (!updater.active) {
            return;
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
	                 
	                 updater.checkLocalApk(updater.apkUrl, updater.downloadUrl, updater.apkFileName, updater.remoteMd5);
	            }
	            break;
            // 已是最新版本或检查失败
            case 6:
            	// Messages sent with sendEmptyMessage(6) from the download listener carry a null
            	// obj, so a download error or an MD5 mismatch lands here and shows the fail text;
            	// only a Boolean true means up to date.
            	if (msg.obj==null)
            	{
            		Logger.log("updatefail", "\ufffd\ufffd\u02a7\ufffd\ufffd");
            		updater.rotateAnimation.cancel();
            		updater.updateIcon.setBackgroundDrawable(updater.resources.getDrawable(R.drawable.about_new));
                    updater.updateText.setText(R.string.about_ver_fail);
            	}
            	else if (!(Boolean)msg.obj)
            	{
            		Logger.log("updatefail", "\ufffd\ufffd\u02a7\ufffd\ufffd");
            		updater.rotateAnimation.cancel();
            		updater.updateIcon.setBackgroundDrawable(updater.resources.getDrawable(R.drawable.about_new));
                    updater.updateText.setText(R.string.about_ver_fail);
            	}
            	else
            	{
            		//已是最新版本，显示为最新的图标
            		updater.rotateAnimation.cancel();
            		updater.updateIcon.setBackgroundDrawable(updater.resources.getDrawable(R.drawable.about_new));
                    updater.updateText.setText(R.string.about_ver_is_new);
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
