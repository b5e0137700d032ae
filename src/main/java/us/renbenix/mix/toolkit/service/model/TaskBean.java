/*
 * Base class for serializable task models that convert to and from JSON with Gson. A subclass
 * declares itself as TaskBean<T>, and both conversions read T from that declaration and check the
 * result with the subclass's isValid(T). parseJsonToObj fills the current instance in place by
 * parsing into a temporary T and then copying each getter's value onto the setter of the same name
 * through reflection.
 */
package us.renbenix.mix.toolkit.service.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskBean<T> implements Serializable{


    /**
     * A null json leaves the object unchanged. A parsed object that fails isValid(T) throws
     * JSONException, while reflection errors during the copy are only printed, which can leave the
     * object partly filled.
     */
    public void parseJsonToObj(String json) throws JSONException {
        if (json != null) {
            // Works only when the runtime class directly extends a parameterized TaskBean, because
            // otherwise the generic superclass is not a ParameterizedType and the cast throws.
            Type type = ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            Gson gson = new Gson();
            T tmp = gson.fromJson(json, type);

            if (this.isValid(tmp)) {
                try {
                    copy(tmp, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                throw new JSONException("Failed to parse json: Lost attributes.");
            }
        }
    }

    /**
     * Returns null for a null object, throws when isValid(T) rejects it, and otherwise rebuilds
     * Gson's output as an org.json JSONObject.
     */
    public JSONObject getJsonFromObj(T obj) throws JSONException {
        if (obj == null) {
            return null;
        } else if (!isValid(obj)){
            throw new JSONException("Failed to form json: Lost attributes.");
        } else {
            Type type = ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            Gson gson = new Gson();
            String json2 = gson.toJson(obj, type);

            JSONObject jsonObject = new JSONObject(json2);

            return jsonObject;
        }
    }

    protected abstract boolean isValid(T obj);

    /**
     * This no-argument form always returns true; the validity checks happen in the abstract
     * isValid(T).
     */
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (null != object) {
            if (this == object) {
                result = true;
            } else {
                if (object.getClass() == getClass()) {
                    if (this.hashCode() == object.hashCode()) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Pairs each public getXxx on src with every public setXxx on dest that has the same suffix,
     * for example getName with setName, and passes the getter's value to the setter.
     */
    private void copy(Object src, Object dest) throws Exception {
        Method[] methodSrc = src.getClass().getMethods();
        Method[] methodDes = dest.getClass().getMethods();

        for(int i = 0; i < methodSrc.length; i++){
            String getMethodName = methodSrc[i].getName();
            String tempfieldName = getMethodName.substring(3, getMethodName.length());

            if(getMethodName.startsWith("get")){

                for(int j = 0; j < methodDes.length; j++){
                    String setMethodName = methodDes[j].getName();
                    String spMethodName = setMethodName.substring(3, setMethodName.length());

                    if (setMethodName.startsWith("set") && spMethodName.equals(tempfieldName)){
                        // Getters are called with no arguments. A setter whose parameter type
                        // doesn't accept the getter's value throws, ending the copy part-way.
                        Object[] obj = new Object[0];
                        Object v = methodSrc[i].invoke(src, obj);
                        obj = new Object[]{v};
                        methodDes[j].invoke(dest, obj);
                    }
                }

            }

        }
    }

}
