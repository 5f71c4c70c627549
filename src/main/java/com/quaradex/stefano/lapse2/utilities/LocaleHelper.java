/*
 * wrap reads the stored language code and returns a context whose resources use it; setLanguage
 * stores the code that later wraps read.
 */
package com.quaradex.stefano.lapse2.utilities;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language chosen in the options (kept in the "SharedPref" preferences) to a context;
 * without a choice, the language given by the caller is used.
 */
public class LocaleHelper {

    private static final String LANGUAGE_KEY = "LANGUAGE";

    public static Context wrap(Context context, String defaultLanguage) {
        String language = context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
                .getString(LANGUAGE_KEY, defaultLanguage);
        Locale locale = new Locale(language);
        // Also sets the JVM-wide default, so formatting outside the returned context follows the
        // same language.
        Locale.setDefault(locale);
        // A copy, so only the returned context gets the new locale and the passed one keeps its
        // own.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static void setLanguage(Context context, String language) {
        // commit, so the restarted activities read the new language
        context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE).edit()
                .putString(LANGUAGE_KEY, language).commit();
    }
}
