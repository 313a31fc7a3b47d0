package com.veltanor.channellock.advertisement;

import android.view.View;

import com.veltanor.channellock.core.DialogHelper;
import com.veltanor.utils.AppUtil;
import com.veltanor.utils.Logger;

import java.io.File;

class ApkOpenClickListener implements android.view.View.OnClickListener {
    final AboutUpdater owner;

    @Override
    public void onClick(View view) {
        // The directory is joined directly with apkFileName, so getDownloadDir must return a path
        // ending in a separator. The existence check only logs; installation and dialog closing
        // happen either way.
        String apkPath = (new StringBuilder(String.valueOf(DialogHelper.getDownloadDir(owner.context)))).append(owner.apkFileName).toString();
        if((new File(apkPath)).exists())
            Logger.info("ApkPath", apkPath);
        else
            Logger.info("ApkPath", "NotFound");
        AppUtil.installApk(owner.context, apkPath);
        owner.dismissDialog(owner.updateDialog);
    }

    ApkOpenClickListener(AboutUpdater aboutupdater) {
        owner = aboutupdater;
    }
}
