/*
 * Stand-in for Firebase's Realtime Database, whose library and server can't be had here.
 * One tree of values, held in memory for the running app: a String, number or boolean is stored
 * as it is, a bean as a branch of its properties (getUser_id -> "user_id"). Listeners hear the
 * value of their location once, then again after each write that changes it, always later on
 * the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    /**
     * Keys sort as plain strings here, so "10" comes before "9"; Firebase puts integer-like keys
     * first, in numeric order.
     */
    private final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastPushId;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseDatabase(app);
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** A fresh key; later keys sort after earlier ones. */
    String pushKey() {
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        // Keys here are "-" and 16 digits; Firebase's push ids are 20 characters long.
        return String.format(Locale.US, "-%016d", lastPushId);
    }

    /** A copy of the value at path: a String, number, boolean, a Map for a branch, or null. */
    Object read(List<String> path) {
        Object value = root;
        for (String name : path) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(name);
        }
        return copy(value);
    }

    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        Object stored = toStored(value);
        if (path.isEmpty()) {
            root.clear();
            if (stored instanceof Map) root.putAll((Map<String, Object>) stored);
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> parent = root;
            for (String name : path.subList(0, path.size() - 1)) {
                parents.add(parent);
                Object child = parent.get(name);
                if (!(child instanceof Map)) {
                    child = new TreeMap<String, Object>();
                    parent.put(name, child);
                }
                parent = (Map<String, Object>) child;
            }
            String key = path.get(path.size() - 1);
            if (stored != null) {
                parent.put(key, stored);
            } else {
                parent.remove(key);
                // a branch left empty is no longer stored
                for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    parent = parents.get(i);
                }
            }
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            if (!registration.pending && !Objects.equals(registration.query.read(), registration.lastValue))
                post(registration);
        }
    }

    void listen(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, once);
        registrations.add(registration);
        post(registration);
    }

    void stopListening(Query where, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && where.covers(registration.query)) registrations.remove(registration);
        }
    }

    private void post(final Registration registration) {
        registration.pending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                registration.pending = false;
                if (!registrations.contains(registration)) return;
                if (registration.once) registrations.remove(registration);
                registration.lastValue = registration.query.read();
                registration.listener.onDataChange(new DataSnapshot(registration.query.key(), registration.lastValue));
            }
        });
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /** A value as the tree holds it: a bean becomes a branch of its non-null properties. */
    private static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean)
            return value;
        Map<String, Object> branch = new TreeMap<>();
        // Only get accessors count here; Firebase also reads isX boolean getters and public
        // fields.
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
                    && method.getDeclaringClass() != Object.class) {
                try {
                    Object property = toStored(method.invoke(value));
                    if (property != null) branch.put(propertyName(name), property);
                } catch (Exception e) {
                    throw new RuntimeException("Can't store " + name + " of " + value.getClass().getName(), e);
                }
            }
        }
        return branch.isEmpty() ? null : branch;
    }

    /** getUser_id and setUser_id -> "user_id", getUserType -> "userType". */
    static String propertyName(String accessor) {
        // Only the first letter is lowered here, so getURL gives "uRL"; Firebase lowers every
        // leading capital and gives "url".
        return Character.toLowerCase(accessor.charAt(3)) + accessor.substring(4);
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        boolean pending;
        Object lastValue;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
