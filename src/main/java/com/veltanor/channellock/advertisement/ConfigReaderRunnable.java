/*
 * Runs on a worker thread to read config.ini from imageDir, joining its lines without separators,
 * and passes the text to parseConfig. If the image and URL arrays were set, it loads the bitmaps
 * and sends message 101, so the ad is shown on the handler's thread.
 */
package com.veltanor.channellock.advertisement;

import com.veltanor.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

class ConfigReaderRunnable implements Runnable {
    final AdvertisementController owner;

    @Override
    public void run() {
        try {
            File file = new File(owner.imageDir, "config.ini");
            // When config.ini is missing, the run ends quietly and no ad is shown.
            if(file.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                StringBuffer config = new StringBuffer();
                String line = reader.readLine();
                do {
                    if(line == null)
                        break;
                    // Line breaks are dropped, so a value split across lines is joined directly;
                    // whitespace between JSON tokens does not matter.
                    config.append(line);
                    line = reader.readLine();
                } while(true);
                Logger.debug(owner.tag, "\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\u013C\uFFFD\uFFFD\uFFFD" + config);
                reader.close();
                owner.parseConfig(config.toString());
                if(owner.imageNames != null && owner.urls != null) {
                    owner.loadBitmaps();
                    owner.handler.sendEmptyMessage(101);
                }
            }
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    ConfigReaderRunnable(AdvertisementController owner) {
        this.owner = owner;
    }
}
