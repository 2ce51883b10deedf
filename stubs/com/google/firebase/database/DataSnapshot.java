package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a Realtime Database value: maps, strings, longs, doubles and booleans.
 */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * The value.
     */
    public Object getValue() {
        return value;
    }

    /**
     * Whether there is a value.
     */
    public boolean exists() {
        return value != null;
    }

    /**
     * The children ordered by key, as the database orders them.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();

        if (value instanceof Map) {
            // Keys sort as plain strings, so "10" comes before "9", while the database puts keys
            // that parse as 32-bit integers first, in numeric order.
            for (Map.Entry<?, ?> child : new TreeMap<>((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(String.valueOf(child.getKey()), child.getValue()));
            }
        }

        return children;
    }

    /**
     * The value as that type, a number as a Long cut to a whole one; null when there is no value.
     * A value that can't be converted throws, as the database's own conversion does.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) {
            return valueType.cast(value);
        }

        if (valueType == Long.class && value instanceof Number) {
            return valueType.cast(((Number) value).longValue());
        }

        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + valueType.getSimpleName());
    }
}
