/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (com.google.firebase:firebase-database): a copy of the data
 * at a place of the in-memory database. getValue(Class) makes the model object as Firebase does: the class's public
 * no-argument constructor, then a setter (or public field) for each stored property.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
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

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null || !(value instanceof Map)) {
            return (T) value;
        }
        try {
            T model = valueType.getConstructor().newInstance();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                String property = entry.getKey();
                String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
                boolean set = false;
                for (Method method : valueType.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        method.invoke(model, cast(entry.getValue(), method.getParameterTypes()[0]));
                        set = true;
                        break;
                    }
                }
                if (!set) {
                    try {
                        Field field = valueType.getField(property);
                        field.set(model, cast(entry.getValue(), field.getType()));
                    } catch (NoSuchFieldException e) {
                        // Firebase skips a property that the class does not have
                    }
                }
            }
            return model;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + valueType.getName() + " does not define a no-argument constructor.");
        } catch (Exception e) {
            throw new RuntimeException("Could not deserialize to " + valueType.getName(), e);
        }
    }

    private static Object cast(Object stored, Class<?> type) {
        if (stored instanceof Number) {
            Number number = (Number) stored;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        return stored;
    }
}
