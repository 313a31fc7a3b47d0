/*
 * Installs the downloaded update APK on click and dismisses the update dialog. The path joins the
 * download directory and apkFileName with no separator, so the directory value must end with one.
 */
package com.veltanor.channellock.advertisement;

import android.view.View;

import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.utils.AppUtil;
import com.veltanor.utils.Logger;

import java.io.File;

class ApkOpenClickListener implements View.OnClickListener {
    final AboutUpdater owner;

    @Override
    public void onClick(View view) {
        String apkPath = DialogHelper.getDownloadDir(owner.context) + owner.apkFileName;
        // The existence check only decides what gets logged; installApk is called either way.
        if(new File(apkPath).exists())
            Logger.info("ApkPath", apkPath);
        else
            Logger.info("ApkPath", "NotFound");
        AppUtil.installApk(owner.context, apkPath);
        owner.dismissDialog(owner.updateDialog);
    }

    ApkOpenClickListener(AboutUpdater owner) {
        this.owner = owner;
    }
}
