package org.welnorel.gui;

import android.view.View;

/**
 * Click handler for the neutral button; it calls access$700 on the parent listener's activity.
 */
final class SetupButtonListener implements View.OnClickListener {
    final DialogShowListener2 parentListener;

    @Override
    public final void onClick(View v) {
        MainActivity.access$700(this.parentListener.activity);
    }
    
    SetupButtonListener(final DialogShowListener2 parentListener) {
        this.parentListener = parentListener;
    }
}
