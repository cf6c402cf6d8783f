/*
 * Empties the activity's command input when the bound view is long-pressed.
 */
package org.welnorel.gui;

import android.view.View;

final class ClearLongClickListener implements View.OnLongClickListener {
    final MainActivity activity;

    @Override
    public final boolean onLongClick(final View v) {
        this.activity.commandInput.setText("");
        // Returning false reports the long click as not consumed.
        return false;
    }

    ClearLongClickListener(final MainActivity activity) {
        this.activity = activity;
    }
}
