/*
 * Maps JSON to plain objects and back by reflection over each class's public fields. On the read
 * side, fromJson, fromJsonArray and fromJsonList parse text, then jsonObjectToBean creates an
 * instance through its no-arg constructor and setField fills each public field by whether its type
 * is an array, a collection, a simple value or a nested bean, recursing through the same
 * converters. On the write side, toJson passes the value to writeValue, which dispatches to
 * writeBean, writeArray or writeCollection, all appending to one JSONStringer. Parse and
 * reflection errors are printed and swallowed, so they show up as null results or unset fields.
 */
package app.prefs;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonUtil {
    public static boolean isArray(Class<?> clazz) {
        return clazz != null && clazz.isArray();
    }

    /**
     * Any non-null class that is not a simple type, array or collection counts as a bean, Map and
     * Object included, and is read or written through its public fields.
     */
    private static boolean isBean(Class<?> clazz) {
        return clazz != null && !isSimpleType(clazz) && !isArray(clazz) && !isCollection(clazz);
    }

    public static boolean isBoolean(Class<?> clazz) {
        return clazz != null
                && (boolean.class.isAssignableFrom(clazz) || Boolean.class
                .isAssignableFrom(clazz));
    }

    public static boolean isCollection(Class<?> clazz) {
        return clazz != null && Collection.class.isAssignableFrom(clazz);
    }

    public static boolean isNumber(Class<?> clazz) {
        return clazz != null
                && (byte.class.isAssignableFrom(clazz)
                || short.class.isAssignableFrom(clazz)
                || int.class.isAssignableFrom(clazz)
                || long.class.isAssignableFrom(clazz)
                || float.class.isAssignableFrom(clazz)
                || double.class.isAssignableFrom(clazz) || Number.class
                .isAssignableFrom(clazz));
    }

    private static boolean isSimpleType(Class<?> clazz) {
        return isBoolean(clazz) || isNumber(clazz) || isString(clazz);
    }

    public static boolean isString(Class<?> clazz) {
        return clazz != null
                && (String.class.isAssignableFrom(clazz)
                || char.class.isAssignableFrom(clazz) || Character.class
                .isAssignableFrom(clazz));
    }

    /**
     * Only a JSONObject argument is compared with JSONObject.NULL. Any other argument, JSONArray
     * included, counts as null only when it is null.
     */
    private static boolean isJsonNull(Object obj) {
        if (obj instanceof JSONObject)
            return JSONObject.NULL.equals(obj);
        else
            return obj == null;
    }

    /**
     * Reads one public field from json by the field's name. A missing key, or an array, collection
     * or bean field whose value is of another JSON kind, leaves the field unchanged because the
     * opt getters return null. Exceptions are printed here, so one bad field does not stop the
     * caller's loop over the others.
     */
    private static void setField(Object entity, Field field, JSONObject json) {
        String fieldName = field.getName();
        Class<?> type = field.getType();
        try {
            if (isArray(type)) {
                Class<?> itemType = type.getComponentType();
                JSONArray arrayJson = json.optJSONArray(fieldName);
                if (!isJsonNull(arrayJson)) {
                    field.set(entity, jsonArrayToArray(arrayJson, itemType));
                }
            } else if (isCollection(type)) {
                // item class taken from the field's generic type argument
                Class<?> itemType = null;
                Type temp = field.getGenericType();
                if (temp instanceof ParameterizedType) {
                    Type[] ts = ((ParameterizedType) temp)
                            .getActualTypeArguments();
                    // Only the first type argument is used, e.g. Item for List<Item>. A raw field
                    // leaves itemType null, so collectionFromJson returns null and the field is
                    // set to null. A wildcard or nested generic argument fails the Class cast and
                    // is caught below.
                    if (ts != null && ts.length > 0)
                        itemType = (Class<?>) ts[0];
                }

                JSONArray arrayJson = json.optJSONArray(fieldName);
                if (!isJsonNull(arrayJson)) {
                    field.set(entity,
                            collectionFromJson(arrayJson, type, itemType));
                }
            } else if (isSimpleType(type)) {
                // opt returns the parsed value as it is, such as an Integer for 5. field.set
                // accepts it only when it unboxes or widens to the field type, so an Integer fits
                // an int or long field but not a Long or String field, and the mismatch is printed
                // below.
                Object obj = json.opt(fieldName);
                if (obj != null)
                    field.set(entity, obj);
            } else if (isBean(type)) {
                JSONObject jsonObj = json.optJSONObject(fieldName);
                if (!isJsonNull(jsonObj))
                    field.set(entity, jsonObjectToBean(jsonObj, type));
            } else
                throw new Exception("unknow type!");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static <T> T createInstance(Class<T> clazz) {
        if (clazz == null)
            return null;
        T t = null;
        try {
            // newInstance needs an accessible no-arg constructor. Interfaces, abstract classes and
            // classes without one throw, the exception is printed, and null is returned.
            t = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> T jsonObjectToBean(JSONObject json, Class<T> clazz) {
        if (json == null || clazz == null || JSONObject.NULL.equals(json))
            return null;
        T t = createInstance(clazz);
        if (t == null)
            return null;

        // getFields returns public fields only, inherited ones included. Non-public fields, and
        // fields whose key is absent from json, keep their constructor values.
        Field[] fields = clazz.getFields();
        for (Field field : fields)
            setField(t, field, json);

        return t;
    }

    public static <T> T fromJson(String str, Class<T> clazz) {
        if (clazz == null || str == null || str.length() == 0)
            return null;

        JSONObject json = null;
        try {
            // Malformed text is printed and leaves json null, so the method returns null rather
            // than throwing.
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isJsonNull(json))
            return null;
        return jsonObjectToBean(json, clazz);
    }

    public static <T> T[] jsonArrayToArray(JSONArray jsonArray, Class<T> clazz) {
        if (clazz == null || isJsonNull(jsonArray))
            return null;
        // The result has one slot per JSON element. An element that is not a JSON object makes
        // getJSONObject throw and leaves that slot null, so [{"a":1}, 5] gives a length-2 array
        // with slot 1 null.
        int len = jsonArray.length();
        @SuppressWarnings("unchecked")
        T[] t = (T[]) Array.newInstance(clazz, len);
        for (int i = 0; i < len; i++)
            try {
                t[i] = jsonObjectToBean(jsonArray.getJSONObject(i), clazz);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return t;
    }

    public static <T> T[] fromJsonArray(String str, Class<T> clazz) {
        if (clazz == null || str == null || str.length() == 0)
            return null;

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isJsonNull(jsonArray))
            return null;

        return jsonArrayToArray(jsonArray, clazz);
    }

    /**
     * cls must be a concrete Collection with a no-arg constructor, or a supertype of ArrayList
     * such as List, which is filled as an ArrayList. Any other interface makes createInstance
     * return null, and the first add then throws NullPointerException.
     */
    public static <T> Collection<T> collectionFromJson(
            JSONArray jsonArray, Class<?> cls, Class<T> itemCls) {
        if (cls == null || itemCls == null || isJsonNull(jsonArray))
            return null;
        @SuppressWarnings("unchecked")
        Collection<T> collection = cls.isAssignableFrom(ArrayList.class)
                ? new ArrayList<T>() : (Collection<T>) createInstance(cls);
        // Unlike jsonArrayToArray, an element that is not a JSON object throws before add, so it
        // is skipped and the collection ends up shorter than the JSON array.
        for (int i = 0; i < jsonArray.length(); i++)
            try {
                collection.add(jsonObjectToBean(jsonArray.getJSONObject(i), itemCls));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return collection;
    }

    public static <T> Collection<T> fromJsonList(String str, Class<?> cls, Class<T> itemCls) {
        if (cls == null || itemCls == null || str == null || str.length() == 0)
            return null;

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isJsonNull(jsonArray))
            return null;

        return collectionFromJson(jsonArray, cls, itemCls);
    }

    private static void writeValue(JSONStringer stringer, Object value) {
        if (isJsonNull(value)) {
            try {
                stringer.value(null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        Class<?> cls = value.getClass();

        // Booleans, numbers and strings fall through to stringer.value. Everything else is
        // expanded by its structure, so a bean's nested beans, arrays and collections recurse back
        // through here.
        if (isBean(cls))
            writeBean(stringer, value);
        else if (isArray(cls))
            writeArray(stringer, value);
        else if (isCollection(cls))
            writeCollection(stringer, (Collection<?>) value);
        else {
            try {
                stringer.value(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void writeBean(JSONStringer stringer, Object bean) {
        try {
            stringer.object();
            Field[] fields = bean.getClass().getFields();
            for (Field field : fields) {
                Object value = field.get(bean);
                // Inside an object, JSONStringer needs each key before its value, which is why
                // writeValue follows key for every public field.
                stringer.key(field.getName());
                writeValue(stringer, value);
            }
            stringer.endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeCollection(JSONStringer stringer, Collection<?> c) {
        try {
            stringer.array();
            for (Object obj : c)
                writeValue(stringer, obj);
            stringer.endArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeArray(JSONStringer stringer, Object array) {
        try {
            stringer.array();
            // Array.get boxes primitive elements, so int[] and other primitive arrays are written
            // element by element like object arrays.
            for (int i = 0; i < Array.getLength(array); i++)
                writeValue(stringer, Array.get(array, i));
            stringer.endArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 可以处理Bean,Array,Collection */
    public static String toJson(Object obj) {
        JSONStringer stringer = new JSONStringer();
        writeValue(stringer, obj);
        return stringer.toString();
    }
}
