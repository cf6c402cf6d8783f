/*
 * Runnable that restores the list's saved scroll position, putting the item at lastPosition
 * lastTop pixels from the top.
 */
package org.jalnolin;

final class ScrollToSelectionTask implements Runnable {

    final FileDialog dialog;

    ScrollToSelectionTask(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.getListView().setSelectionFromTop(this.dialog.lastPosition, this.dialog.lastTop);
    }

}
