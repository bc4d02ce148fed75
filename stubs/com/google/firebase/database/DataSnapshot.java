/* Stand-in for Firebase's Realtime Database DataSnapshot: the value of a location as a listener
 * heard it. See FirebaseDatabase in stubs/. */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    public Object getValue() {
        return value;
    }

    /** The value as type: a String or number as it is, a branch built back into a bean through its setters. */
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        // A number is cast here, not converted, so a Long asked for as Double throws
        // ClassCastException; Firebase's mapper converts between number types.
        if (!(value instanceof Map) || type.isInstance(value) || type == String.class) return type.cast(value);
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Method method : type.getMethods()) {
                if (!method.getName().startsWith("set") || method.getParameterTypes().length != 1) continue;
                Object property = ((Map<?, ?>) value).get(FirebaseDatabase.propertyName(method.getName()));
                Class<?> propertyType = method.getParameterTypes()[0];
                if (property instanceof Number && (propertyType == long.class || propertyType == Long.class))
                    property = ((Number) property).longValue();
                if (property != null) method.invoke(bean, property);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't convert " + key + " to " + type.getName(), e);
        }
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }
}
