package com.garvovex.intellicenter2.application.model;

/**
 * Result of GetGTimeZone, which performs no lookup and always returns null.
 */
public class GTimeZone {
}
