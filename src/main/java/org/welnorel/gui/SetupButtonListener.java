package org.welnorel.gui;

import android.view.View;

/**
 * Click handler for the neutral button; it opens the parent listener's activity's directory picker.
 */
final class SetupButtonListener implements View.OnClickListener {
    final DialogShowListener2 parentListener;

    @Override
    public final void onClick(View v) {
        MainActivity.openDirPicker(this.parentListener.activity);
    }
    
    SetupButtonListener(final DialogShowListener2 parentListener) {
        this.parentListener = parentListener;
    }
}
