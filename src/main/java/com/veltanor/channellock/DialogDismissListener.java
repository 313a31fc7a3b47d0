/*
 * Dismisses the dialog stored as the clicked view's tag, as set on the tips dialog's confirm row;
 * a view with no tag does nothing.
 */
package com.veltanor.channellock;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final LockChatFragment fragment;

    DialogDismissListener(LockChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = (Dialog) v.getTag();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
