/*
 * Orders entries by name with String.compareTo, which is case-sensitive, so "Zoom" sorts before
 * "audio".
 */
package org.welnorel.gui.util;

import java.util.Comparator;

public class NameComparator implements Comparator<CommandEntry>{

    @Override
    public int compare(CommandEntry entry1, CommandEntry entry2) {
        return entry1.name.compareTo(entry2.name); 
    }
    
}
