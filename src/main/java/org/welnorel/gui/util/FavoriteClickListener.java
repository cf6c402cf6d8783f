/*
 * Handles a tap on a favorites row: the row's displayed command, whose line breaks are already
 * spaces, replaces the edit text, and the dialog closes.
 */
package org.welnorel.gui.util;

import android.view.View;
import android.widget.TextView;

final class FavoriteClickListener implements View.OnClickListener{
    private final TextView textView;
    final CommandAdapter adapter;

    FavoriteClickListener(CommandAdapter adapter, TextView textViewCommand){
        this.adapter = adapter;
        textView = textViewCommand;        
    }
    @Override
    public void onClick(View v) {
        adapter.editText.setText(textView.getText().toString());
        adapter.dialog.dismiss();
    }
}
