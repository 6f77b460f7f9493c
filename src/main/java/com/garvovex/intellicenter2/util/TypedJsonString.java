package com.garvovex.intellicenter2.util;

import retrofit.mime.TypedString;

/**
 * A {@link TypedString} with {@literal application/json} type.
 */
public class TypedJsonString extends TypedString {
    public TypedJsonString(String body) {
        super(body);
    }

    @Override
    public String mimeType() {
        // Sent as the request's Content-Type instead of TypedString's plain-text type.
        return "application/json";
    }
}
