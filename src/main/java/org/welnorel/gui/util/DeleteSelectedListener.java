/*
 * Dialog button handler that deletes the checked rows from either the favorite entries or the
 * plain command strings, then saves the shortened list through StorageUtils.
 */
package org.welnorel.gui.util;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collections;

public final class DeleteSelectedListener implements DialogInterface.OnClickListener {
    private final ArrayList<Integer> selected;
    private final Context context;
    private ArrayList<CommandEntry> entries;
    private boolean useEntries;
    private ArrayList<String> commands;

    public DeleteSelectedListener(ArrayList<CommandEntry> entries, ArrayList<Integer> selectedEntries, Context context) {
        selected = selectedEntries;
        this.context = context;
        this.entries = entries;
        useEntries = true;
    }
    
    /**
     * The unused byte only gives this constructor a signature distinct from the first one, since
     * both list parameter types erase to ArrayList.
     */
    public DeleteSelectedListener(ArrayList<String> commands, ArrayList<Integer> selectedEntries, Context context, byte b) {
        selected = selectedEntries;
        this.context = context;
        this.commands = commands;
        useEntries = false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (useEntries) {
        // Sorting ascending and removing from the highest index down keeps the lower indices
        // valid. For selected [3, 1], item 3 goes first and then item 1; removing 1 first would
        // shift the old item 3 to index 2. The int cast selects remove by index.
        Collections.sort(selected);
        for (int i = selected.size()-1; i >= 0; i--) {
            entries.remove((int) selected.get(i));
        }
            StorageUtils.saveFavoriteCommands(context, entries);
        } else {
            Collections.sort(selected);
            for (int i = selected.size()-1; i >= 0; i--) {
                commands.remove((int) selected.get(i));
            }
            StorageUtils.saveCommands(context, "commands", commands);
        }
    }
}
