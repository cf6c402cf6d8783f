/*
 * Inserts a ready-made ffmpeg watermark command into the activity when a position is picked from a
 * list dialog. The clicked index selects a label from watermark_items, and that label is compared
 * with the localized position strings. Each match inserts a command that overlays LOGO.PNG on
 * INPUT.MP4 at that position and copies the audio into OUTPUT.MP4. A label that matches no string
 * inserts nothing.
 */
package org.welnorel.gui;

import android.content.DialogInterface;

final class WatermarkOptionListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    /**
     * Must be in the same order as the dialog's list, so the clicked index picks the label that
     * was shown.
     */
    private final String[] watermark_items;

    @Override
    public final void onClick(final DialogInterface dialog, final int item) {
        //choose position of watermark box: top-right, top-left, bottom-right, bottom-left, center
        if (watermark_items[item].equals(activity.getString(R.string.menu_insert_options_watermark_tr))) {
            // x = main_w-overlay_w-5 leaves 5 pixels to the right edge, and y = 5 sits 5 pixels
            // down. A 1280-wide video with a 200-wide logo gives x = 1075.
            MainActivity.insertCommand(activity, "-i INPUT.MP4 -i LOGO.PNG -filter_complex \"overlay=main_w-overlay_w-5:5\" -acodec copy OUTPUT.MP4 ");
        } else if (watermark_items[item].equals(activity.getString(R.string.menu_insert_options_watermark_tl))) {
            MainActivity.insertCommand(activity, "-i INPUT.MP4 -i LOGO.PNG -filter_complex \"overlay=5:5\" -acodec copy OUTPUT.MP4 ");
        } else if (watermark_items[item].equals(activity.getString(R.string.menu_insert_options_watermark_br))) {
            // Both offsets are measured from the far edges: for a 720-high video and a 100-high
            // logo, y = 720-100-5 = 615.
            MainActivity.insertCommand(activity, "-i INPUT.MP4 -i LOGO.PNG -filter_complex \"overlay=main_w-overlay_w-5:main_h-overlay_h-5\" -acodec copy OUTPUT.MP4 ");
        } else if (watermark_items[item].equals(activity.getString(R.string.menu_insert_options_watermark_bl))) {
            MainActivity.insertCommand(activity, "-i INPUT.MP4 -i LOGO.PNG -filter_complex \"overlay=5:main_h-overlay_h\" -acodec copy OUTPUT.MP4 ");
        } else if (watermark_items[item].equals(activity.getString(R.string.menu_insert_options_watermark_c))) {
            // Centers the logo by halving the free space on each axis, for example x =
            // (1280-200)/2 = 540.
            MainActivity.insertCommand(activity, "-i INPUT.MP4 -i LOGO.PNG -filter_complex \"overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2\" -acodec copy OUTPUT.MP4 ");
        }

    }

    WatermarkOptionListener(final MainActivity activity, final String[] watermark_items) {
        this.activity = activity;
        this.watermark_items = watermark_items;
    }
}
