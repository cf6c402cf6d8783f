package org.welnorel.gui.util;

import java.util.Comparator;

public class NameComparator implements Comparator<Object>{

    @Override
    public int compare(Object entry1, Object entry2) {
        return ((CommandEntry)entry1).name.compareTo(((CommandEntry)entry2).name); 
    }
    
}
