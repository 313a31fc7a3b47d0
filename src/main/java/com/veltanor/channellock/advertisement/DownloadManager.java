/*
 * Lazily created singleton that owns one ResourceDownloader. init replaces the downloader only
 * when there is none or the current one is not running, so a download in progress keeps its
 * original context and handler. stop cancels whichever downloader is current.
 */
package com.veltanor.channellock.advertisement;

import android.content.Context;
import android.os.Handler;

public class DownloadManager {
    private static DownloadManager instance;
    public static final String DOWNLOAD_ZIP_MD5_KEY = "DOWNLOAD_ZIP_MD5";
    private ResourceDownloader downloader;
    private Context context;

    public static DownloadManager getInstance() {
        if(instance == null)
            instance = new DownloadManager();
        return instance;
    }

    private DownloadManager() {
    }

    public void init(Context context, Handler handler) {
        this.context = context;
        if(downloader != null) {
            if(!downloader.isRunning())
                downloader = new ResourceDownloader(context, handler);
        } else {
            downloader = new ResourceDownloader(context, handler);
        }
    }

    public void stop() {
        if(downloader != null) {
            downloader.cancel();
        }
    }
}
