// Stand-in for the Firebase realtime database snapshot (DataSnapshot): a value of the tree as it was when read.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.segments(path);
        return new DataSnapshot(segments.get(segments.size() - 1), FirebaseDatabase.valueAt(value, path), null);
    }

    // Children in key order (numeric keys by number first), or by the child's value after orderByChild.
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue(), null));
            }
        }
        children.sort((a, b) -> {
            int c = orderBy == null ? 0 : compareValues(FirebaseDatabase.valueAt(a.value, orderBy), FirebaseDatabase.valueAt(b.value, orderBy));
            return c != 0 ? c : compareKeys(a.key, b.key);
        });
        return children;
    }

    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    private static int compareKeys(String a, String b) {
        Long x = number(a), y = number(b);
        if (x != null && y != null) return Long.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static Long number(String key) {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // null, then false/true, then numbers, then strings, then objects.
    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    private static Object convert(Object v, Class<?> type) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
        }
        if (v instanceof Map && !type.isInstance(v)) return toModel((Map<String, Object>) v, type);
        if (type == boolean.class) return v instanceof Boolean ? v : null;
        // A value of a type other than the one asked for gives null in this stub, whereas Firebase
        // throws a DatabaseException.
        return type.isInstance(v) ? v : null;
    }

    // A model class filled field by field from the names of the children.
    private static Object toModel(Map<String, Object> map, Class<?> type) {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object model = constructor.newInstance();
            // Firebase fills a model only through public fields and setters and honours
            // @PropertyName; this stub sets every non-static, non-final declared field by its own
            // name, private fields included.
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                    Object fieldValue = convert(map.get(f.getName()), f.getType());
                    if (fieldValue == null) continue;
                    f.setAccessible(true);
                    f.set(model, fieldValue);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
