package org.welnorel.gui;

import android.view.View;

/**
 * Click handler for the neutral button; it opens the parent listener's activity's directory picker.
 */
final class BrowseClickListener implements View.OnClickListener {
    final BrowseButtonShowListener parentListener;

    @Override
    public final void onClick(View v) {
        MainActivity.openDirPicker(this.parentListener.activity);
    }
    
    BrowseClickListener(final BrowseButtonShowListener parentListener) {
        this.parentListener = parentListener;
    }
}
