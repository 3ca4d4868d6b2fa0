// Part of the Cloud Firestore stand-in (the SDK's object mapping): turns written values into the
// forms Firestore stores and hands back (whole numbers as Long, Float as Double, lists and maps as
// copies, other objects as maps of their public fields and getters, named by @PropertyName where
// present), and fills objects from stored fields by field and setter names.
package com.google.firebase.firestore;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns written values into the forms the in-memory Firestore stores, and fills objects back from
 * them; an array, which the SDK rejects with IllegalArgumentException, falls through to the object
 * branch here and becomes an empty map.
 */
final class CustomClassMapper {
    private CustomClassMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> fields) {
        return (Map<String, Object>) encode(fields);
    }

    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof Date) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(encode(item));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // A non-string key fails here with ClassCastException, where the SDK throws
                // IllegalArgumentException.
                map.put((String) entry.getKey(), encode(entry.getValue()));
            }
            return map;
        }
        try {
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    map.put(name(field, field.getName()), encode(field.get(value)));
                }
            }
            for (Method method : value.getClass().getMethods()) {
                String methodName = method.getName();
                int prefix = methodName.startsWith("get") ? 3
                        : methodName.startsWith("is") && method.getReturnType() == boolean.class ? 2 : 0;
                if (prefix > 0 && methodName.length() > prefix && method.getParameterTypes().length == 0
                        && !Modifier.isStatic(method.getModifiers()) && method.getReturnType() != void.class
                        && !methodName.equals("getClass")) {
                    map.put(name(method, decapitalize(methodName.substring(prefix))), encode(method.invoke(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize " + value.getClass().getName(), e);
        }
        return map;
    }

    static <T> T toObject(Map<String, Object> fields, Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                for (Field field : clazz.getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && name(field, field.getName()).equals(entry.getKey())) {
                        field.set(object, convert(entry.getValue(), field.getType()));
                    }
                }
                for (Method method : clazz.getMethods()) {
                    String methodName = method.getName();
                    if (methodName.startsWith("set") && methodName.length() > 3 && method.getParameterTypes().length == 1
                            && name(method, decapitalize(methodName.substring(3))).equals(entry.getKey())) {
                        method.invoke(object, convert(entry.getValue(), method.getParameterTypes()[0]));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + clazz.getName(), e);
        }
    }

    /**
     * Only numbers are converted, so a stored string or map meeting an enum or custom-class field
     * or setter is passed as is and rejected by reflection, whereas the SDK builds the enum or
     * nested object.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
        }
        return value;
    }

    private static String name(AnnotatedElement element, String defaultName) {
        PropertyName propertyName = element.getAnnotation(PropertyName.class);
        return propertyName != null ? propertyName.value() : defaultName;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
