/*
 * Dialog click listener that ignores every click; it keeps a reference to the dialog but never
 * reads it.
 */
package org.jalnolin;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    final FileDialog dialog;

    NoOpDialogClickListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

}
