/*
 * Empties the activity's recent-command list and writes the now empty list to storage under the
 * "commands" key.
 */
package org.welnorel.gui;

import android.content.Context;
import android.content.DialogInterface;

import org.welnorel.gui.util.StorageUtils;

final class ClearCommandsListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final Context context;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.recentCommands.clear();
        // Saving right after clearing means the cleared history is the one that survives a
        // restart.
        StorageUtils.saveCommands(context, "commands", activity.recentCommands);
    }
    
    ClearCommandsListener(final MainActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }
}
