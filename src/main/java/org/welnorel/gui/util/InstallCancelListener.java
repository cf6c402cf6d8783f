/*
 * Negative-button handler of the install dialog: cancel(true) interrupts the worker and makes
 * isCancelled true, which stops the download loop.
 */
package org.welnorel.gui.util;

import android.content.DialogInterface;

final class InstallCancelListener implements DialogInterface.OnClickListener {
    final InstallTask task;

    InstallCancelListener(InstallTask installTask) {
        task = installTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.cancel(true);
    }
}
