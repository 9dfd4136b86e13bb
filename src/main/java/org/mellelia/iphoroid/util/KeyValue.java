package org.mellelia.iphoroid.util;

/**
 * Read-only key/value pair, visible only within org.mellelia.iphoroid.util.
 */
interface KeyValue<K, V> {
    K getKey();
    V getValue();
}
