/*
 * Re-enables one given menu item when run, so it can be handed to anything that accepts a
 * Runnable.
 */
package org.welnorel.gui;

import android.view.MenuItem;

final class EnableMenuItemRunnable implements Runnable {
    final MainActivity activity;
    private final MenuItem item;
    
    public final void run() {
        this.item.setEnabled(true);
    }
    
    EnableMenuItemRunnable(final MainActivity activity, final MenuItem item) {
        this.activity = activity;
        this.item = item;
    }
}
