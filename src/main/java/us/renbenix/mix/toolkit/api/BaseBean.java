package us.renbenix.mix.toolkit.api;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for beans parsed from and formed to json.
 */
public abstract class BaseBean<T> implements Serializable {

    /**
     * A null string leaves this bean unchanged. Parsed values are copied into this instance, not
     * returned.
     */
    public void parseJsonToObj(String jsonString) throws JSONException {
        if (jsonString != null) {
            // Works only when the concrete subclass extends BaseBean<Foo> directly: the type
            // argument is read from that superclass, and any other hierarchy fails the
            // ParameterizedType cast.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            Gson gson = new Gson();
            T fromJson = gson.<T>fromJson(jsonString, type);
            if (isValid(fromJson)) {
                try {
                    // Exceptions from copying are rethrown as JSONException, so the caller gets an
                    // error for them.
                    copy(fromJson, this);
                } catch (Exception e) {
                    JSONException jsonException = new JSONException("Failed to parse json: " + e.getMessage());
                    jsonException.initCause(e);
                    throw jsonException;
                }
            } else {
                throw new JSONException("Failed to parse json: Lost attributes.");
            }
        }
    }

    /**
     * Returns null for a null object and throws if isValid rejects it.
     */
    public JSONObject formJsonFromObj(T object) throws JSONException {
        if (object == null) {
            return null;
        }
        if (isValid(object)) {
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            Gson gson = new Gson();
            String jsonStr = gson.toJson(object, type);
            return new JSONObject(jsonStr);
        } else {
            throw new JSONException("Failed to form json: Lost attributes.");
        }
    }

    public String toJsonString(T object) throws JSONException {
        if (object == null) {
            return null;
        }
        if (isValid(object)) {
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            Gson gson = new Gson();
            String jsonStr = gson.toJson(object, type);
            return jsonStr;
        } else {
            throw new JSONException("Failed to form json: Lost attributes.");
        }
    }

    /**
     * Check every property is valid.
     *
     * @return true when all the properties are valid.
     */
    protected abstract boolean isValid(T object);

    /**
     * Check whether all the properties are valid.
     *
     * @return true when all the properties are valid.
     */
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (o.getClass() != this.getClass()) {
            return false;
        }

        BaseBean other = (BaseBean) o;
        // Two beans of the same class count as equal when their hashCode values match and their
        // fields, written as json, are the same.
        if (hashCode() != other.hashCode()) {
            return false;
        }

        return new Gson().toJson(this).equals(new Gson().toJson(other));
    }

    // Copies every getXxx value of src into the matching setXxx of target.
    private void copy(Object src, Object target) throws Exception {
        Method[] srcMethods = src.getClass().getMethods();
        Method[] targetMethods = target.getClass().getMethods();
        for (Method getter : srcMethods) {
            String getterName = getter.getName();
            // Pairs methods by the text after the three-letter prefix, e.g. getName with setName.
            // Every matching setter receives the getter's result.
            String getterProperty = getterName.substring(3, getterName.length());

            if (getterName.startsWith("get")) {
                for (Method setter : targetMethods) {
                    String setterName = setter.getName();
                    String setterProperty = setterName.substring(3, setterName.length());
                    if (setterName.startsWith("set") && setterProperty.equals(getterProperty)) {
                        setter.invoke(target, getter.invoke(src, new Object[]{}));
                    }
                }

            }
        }


    }

}
