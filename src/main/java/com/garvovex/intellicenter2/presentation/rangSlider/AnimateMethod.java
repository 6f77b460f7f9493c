/*
 * Marker annotation for methods with source-only retention, so it is not present at runtime or
 * through reflection.
 */
package com.garvovex.intellicenter2.presentation.rangSlider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD})
public @interface AnimateMethod {
}
