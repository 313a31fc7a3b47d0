package com.veltanor.channellock.advertisement;

import com.veltanor.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads config.ini from imageDir on a worker thread; nothing happens if the file is missing.
 */
class ConfigReaderRunnable implements Runnable {
    final AdvertisementController owner;

    @Override
    public void run() {
        try {
            File file = new File(owner.imageDir, "config.ini");
            if(file.exists()) {
                BufferedReader bufferedreader = new BufferedReader(new FileReader(file));
                StringBuffer stringbuffer = new StringBuffer();
                String line = bufferedreader.readLine();
                do {
                    if(line == null)
                        break;
                    // Lines are joined without separators, so the JSON must not rely on line
                    // breaks.
                    stringbuffer.append(line);
                    line = bufferedreader.readLine();
                } while(true);
                Logger.debug(owner.tag, (new StringBuilder("\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\u013C\uFFFD\uFFFD\uFFFD")).append(stringbuffer.toString()).toString());
                bufferedreader.close();
                owner.parseConfig(stringbuffer.toString());
                // The arrays exist only if the hour gate passed, so message 101 is sent only then.
                if(owner.imageNames != null && owner.urls != null) {
                    owner.loadBitmaps();
                    owner.handler.sendEmptyMessage(101);
                }
            }
        } catch(FileNotFoundException filenotfoundexception) {
            filenotfoundexception.printStackTrace();
        } catch(IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    ConfigReaderRunnable(AdvertisementController advertisementcontroller) {
        owner = advertisementcontroller;
    }
}
