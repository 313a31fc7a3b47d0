/*
 * Loads and shows an ad banner from files in a download directory. Message 100 on the handler
 * supplies that directory, and a worker thread then reads config.ini there. parseConfig stores the
 * play hours and fills the per-entry image, apk name and URL arrays, and loadBitmaps reads the
 * images through BitmapCache. Message 101 then runs showAd on the handler's thread, which builds
 * an AdBannerView in the top or bottom container.
 */
package com.veltanor.channellock.advertisement;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.veltanor.channellock.R;
import com.veltanor.channellock.UnLockPwdActivity;
import com.veltanor.channellock.core.LockConfig;
import com.veltanor.utils.BitmapCache;
import com.veltanor.utils.Logger;
import com.veltanor.utils.PrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementController {
    /**
     * "1" puts a normal-height ad in the top container and "2" a big one there; any other style
     * uses the bottom container.
     */
    private static final String STYLE_TOP = "1";
    private static final String STYLE_BIG = "2";
    Context context;
    RelativeLayout container;
    private RelativeLayout topContainer;
    private AdBannerView adView;
    private BitmapCache bitmapCache;
    String imageNames[];
    String urls[];
    private String apkNames[];
    private Bitmap bitmaps[];
    private String style;
    private boolean showClose;
    PrefsHelper stats;
    /**
     * Clamped in parseConfig to the length of the Entry array.
     */
    private int count;
    /**
     * Passed to AdBannerView.setTimes on both show and restart.
     */
    private int times;
    /**
     * Set from message 100 before the config reader starts; config.ini and the images are both
     * read from here.
     */
    String imageDir;
    final String tag;
    Handler handler;
    Runnable configRunnable;

    public AdvertisementController(Context context, RelativeLayout bottomContainer, RelativeLayout topContainer) {
        tag = AdvertisementController.class.getSimpleName();
        adView = null;
        imageNames = null;
        urls = null;
        apkNames = null;
        bitmaps = null;
        // Created in the constructor, so it runs showAd on the constructing thread's looper.
        handler = new AdvertisementHandler(this);
        configRunnable = new ConfigReaderRunnable(this);
        this.context = context;
        container = bottomContainer;
        this.topContainer = topContainer;
        // DownloadManager is a singleton: init keeps a running downloader and replaces only an
        // idle one.
        DownloadManager.getInstance().init(context, handler);
        bitmapCache = BitmapCache.getInstance();
        bitmapCache.init();
        stats = PrefsHelper.getInstance(context);
    }

    final void parseConfig(String text) {
        try {
            JSONObject config = new JSONObject(text);
            if(config.has("Total")) {
                JSONObject total = config.getJSONObject("Total");
                // count and times must be numeric. optString gives "" for an absent key, and
                // parseInt rejects that with a NumberFormatException, which the JSONException
                // handler below does not catch.
                count = Integer.parseInt(optString(total, "count"));
                times = Integer.parseInt(optString(total, "times"));
                style = optString(total, "style");
                // showClose is true only for the exact string "0".
                showClose = "0".equals(optString(total, "close"));
                String play = optString(total, "play");
                Logger.debug(tag, "play = " + play);
                // "play" holds two digits per entry; odd lengths get one more entry
                int end = play.length();
                int playCount;
                if(end % 2 == 0)
                    playCount = end / 2;
                else
                    playCount = end / 2 + 1;
                // Stores the entry count, for example 3 for "81722", before the individual hours.
                stats.putInt(LockConfig.playCountKey(), playCount);
                int hour;
                if(playCount > 0) {
                    // Hours are read two digits at a time from the right, so "play" may list any
                    // number of them: "81722" gives 3 entries, stored as index 2 = 22, index 1 = 17
                    // and index 0 = 8.
                    hour = 0;
                    for(playCount--; playCount >= 0; playCount--) {
                        // Math.max keeps the leftmost slice in range when a single digit remains:
                        // at end 1 the substring is (0, 1).
                        hour = Integer.parseInt(play.substring(Math.max(0, end - 2), end));
                        stats.putInt(LockConfig.playHourKey(playCount), hour);
                        end -= 2;
                    }
                } else {
                    hour = 0;
                }
                // hour ends as the index 0 hour, 8 in the example above. Ads are prepared only when
                // the current hour (0–23) is at or past it; an empty "play" leaves hour at 0, so
                // the gate always passes.
                if(Integer.parseInt(new SimpleDateFormat("HH").format(new Date())) >= hour) {
                    Logger.debug(tag, "\uFFFD\uFFFD\uFFFD\u0179\uFFFD\uFFFD");
                    JSONArray entries = config.optJSONArray("Entry");
                    // Limits count to the range 0 to the Entry length: count 5 with 3 entries
                    // gives 3.
                    count = Math.max(0, Math.min(count, entries == null ? 0 : entries.length()));
                    // If the hour gate fails, the arrays keep their earlier values, which are null
                    // on a first parse, so no ad follows.
                    imageNames = new String[count];
                    urls = new String[count];
                    apkNames = new String[count];
                    bitmaps = new Bitmap[count];
                }
            }
            // Entries fill the slots in order; a field missing from an entry leaves that slot as
            // "".
            if(imageNames != null && urls != null && apkNames != null && config.has("Entry")) {
                JSONArray entries = config.getJSONArray("Entry");
                for(int k = 0; k < imageNames.length && k < entries.length(); k++) {
                    JSONObject entry = entries.getJSONObject(k);
                    imageNames[k] = optString(entry, "image");
                    apkNames[k] = optString(entry, "apkname");
                    urls[k] = optString(entry, "URL");
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the key's string value, or "" when the key is absent or its value cannot be read.
     */
    private String optString(JSONObject object, String key) {
        String value = "";
        try {
            if(object.has(key))
                value = object.getString(key);
        } catch(JSONException e) {
        }
        return value;
    }

    /**
     * Fills bitmaps index by index with imageNames, using the BitmapCache copy first and decoding
     * the file only on a miss. Null names and files outside imageDir leave their slot null.
     */
    final void loadBitmaps() {
        int i = 0;
        try {
            do {
                if(i >= imageNames.length)
                    break;
                if(imageNames[i] != null) {
                    bitmaps[i] = bitmapCache.get(imageNames[i]);
                    if(bitmaps[i] == null) {
                        File file = new File(imageDir, imageNames[i]);
                        if(isInImageDir(file)) {
                            // A missing file throws FileNotFoundException, which ends the whole
                            // loop and leaves later images unloaded.
                            FileInputStream in = new FileInputStream(file);
                            bitmaps[i] = BitmapFactory.decodeStream(in);
                            try {
                                in.close();
                            } catch(java.io.IOException e) {
                            }
                            bitmapCache.put(bitmaps[i], imageNames[i]);
                        }
                    }
                }
                i++;
            } while(true);
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so names containing ".." or links are judged by where they
     * resolve. The trailing separator stops a sibling such as "ads2" from matching a base of
     * "ads".
     */
    private boolean isInImageDir(File file) {
        try {
            String basePath = new File(imageDir, ".").getCanonicalPath();
            if(!basePath.endsWith(File.separator))
                basePath = basePath + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch(java.io.IOException e) {
            // A path that cannot be resolved counts as outside the directory, so its image is
            // skipped.
            return false;
        }
    }

    final void showAd() {
        Resources resources = context.getResources();
        int height;
        if(STYLE_TOP.equals(style)) {
            System.out.println("style > STYLE_TOP");
            topContainer.setVisibility(View.VISIBLE);
            height = resources.getDimensionPixelSize(R.dimen.advertisement_height);
            // container now points at the top container, so AdCloseListener later hides that one
            // instead of the bottom one.
            container = topContainer;
        } else
        if(STYLE_BIG.equals(style)) {
            System.out.println("style > STYLE_BIG");
            // Only an UnLockPwdActivity host has its layout adjusted for the big style.
            if(context instanceof UnLockPwdActivity)
                ((UnLockPwdActivity)context).adjustForBigAd();
            topContainer.setVisibility(View.VISIBLE);
            height = resources.getDimensionPixelSize(R.dimen.advertisement_hei_big);
            container = topContainer;
        } else {
            System.out.println("style > STYLE_BOT");
            container.setVisibility(View.VISIBLE);
            height = resources.getDimensionPixelSize(R.dimen.advertisement_height);
        }
        adView = new AdBannerView(context, bitmaps, urls, apkNames, height, showClose);
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        adView.setTimes(times);
        adView.setOnCloseListener(new AdCloseListener(this));
    }

    public void stop() {
        if(adView != null) {
            adView.reset();
        }
    }

    /**
     * Differs from stop only by reapplying times after the reset.
     */
    public void restart() {
        if(adView != null) {
            adView.reset();
            adView.setTimes(times);
        }
    }
}
