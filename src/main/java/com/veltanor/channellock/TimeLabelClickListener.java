/*
 * Moves the delay seek bar to a tapped time label's position.
 */
package com.veltanor.channellock;

import android.view.View;

import com.veltanor.utils.Logger;

class TimeLabelClickListener implements View.OnClickListener {

    final LockChatFragment fragment;
    int index;

    TimeLabelClickListener(LockChatFragment fragment) {
        this.fragment = fragment;
        // Copied at construction, so fragment.selectedIndex must hold this label's index when the
        // listener is created.
        index = fragment.selectedIndex;
    }

    @Override
    public void onClick(View v) {
        int progress = fragment.indexToProgress(index, fragment.maxProgress);
        fragment.delaySeekBar.setProgress(progress);
        Logger.log("FragmentLockChat", "mSeekBarTime setOnClickListener=" + index);
    }
}
