/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (com.google.firebase:firebase-database), an outside
 * service not to be had here. Each database is a tree kept in memory, named by its URL: getInstance() is the app's
 * own project's database (its URL is DEFAULT_URL, what google-services.json would give), getReferenceFromUrl(url)
 * reaches the database that the URL names (so the default database's own URL names the same one) at the URL's path.
 * Written values are stored as the database stores them (objects as maps of their getter properties), and every
 * query that listens under the written path hears of it on the main thread, as Firebase reports events.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    static final String DEFAULT_URL = "https://best-chat.firebaseio.com";

    private static final Map<String, FirebaseDatabase> databases = new HashMap<>();

    private final Map<String, Object> root = new TreeMap<>();
    private final List<Object[]> listeners = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return named(DEFAULT_URL);
    }

    private static synchronized FirebaseDatabase named(String url) {
        URI uri = URI.create(url);
        String name = uri.getScheme() + "://" + uri.getHost();
        FirebaseDatabase database = databases.get(name);
        if (database == null) {
            database = new FirebaseDatabase();
            databases.put(name, database);
        }
        return database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        String path = URI.create(url).getPath();
        return new DatabaseReference(named(url), path == null ? "" : path);
    }

    /** Stores value (already in stored form, or null to delete) at path and tells the queries listening there. */
    @SuppressWarnings("unchecked")
    synchronized void set(List<String> path, Object value) {
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            Object child = node.get(path.get(i));
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>();
                node.put(path.get(i), child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) {
            node.remove(path.get(path.size() - 1));
        } else {
            node.put(path.get(path.size() - 1), value);
        }
        for (Object[] listener : listeners) {
            Query query = (Query) listener[0];
            if (query.path.size() <= path.size() ? path.subList(0, query.path.size()).equals(query.path)
                    : query.path.subList(0, path.size()).equals(path)) {
                tell(query, (ValueEventListener) listener[1]);
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener) {
        listeners.add(new Object[] {query, listener});
        tell(query, listener);
    }

    synchronized void unlisten(ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[1] == listener) {
                listeners.remove(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void tell(Query query, final ValueEventListener listener) {
        Object node = root;
        for (String key : query.path) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        String key = query.path.isEmpty() ? null : query.path.get(query.path.size() - 1);
        if (node instanceof Map && query.limit > 0) {
            List<String> keys = new ArrayList<>(((Map<String, Object>) node).keySet());
            Map<String, Object> last = new TreeMap<>();
            for (String k : keys.subList(Math.max(0, keys.size() - query.limit), keys.size())) {
                last.put(k, ((Map<String, Object>) node).get(k));
            }
            node = last;
        }
        final DataSnapshot snapshot = new DataSnapshot(key, copy(node));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /** A value in the form the database stores: strings, booleans, longs, doubles, and maps for objects. */
    @SuppressWarnings("unchecked")
    static Object stored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            return number.doubleValue() == number.longValue() ? (Object) number.longValue() : (Object) number.doubleValue();
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), stored(entry.getValue()));
            }
            return map;
        }
        try {
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || getter.getParameterTypes().length != 0
                        || getter.getDeclaringClass() == Object.class) {
                    continue;
                }
                String property = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                Object propertyValue = stored(getter.invoke(value));
                if (propertyValue != null) {
                    map.put(property, propertyValue);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not serialize " + value.getClass().getName(), e);
        }
        return map;
    }
}
