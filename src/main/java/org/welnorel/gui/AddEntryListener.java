package org.welnorel.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import org.welnorel.gui.util.CommandEntry;
import org.welnorel.gui.util.StorageUtils;

import java.util.ArrayList;

/**
 * Saves the title and command from the dialog as a new favourite.
 */
final class AddEntryListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final EditText ae_val;
    private final EditText ae_title;
    private final Context context;
    private final ArrayList favorite_commands;
    
    public final void onClick(DialogInterface dialog, int which) {
        final CommandEntry commandsClass = new CommandEntry();
        commandsClass.name = ae_title.getText().toString().trim();
        commandsClass.command = ae_val.getText().toString().trim();
        // Entries are added as typed, after trimming, and the whole list is saved after every add.
        favorite_commands.add(commandsClass);
        StorageUtils.saveFavoriteCommands(context, favorite_commands);

    }

    /**
     * from is the title field and to is the command field.
     */
    AddEntryListener(final MainActivity activity, final EditText from, final EditText to, final ArrayList fav_com, final Context context_) {
        this.activity = activity;
        ae_title = from;
        ae_val = to;
        favorite_commands = fav_com;
        context = context_;
    }

}
