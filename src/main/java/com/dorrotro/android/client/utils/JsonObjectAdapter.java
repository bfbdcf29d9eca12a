/*
 * Supplies a preconfigured Gson builder that hands JsonObject values through unchanged in both
 * directions. It also turns off HTML escaping and limits field binding to fields marked with
 * @Expose.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JsonObjectAdapter {

    /**
     * Returns a new builder on each call, so callers can add settings before calling create().
     */
    public static GsonBuilder GsonBuilder() {
        GsonBuilder builder = new GsonBuilder();

        // The cast assumes the element is an object; a JSON array or primitive bound to a
        // JsonObject field throws ClassCastException.
        builder.registerTypeAdapter(JsonObject.class, new JsonDeserializer<JsonObject>() {
            @Override
            public JsonObject deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext context)
            {
                return (JsonObject) jsonElement;
            }
        });
        builder.registerTypeAdapter(JsonObject.class, new JsonSerializer<JsonObject>() {
            @Override
            public JsonElement serialize(final JsonObject json, final Type type, final JsonSerializationContext context)
            {
                return json;
            }
        });

        // Characters such as < > & are written as they are, not as unicode escapes.
        builder.disableHtmlEscaping();
        // Fields without @Expose are skipped both when writing and when reading.
        builder.excludeFieldsWithoutExposeAnnotation();

        return builder;
    }

}
