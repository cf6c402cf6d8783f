/*
 * Handles a tap on a recent-command row: its one-line text replaces the edit text, and the dialog
 * holding the list is dismissed.
 */
package org.welnorel.gui.util;

import android.view.View;
import android.widget.TextView;

final class RecentClickListener implements View.OnClickListener{
    private final TextView textView;
    final RecentAdapter adapter;

    RecentClickListener(RecentAdapter adapter, TextView textViewCommand){
        this.adapter = adapter;
        textView = textViewCommand;        
    }
    @Override
    public void onClick(View v) {
        adapter.editText.setText(textView.getText().toString());
        adapter.dialog.dismiss();
    }
}
