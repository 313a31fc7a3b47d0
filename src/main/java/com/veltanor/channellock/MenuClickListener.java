/*
 * Forwards a tap on the menu button to the fragment, which toggles the host's sliding menu.
 */
package com.veltanor.channellock;

import android.view.View;

class MenuClickListener implements View.OnClickListener {

    final LockChatFragment fragment;

    MenuClickListener(LockChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showMenu();
    }
}
