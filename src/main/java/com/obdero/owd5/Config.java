/*
 * Holds app-wide constants and the static settings shared across screens: the session id, the grid
 * span, the temperature unit and the 12-hour clock flag. init fills them from screen metrics,
 * preferences and the system clock format, and then narrows the default locale.
 */
package com.obdero.owd5;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Config
{

    public static final String TAG = "OWD5";

    public static final String PREFS = "OWD5";

    public final static int CLIENT_VERSION = 1;

    public final static String EULA_VERSION = "";

    public static String SESSION_ID;

    public static final int ITEM_WIDTH = 95;

    /**
     * Grid columns that fit the screen width, at 95 dp per item.
     */
    public static int MAX_SPAN = 5;

    public static boolean FAHRENHEIT = false;
    public static boolean AMPM = false;

    static final String supportedLanguages = "$EN$CS$FI$DE$LT$NB$SV$PL$ES$IT$NL$FR$PT$RU";

    public static void init(Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, 1080 px wide at density 2.75 gives 1080 / 261.25 = 4.13, which the cast
        // truncates to 4.
        MAX_SPAN =(int) (displayMetrics.widthPixels / (ITEM_WIDTH * context.getResources().getDisplayMetrics().density));
        FAHRENHEIT = Prefs.isFahrenheit();
        AMPM = !DateFormat.is24HourFormat(context);
        setLocale();
    }

    private static void setLocale()
    {
        Locale locale = Locale.getDefault();

        // The device language is uppercased and searched for in the $-separated list. A match
        // keeps the language but drops the country; anything else falls back to English.
        if(!supportedLanguages.contains(locale.getLanguage().toUpperCase()))
            Locale.setDefault(Locale.ENGLISH);
        else
            Locale.setDefault(new Locale(locale.getLanguage()));
    }

}
