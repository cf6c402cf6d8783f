/*
 * Plain record for a favorite: display name, command text and check state.
 */
package org.welnorel.gui.util;

public class CommandEntry {
    public String name;
    public String command;
    public boolean checked;
}
