/*
 * Handles the update dialog's button: it builds the APK path from the download directory and file
 * name, logs whether the file exists, asks AppUtil to install it, then dismisses the dialog.
 */
package com.veltanor.channellock.advertisement;

import android.view.View;

import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.utils.AppUtil;
import com.veltanor.utils.Logger;

import java.io.File;

class UpdateButtonListener implements View.OnClickListener {
	

	final ApkUpdater updater;

	UpdateButtonListener(ApkUpdater updater) {
		this.updater = updater;
		
	}

	@Override
	public void onClick(View v) {
		String filePath = DialogHelper.getDownloadDir(updater.context)+updater.apkFileName;
		File file = new File(filePath);
		if (file.exists())
		{
			Logger.log("ApkPath",filePath);
		}
		else
		{
			Logger.log("ApkPath","NotFound");
		}
		
		// Installation is requested whether or not the file exists; the check above only chooses
		// the log text.
		AppUtil.installApk(updater.context, filePath);
		
		if (updater.updateDialog != null) 
		{
			updater.updateDialog.dismiss();
			updater.updateDialog = null;
		}
		
	}
}
