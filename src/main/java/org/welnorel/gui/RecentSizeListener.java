/*
 * Applies a recent-command limit typed into a dialog field when the dialog's button is clicked. A
 * value that parses as an integer becomes the activity's recentLimit and is stored as text under
 * "recent_size". Non-numeric input restores the resource default and stores an empty string.
 */
package org.welnorel.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import org.welnorel.gui.util.StorageUtils;

final class RecentSizeListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    private final EditText etRecentSize;
    private final Context context;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final String sval = etRecentSize.getText().toString();
        // Empty input leaves both the limit and the stored preference unchanged.
        if (!sval.isEmpty()) {
            try {
                activity.recentLimit = Integer.parseInt(sval);
                // The value is stored only after a successful parse, so the preference holds
                // either a parsable number or an empty string.
                StorageUtils.setStringPref(context, "recent_size", sval);
            } catch (NumberFormatException e) {
                activity.recentLimit = activity.getResources().getInteger(R.integer.value_num_of_last_shell_comm);
                StorageUtils.setStringPref(context, "recent_size", "");
            }
        }
    }

    RecentSizeListener(final MainActivity activity, final EditText etRecentSize, final Context context) {
        this.activity = activity;
        this.etRecentSize = etRecentSize;
        this.context = context;
    }
}
