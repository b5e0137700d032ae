package us.renbenix.mix.effects.model.entity.param;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The configurable parameters of an effect, grouped by item kind in insertion order, stored as
 * {"items":{"floatItems":[{...,"type":"FloatItem"}],"vecItems":[...]}}. Gson reads a Param from
 * that object or from a string holding it, and builds each item as the subclass its type names.
 */
@JsonAdapter(Param.GsonAdapter.class)
public class Param implements Cloneable {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private static final java.lang.reflect.Type ITEMS_TYPE = new TypeToken<Map<String, List<ParamItem>>>() {
    }.getType();

    @Expose
    public Map<String, List<ParamItem>> items = new LinkedHashMap<String, List<ParamItem>>();

    /**
     * Appends the item to the group of its class, e.g. a ParamFloatItem to "floatItems".
     */
    public void addParamItem(ParamItem item) {
        String itemsKey = getItemsKey(item.getClass().getSimpleName());
        List<ParamItem> itemList = items.get(itemsKey);
        if (itemList == null) {
            itemList = new ArrayList<ParamItem>();
            items.put(itemsKey, itemList);
        }
        itemList.add(item);
    }

    /**
     * All items, group after group.
     */
    public List<ParamItem> getParamItemList() {
        List<ParamItem> itemList = new ArrayList<ParamItem>();
        for (List<ParamItem> group : items.values()) {
            itemList.addAll(group);
        }
        return itemList;
    }

    /**
     * The items of one kind, by class name (e.g. "ParamFloatItem"); empty when there are none.
     */
    public List<ParamItem> getParamItemList(String simpleClassName) {
        List<ParamItem> itemList = items.get(getItemsKey(simpleClassName));
        return itemList != null ? itemList : new ArrayList<ParamItem>();
    }

    /**
     * The group key of an item class name: "ParamFloatItem" gives "floatItems".
     */
    public static String getItemsKey(String simpleClassName) {
        String kind = simpleClassName.substring("Param".length());
        return Character.toLowerCase(kind.charAt(0)) + kind.substring(1) + "s";
    }

    /**
     * Null when the string is not a param object or names an unknown item type.
     */
    public static Param loadFromJsonStr(String jsonStr) {
        try {
            return fromJson(JsonParser.parseString(jsonStr));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Param fromJson(JsonElement element) {
        Param param = new Param();
        JsonObject groups = element.getAsJsonObject().getAsJsonObject("items");
        if (groups != null) {
            for (Map.Entry<String, JsonElement> group : groups.entrySet()) {
                List<ParamItem> itemList = new ArrayList<ParamItem>();
                for (JsonElement itemJson : group.getValue().getAsJsonArray()) {
                    String typeName = itemJson.getAsJsonObject().get("type").getAsString();
                    itemList.add(GSON.fromJson(itemJson, itemClass(ParamItem.Type.valueOf(typeName))));
                }
                param.items.put(group.getKey(), itemList);
            }
        }
        return param;
    }

    private static Class<? extends ParamItem> itemClass(ParamItem.Type type) {
        switch (type) {
            case FloatItem:
                return ParamFloatItem.class;
            case VecItem:
                return ParamVecItem.class;
            case CurveItem:
                return ParamCurveItem.class;
            case NoEffectItem:
                return ParamNoEffectItem.class;
            case StringItem:
                return ParamStringItem.class;
            default:
                return ParamColorBalanceItem.class;
        }
    }

    /**
     * Deep copy: new groups holding clones of the items.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Param param = (Param) super.clone();
        param.items = new LinkedHashMap<String, List<ParamItem>>();
        for (Map.Entry<String, List<ParamItem>> group : items.entrySet()) {
            List<ParamItem> itemList = new ArrayList<ParamItem>();
            for (ParamItem item : group.getValue()) {
                itemList.add((ParamItem) item.clone());
            }
            param.items.put(group.getKey(), itemList);
        }
        return param;
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }

    /**
     * Writes the items object; reads it, or a string holding it, back through loadFromJsonStr.
     */
    public static class GsonAdapter extends TypeAdapter<Param> {
        @Override
        public void write(JsonWriter out, Param param) throws IOException {
            if (param == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            out.name("items");
            GSON.toJson(param.items, ITEMS_TYPE, out);
            out.endObject();
        }

        @Override
        public Param read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            if (element.isJsonNull()) {
                return null;
            }
            return loadFromJsonStr(element.isJsonPrimitive() ? element.getAsString() : element.toString());
        }
    }
}
