/*
 * Gives the default locale's language in upper case, and maps it to a translation code: PL for
 * Polish, EN for any other language.
 */
package eu.dalmelor.snapbook.utils;

import java.util.Locale;

public class StringUtils {
    public static String getLangCode() {
        return Locale.getDefault().getLanguage().toUpperCase();
    }
    public static String getTranslationCode(){
        String langCode = getLangCode();
        return langCode.equals("PL")? langCode : "EN";
    }
}
