/*
 * Holds a mutable pair of strings, a key and a value.
 */
package com.jalreno.ads;

class StringPair {
    StringPair(String k, String v) {
        key = k;
        value = v;
    }

    public String key;
    public String value;
}
