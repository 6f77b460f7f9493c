/*
 * Turns a Gson tree into an Entity by writing it back to text, parsing that with org.json and
 * passing the JSONObject to Entity.buildEntity.
 */
package com.garvovex.intellicenter2.application.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.garvovex.intellicenter2.data.model.Entity;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class EntityDeserializer implements JsonDeserializer<Entity> {

	@Override
	public Entity deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
			throws JsonParseException {
        try {
            // The round trip through toString lets Gson feed Entity's org.json-based factory.
            return Entity.buildEntity(new JSONObject(element.toString()));
        } catch (JSONException e) {
            // A JSONException is only logged, and the method falls through to return null, so
            // callers get a null Entity rather than a JsonParseException.
            Timber.e(e, "Failed to de-serialize Entity.");
        }
        return null;
    }
}
