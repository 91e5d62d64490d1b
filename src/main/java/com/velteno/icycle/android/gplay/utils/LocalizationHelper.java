/*
 * Maps a numeric language setting to a Locale and falls back to the device's language and country
 * for any id it doesn't know.
 */
package com.velteno.icycle.android.gplay.utils;

import java.util.Locale;

/**
 * Helper class for localization
 */
public class LocalizationHelper {

    /**
     * Ids 1 to 11 pick fixed locales, and any other value, including 0 or a negative, uses the
     * system pair. A null value throws NullPointerException when the switch unboxes it.
     */
    public static Locale getLocaleById(Integer value, String systemLanguage, String systemCountry) {
        Locale locale;
        switch (value) {
            case 1:
                locale = new Locale("en");
                break;
            case 2:
                locale = new Locale("fr");
                break;
            case 3:
                locale = new Locale("it");
                break;
            case 4:
                locale = new Locale("de");
                break;
            case 5:
                locale = new Locale("es");
                break;
            case 6:
                // Locale uppercases the country code, so this yields pt_BR.
                locale = new Locale("pt", "br");
                break;
            case 7:
                locale = new Locale("ru");
                break;
            case 8:
                locale = new Locale("ja");
                break;
            case 9:
                locale = new Locale("ko");
                break;
            case 10:
                locale = new Locale("zh", "CN");
                break;
            case 11:
                locale = new Locale("zh", "TW");
                break;
            default:
                // For example, value 0 with "en" and "US" gives en_US.
                locale = new Locale(systemLanguage, systemCountry);
                break;
        }
        return locale;
    }
}
