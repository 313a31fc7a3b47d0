package com.veltanor.utils.download.event;

import com.veltanor.utils.download.Downloader;

/**
 * Gets the download's events: Downloader.EVENT_LENGTH with the length to fetch as a Long,
 * EVENT_DONE when the file is complete, EVENT_ERROR when the download failed.
 */
public interface DownloadListener {
	void onDownloadEvent(Downloader.Worker worker, int event, Object data);
}
