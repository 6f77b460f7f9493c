/*
 * Builds the command JSON for an Entity: the object name and type at the top level when present,
 * plus a params object with each non-null parameter written as a string.
 */
package com.garvovex.intellicenter2.application.gson;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garvovex.intellicenter2.data.model.Entity;

import java.lang.reflect.Type;
import java.util.Map;

public class EntitySerializer implements JsonSerializer<Entity> {

	@Override
    public JsonElement serialize(final Entity entity, final Type type,
		final JsonSerializationContext context) {

        JsonObject cmdObj = new JsonObject ();
        // objnam and objtyp are left out entirely when null or empty, not written as empty
        // strings.
        if (!TextUtils.isEmpty(entity.getObjectName())) {
            cmdObj.add("objnam", new JsonPrimitive(entity.getObjectName()));
        }

        if (!TextUtils.isEmpty(entity.getObjectType())) {
            cmdObj.add("objtyp", new JsonPrimitive(entity.getObjectType()));
        }

        JsonObject params = new JsonObject();
        String key;
        Object value;
        Log.i("devoloTest", "params" + params);
        // getParams() must not return null, or this loop throws.
        for (Map.Entry<String, Object> pair : entity.getParams().entrySet()) {
            key = pair.getKey();
            value = pair.getValue();

            // Null values are skipped, so a key mapped to null never reaches the output.
            if (pair.getValue() != null) {
                Log.i("devoloTest", "key" + key);
                Log.i("devoloTest", "value" + value);
                // Every value goes through toString into a JSON string, so an Integer 5 becomes
                // "5" and Boolean true becomes "true".
                params.add(key, new JsonPrimitive(value.toString()));
            }
        }
        // params is always added, as {} when no entry qualifies.
        cmdObj.add("params", params);
        return cmdObj;
    }
}
