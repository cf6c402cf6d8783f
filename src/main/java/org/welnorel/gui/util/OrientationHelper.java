/*
 * Fixes an activity's requested orientation to the one it currently shows, choosing the reverse
 * variant from the display rotation. CopyResourcesTask and InstallTask set it back to unspecified
 * when they finish.
 */
package org.welnorel.gui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;

public class OrientationHelper {
    @SuppressLint("InlinedApi")
    public static void applyOrientation(Activity context) {
      Configuration configuration = context.getResources().getConfiguration();

      // Only portrait and landscape are handled; any other orientation value leaves the request
      // unchanged.
      switch (configuration.orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
        // Before Froyo no rotation is read, so only the plain portrait or landscape constant is
        // requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
            // In portrait, rotation 90 or 180 maps to reverse portrait, while 0, 270 and unknown
            // values map to portrait.
            switch (rotation) { 
            case Surface.ROTATION_90:
            case Surface.ROTATION_180: {
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); 
                break;
            }
            case Surface.ROTATION_0:
            case Surface.ROTATION_270:
            default:
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
          break;
        case Configuration.ORIENTATION_LANDSCAPE:
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
            // In landscape, rotation 0 or 90 keeps normal landscape, while 180, 270 and unknown
            // values map to reverse landscape.
            switch (rotation) { 
            case Surface.ROTATION_0:
            case Surface.ROTATION_90: {
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
                break;
            }
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
            default:
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
        break;
      }
    }
}
