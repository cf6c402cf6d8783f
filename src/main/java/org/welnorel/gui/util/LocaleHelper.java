/*
 * Sets the app language on a context's resources. On first run the device language is saved as
 * native_lang, and a non-empty lang preference overrides it. The result, or the system default if
 * both are empty, is put on the configuration of both the context and its application context.
 */
package org.welnorel.gui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleHelper {
  public static void applyLocale(Context context) {
    String lang = StorageUtils.getStringPref(context, "lang");

    Configuration configuration = null;
    String defLang = StorageUtils.getStringPref(context, "native_lang");
    final boolean firstRun = StorageUtils.getBooleanPrefDefaultTrue(context, "first_run");
    // first_run is cleared right after, so the device language is captured only once. With native
    // "de", lang "fr" gives French and an empty lang gives German.
    if (firstRun) {
        configuration = context.getResources().getConfiguration();
        // Configuration.getLocales exists only from Android N, hence the strict greater-than on M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            defLang= configuration.getLocales().get(0).getLanguage();
        } else {
            defLang=configuration.locale.getLanguage();
        }
        StorageUtils.setBooleanPref(context, "first_run", false);
        StorageUtils.setStringPref(context, "native_lang", defLang);
    }

    if (!lang.isEmpty()) defLang =lang;

    if (configuration == null) configuration = context.getResources().getConfiguration();
          if (!defLang.isEmpty()) {
            configuration = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                configuration.setLocale(new Locale(defLang));
            } else {
                configuration.locale = new Locale(defLang);
            }

        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                configuration.setLocale(Locale.getDefault());
            } else {
                configuration.locale=Locale.getDefault();
            }
        }
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        context.getApplicationContext().getResources().updateConfiguration(configuration, context.getApplicationContext().getResources().getDisplayMetrics());
    }
}
