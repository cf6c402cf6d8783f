/*
 * Saves a new favorite command from a dialog's title and command fields when the dialog's button
 * is clicked. The entry is appended to the list passed in by the caller, and the whole list is
 * then written through StorageUtils, so the in-memory favorites and the stored ones stay in step.
 */
package org.welnorel.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import org.welnorel.gui.util.CommandEntry;
import org.welnorel.gui.util.StorageUtils;

import java.util.ArrayList;

final class AddEntryListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final EditText commandField;
    private final EditText titleField;
    private final Context context;
    /**
     * Holds the caller's list itself, not a copy, so additions made here are visible to whoever
     * passed it in.
     */
    private final ArrayList<CommandEntry> favorite_commands;
    
    public final void onClick(DialogInterface dialog, int which) {
        final CommandEntry entry = new CommandEntry();
        // Both values are trimmed, and nothing checks for empty fields, so blank input still adds
        // an entry.
        entry.name = titleField.getText().toString().trim();
        entry.command = commandField.getText().toString().trim();
        favorite_commands.add(entry);
        StorageUtils.saveFavoriteCommands(context, favorite_commands);

    }

    AddEntryListener(final MainActivity activity, final EditText titleField, final EditText commandField, final ArrayList<CommandEntry> fav_com, final Context context_) {
        this.activity = activity;
        this.titleField = titleField;
        this.commandField = commandField;
        favorite_commands = fav_com;
        context = context_;
    }

}
