/*
 * Function-like callback; an implementation may return null, as LayoutHeightSetter does.
 */
package com.jalreno.ads;

/**
 * Gets each animated value, as a String.
 */
interface Mapper {
    Object apply(Object value);
}
