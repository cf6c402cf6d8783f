/*
 * Clears the activity's URL input field when the bound view is clicked; no other state changes.
 */
package org.welnorel.gui;

import android.view.View;

final class ClearFieldListener implements View.OnClickListener {
    final MainActivity activity;

    public final void onClick(final View v) {
        activity.urlInput.setText("");
    }
    
    ClearFieldListener(final MainActivity activity) {
        this.activity = activity;
    }
}
