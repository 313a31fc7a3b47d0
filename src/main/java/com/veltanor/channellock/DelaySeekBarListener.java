/*
 * Turns seek bar movement into one of the fixed delay levels. Each progress change is mapped to a
 * level index, saved, pushed to the lock service, highlighted, and the thumb is snapped onto that
 * level's position. Touch start and stop only swap the thumb drawable, and stop also records an
 * event for the final level.
 */
package com.veltanor.channellock;

import android.os.Build;
import android.os.RemoteException;
import android.widget.SeekBar;

import com.veltanor.channellock.advertisement.EventTracker;
import com.veltanor.utils.Logger;

class DelaySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final LockChatFragment fragment;
    /**
     * Last level index computed in onProgressChanged; it is read at touch stop to pick the event.
     */
    int progressIndex;

    DelaySeekBarListener(LockChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Thumb swapping and event recording happen only on API 11 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            fragment.delaySeekBar.setThumb(fragment.resources.getDrawable(R.drawable.btn2_move));

            if (progressIndex == 0) {
                EventTracker.getInstance(fragment.context).track(21);
            } else if (progressIndex == 1) {
                EventTracker.getInstance(fragment.context).track(22);
            } else if (progressIndex == 2) {
                EventTracker.getInstance(fragment.context).track(23);
            } else if (progressIndex == 3) {
                EventTracker.getInstance(fragment.context).track(24);
            } else if (progressIndex == 4) {
                EventTracker.getInstance(fragment.context).track(25);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            fragment.delaySeekBar.setThumb(fragment.resources.getDrawable(R.drawable.btn2_move_p));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        progressIndex = fragment.progressToIndex(progress, fragment.maxProgress);
        fragment.prefs.putInt(fragment.settingKeys.getDelayLevelKey(), progressIndex);
        // The level is saved and highlighted even when delayValues has no entry for it; only the
        // delay value update depends on this check.
        if (progressIndex < fragment.settingKeys.delayValues.length) {
            fragment.delayValue = fragment.settingKeys.delayValues[progressIndex];

            try {
                // When the service is not bound, the new delay lives only in the fragment and
                // preferences.
                if (fragment.lockService != null) {
                    fragment.lockService.changeDelayAlarm(fragment.delayValue);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        fragment.highlightTimeLabel(progressIndex);

        Logger.log("FragmentLockChat", "onProgressChanged=" + progressIndex + ", SeekBarProgress=" + progress);

        // snap the thumb to the position of the selected label
        int tempProgress = fragment.indexToProgress(progressIndex, fragment.maxProgress);

        // Example with maxProgress 40: a drag to 17 gives index 17/8 = 2 and snaps to 2*10 = 20.
        // The re-entered call maps 20 back to 2 and finds no difference, so the loop stops after
        // one extra pass.
        if (tempProgress != progress) {
            fragment.delaySeekBar.setProgress(tempProgress);
        }
    }
}
