/*
 * Passes each click on a dialog button to FileDialog.showList along with the clicked view.
 */
package org.jalnolin;

import android.view.View;

final class DialogButtonForwarder implements View.OnClickListener {

    final FileDialog dialog;

    DialogButtonForwarder(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        FileDialog.showList(this.dialog, v);
    }

}
