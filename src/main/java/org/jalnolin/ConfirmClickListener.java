/*
 * Confirms a typed file name by returning the joined path to the caller and closing the dialog.
 */
package org.jalnolin;

import android.app.Activity;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

    final FileDialog dialog;

    ConfirmClickListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Empty input is ignored and the dialog stays open; path /sdcard with name a.txt returns
        // /sdcard/a.txt.
        if (this.dialog.fileNameInput.getText().length() > 0) {
            this.dialog.getIntent().putExtra("RESULT_PATH",
                    this.dialog.currentPath + "/" + this.dialog.fileNameInput.getText());
            this.dialog.setResult(Activity.RESULT_OK, this.dialog.getIntent());
            this.dialog.finish();
        }
    }

}
