/*
 * Reads a localized string field, trying the key plus the device language code, then the key plus
 * EN, then the bare key, else returning an empty string; for key "title" on a Polish device it
 * tries titlePL, titleEN, title.
 */
package eu.dalmelor.snapbook.utils;

import com.parse.ParseObject;

public class ParseUtil {
    public static String getTranslation(ParseObject object, String key) {
        String finalKey = key + StringUtils.getLangCode().toUpperCase();
        if (object.has(finalKey))
            return object.getString(finalKey);
        else if (object.has(key + "EN"))
            return object.getString(key + "EN");
        else if (object.has(key))
            return object.getString(key);
        else
            return "";
    }
}
