// Stand-in for the Firebase realtime database (FirebaseDatabase): one in-memory JSON tree per process.
// Maps are copied along the written path, so a snapshot taken earlier never changes.
// denyWrites is the stand-in's own, for tests: it plays the server's security rules.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private Object root;
    private final List<Map.Entry<Query, ValueEventListener>> listeners = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        // Keys with . # $ [ or ] pass here; Firebase throws a DatabaseException for them.
        return new DatabaseReference(String.join("/", segments(path)));
    }

    static List<String> segments(String path) {
        List<String> list = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) list.add(s);
        }
        return list;
    }

    static Object valueAt(Object node, String path) {
        for (String s : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return node;
    }

    Object read(String path) {
        return valueAt(root, path);
    }

    /** Refuses, from now on, every write at, under or above one of paths (none: all writes are allowed). */
    public void denyWrites(String... paths) {
        denied.clear();
        denied.addAll(Arrays.asList(paths));
    }

    boolean allowed(String path) {
        String p = String.join("/", segments(path));
        for (String d : denied) {
            if (overlap(p, d)) return false;
        }
        return true;
    }

    // Paths a and b are the same, or one lies under the other (the root is above all).
    private static boolean overlap(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    void write(String path, Object value) {
        if (value instanceof ServerValue.Increment) {
            Object old = read(path);
            long delta = ((ServerValue.Increment) value).delta;
            value = old instanceof Double ? (Double) old + delta : (old instanceof Long ? (Long) old : 0L) + delta;
        }
        root = replace(root, segments(path), 0, toTree(value));
    }

    private static Object replace(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = new HashMap<>();
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = replace(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    // Turns what the app writes into tree values: Map, String, Long, Double, Boolean; null removes.
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> map = new HashMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put(String.valueOf(e.getKey()), toTree(e.getValue()));
            } else {
                for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        // Every instance field, private ones too, is written here; Firebase maps
                        // only public fields and getters.
                        if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) continue;
                        f.setAccessible(true);
                        map.put(f.getName(), toTree(f.get(value)));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        map.values().removeIf(v -> v == null);
        return map.isEmpty() ? null : map;
    }

    void listen(Query query, ValueEventListener listener, boolean keep) {
        if (keep) listeners.add(new AbstractMap.SimpleEntry<>(query, listener));
        post(query, listener, keep);
    }

    // A write at path fires the listeners at, under and above it.
    void changed(String path) {
        // Listeners fire even when the write left their value unchanged; Firebase raises value
        // events only on a change.
        for (Map.Entry<Query, ValueEventListener> e : new ArrayList<>(listeners)) {
            if (overlap(e.getKey().path, path)) {
                post(e.getKey(), e.getValue(), true);
            }
        }
    }

    void unlisten(Query query, ValueEventListener listener) {
        listeners.removeIf(e -> e.getKey().path.equals(query.path) && e.getValue() == listener);
    }

    // A kept listener that is removed before its turn comes is not called.
    private void post(Query query, ValueEventListener listener, boolean keep) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean listening = false;
            for (Map.Entry<Query, ValueEventListener> e : listeners) listening |= e.getValue() == listener;
            if (listening || !keep) listener.onDataChange(query.snapshot());
        });
    }
}
