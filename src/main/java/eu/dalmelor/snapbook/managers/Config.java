/*
 * Holds remotely controlled settings as static values with local defaults of 20 photos, minimum
 * version 1 and an empty after-purchase text. Callers read them through the integer keys with
 * getInt and getString. updateConfig fetches the Parse config, falls back to the cached current
 * config on error, overwrites the values and then notifies the listener.
 */
package eu.dalmelor.snapbook.managers;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

import eu.dalmelor.snapbook.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Config {

    public static final int NUM_PHOTOS = 1;
    public static final int MIN_VERSION = 2;
    public static final int TXT_AFTER_PURCHASE = 3;


    public static int NUM_PHOTOS_VAL = 20;
    public static int MIN_VERSION_VAL = 1;
    public static String TXT_AFTER_PURCHASE_VAL = "";

    /**
     * Unknown keys return -1, including TXT_AFTER_PURCHASE, which is only served by getString.
     */
    public static int getInt(int name) {
        int num = -1;
        switch (name) {
            case NUM_PHOTOS:
                num = NUM_PHOTOS_VAL;
                break;
            case MIN_VERSION:
                num = MIN_VERSION_VAL;
                break;
        }
        return num;
    }

    /**
     * Keys other than TXT_AFTER_PURCHASE return "".
     */
    public static String getString(int name) {
        String str = "";
        switch (name) {
            case TXT_AFTER_PURCHASE:
                str = TXT_AFTER_PURCHASE_VAL;
                break;
        }
        return str;
    }

    public static void updateConfig(final OnConfigLoaded listener) {
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig parseConfig, ParseException e) {
                ParseConfig config;
                if (e == null) {
                    Timber.d("config feteched");
                    config = parseConfig;
                } else {
                    config = ParseConfig.getCurrentConfig();
                }
                // A value of 0, which is also what ParseConfig returns for a missing key, counts
                // as a failed load. The photo count and text then keep their old values, but
                // MIN_VERSION_VAL has already become 0.
                MIN_VERSION_VAL = config.getInt("minAndroidVersion");
                if (MIN_VERSION_VAL != 0) {
                    NUM_PHOTOS_VAL = config.getInt("photosNum");
                    try {
                        JSONObject txt = config.getJSONObject("infoAfterPurchase");
                        // Prefers the entry for the current language code and otherwise uses "EN".
                        // If the object is absent, the old text stays.
                        if (txt != null && txt.has(StringUtils.getLangCode())) {
                            TXT_AFTER_PURCHASE_VAL = txt.getString(StringUtils.getLangCode());
                        } else if (txt != null) {
                            TXT_AFTER_PURCHASE_VAL = txt.getString("EN");
                        }
                    } catch (JSONException e1) {
                        // A JSON error keeps the previous text, yet onConfigLoaded is still
                        // called.
                        Timber.d("json " + e1.getMessage());
                    }
                    listener.onConfigLoaded();
                } else {
                    listener.onConfigLoadError();
                }
            }
        });
    }

    public interface OnConfigLoaded {
        void onConfigLoaded();

        void onConfigLoadError();
    }
}
