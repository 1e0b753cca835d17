/*
 * Gson deserializer that rebuilds an android Uri from a JSON string with Uri.parse, the reverse of
 * UriSerializer's toString output, so a Uri round-trips as one string.
 */
package eu.dalmelor.snapbook.utils;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UriDeserializer implements JsonDeserializer<Uri> {
    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // getAsString throws on an object, array or null element.
        return Uri.parse(json.getAsString());
    }
}
