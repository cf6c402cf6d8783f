/*
 * Fills the edit text from the checked rows, which are either favorite entries read through the
 * adapter or plain command strings. Commands are joined in the order of the selected list with "
 * && ". When more than one is chosen, any command not starting with "ffmpeg " or "for " gets
 * "ffmpeg " put in front, so each part of the chain is a full command.
 */
package org.welnorel.gui.util;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;

public final class InsertCommandListener implements DialogInterface.OnClickListener {
    private static final String FFMPEG = "ffmpeg ";
    private final ArrayList<Integer> selected;
    private final EditText editText;
    private boolean useEntries;
    private ArrayList<String> commands;
    private CommandAdapter adapter;

    public InsertCommandListener(CommandAdapter adapter, ArrayList<Integer> selectedEntries, EditText editText) {
        selected = selectedEntries;
        this.editText = editText;
        this.adapter = adapter;
        useEntries = true;
    }
    
    public InsertCommandListener(ArrayList<String> commands, ArrayList<Integer> selectedEntries, EditText editText) {
        selected = selectedEntries;
        this.editText = editText;
        this.commands = commands;
        useEntries = false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (useEntries) {
            StringBuilder command = new StringBuilder();
            if (!selected.isEmpty()) editText.setText("");
            int count = 0;
        for (int position : selected) {
                count++;
            CommandEntry entry = adapter.getEntry(position);
                    // In entries mode the prefix is written back into the CommandEntry itself, so
                    // the entry keeps it afterwards.
                    if ((selected.size()>1)&&
                            (!entry.command.startsWith(FFMPEG))&&
                            (!entry.command.startsWith("for "))) 
                entry.command = FFMPEG+entry.command;
            // Every part but the last is followed by " && " and the last by a space. Selecting "-i
            // a b" and then "ffmpeg -i c d" gives "ffmpeg -i a b && ffmpeg -i c d ".
            command.append(entry.command+(selected.size()>1&&count<selected.size()?" && ":" "));
        }
            editText.setText(command.toString());
            editText.setSelection(command.length());
        } else {
            fillEditText();
        }
    }

    private void fillEditText() {
        StringBuilder command = new StringBuilder();
        int count = 0;
        for (int position : selected) {
            count++;
            String com = commands.get(position);
            if ((selected.size()>1)&&
                (!com.startsWith(FFMPEG))&&
                (!com.startsWith("for "))) 
            com = FFMPEG+com;
            command.append(com+(selected.size()>1&&count<selected.size()?" && ":" "));
        }
        editText.setText(command.toString());
        editText.setSelection(command.length());
    }

}
