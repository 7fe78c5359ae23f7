package com.tencent.imsdk.android.tools.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the IMSDK JSON bean base: the JSON constructors fill the subclass's @JsonProp
 * fields (String, int, long, boolean, double, nested JsonSerializable built through its
 * (JSONObject) constructor); a missing or null key leaves the field as it is. Holds no state, so
 * Serializable subclasses stay serializable. Subclass field initializers run after the filling.
 */
public class JsonSerializable {
    public JsonSerializable() {
    }

    public JsonSerializable(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public JsonSerializable(JSONObject json) throws JSONException {
        for (Field f : props()) {
            String key = f.getAnnotation(JsonProp.class).value();
            if (json.isNull(key)) {
                continue;
            }
            Class<?> type = f.getType();
            try {
                if (type == String.class) {
                    f.set(this, json.getString(key));
                } else if (type == int.class) {
                    f.setInt(this, json.getInt(key));
                } else if (type == long.class) {
                    f.setLong(this, json.getLong(key));
                } else if (type == boolean.class) {
                    f.setBoolean(this, json.getBoolean(key));
                } else if (type == double.class) {
                    f.setDouble(this, json.getDouble(key));
                } else if (JsonSerializable.class.isAssignableFrom(type)) {
                    f.set(this, type.getConstructor(JSONObject.class).newInstance(json.getJSONObject(key)));
                }
            } catch (ReflectiveOperationException e) {
                throw new JSONException(key + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    /** The JSON text of the @JsonProp fields (null fields left out). */
    public String toUnityString() {
        try {
            return toJson().toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private JSONObject toJson() throws JSONException, IllegalAccessException {
        JSONObject json = new JSONObject();
        for (Field f : props()) {
            Object value = f.get(this);
            json.put(f.getAnnotation(JsonProp.class).value(),
                    value instanceof JsonSerializable ? ((JsonSerializable) value).toJson() : value);
        }
        return json;
    }

    private List<Field> props() {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = getClass(); c != JsonSerializable.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(JsonProp.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}
