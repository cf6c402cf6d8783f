/*
 * A dialog click handler that ignores which button was pressed and calls
 * MainActivity.showClearRecentConfirm with its stored activity and context.
 */
package org.welnorel.gui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog button handler that passes its stored context to showClearRecentConfirm.
 */
final class ClearRecentListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  private final Context context;
  
  @Override
  public final void onClick(final DialogInterface dialog, final int id) {
    MainActivity.showClearRecentConfirm(activity, this.context);
  }
  
  ClearRecentListener(final MainActivity activity, final Context context) {
    this.activity = activity;
    this.context = context;
  }
}
