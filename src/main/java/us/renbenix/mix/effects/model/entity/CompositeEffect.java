/*
 * Models a composite effect: an ordered list of Effect items plus naming, authorship, version and
 * timestamp metadata, read from and written to JSON. Loading accepts either plain JSON or a hex
 * string of AES cipher text, for the whole document and separately for the effectList field. Each
 * effect is rebuilt through Gson using the class that ResourceManagerUtils maps from its type key.
 * Serializing writes only @Expose fields and, by default, encrypts and hex-encodes the result;
 * after lazyInit, the effect list is first rebuilt from the stored plaintext jsonStr. Names and
 * descriptions may hold several '|'-separated translations, and getLocaleObject returns a clone
 * carrying the one chosen for a locale.
 */
package us.renbenix.mix.effects.model.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.edit.sdk.utils.AESEncrypt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.effects.model.ResourceManagerUtils;
import us.renbenix.mix.effects.model.entity.type.TiltShift;
import us.renbenix.mix.effects.model.entity.type.TiltShiftCircle;
import us.renbenix.mix.effects.model.entity.type.TiltShiftGauss;
import us.renbenix.mix.effects.model.entity.type.TiltShiftLine;
import us.renbenix.mix.toolkit.utils.LocaleSupport;

public class CompositeEffect extends LocaleSupport<CompositeEffect> implements Comparable<CompositeEffect>, Cloneable {
    private static final String TAG = CompositeEffect.class.getSimpleName();
    public static final String COMPOSITE_ICON_PREFIX = "ce_";
    public static final String COMPOSITE_ICON_POSTFIX = ".jpg";
    public static final int ORG = 0;
    public static final int OFFICIAL = 1;
    public static final int USER_CREATE = 2;
    /**
     * Highest document version that getEffectListForRapidCheckSupport accepts; a larger version
     * makes it return null.
     */
    public static final int SUPPORT_VERSION = 6;
    public static final String COMPOSITE_DEFAULT_NONE = "Composite_Default_None";
    /**
     * Version kept when the loaded JSON has no usable version value.
     */
    private static final int DEFAULT_VERSION = 3;
    public static final int VERSION6 = 6;
    public static final int VERSION4 = 4;
    /**
     * Not serialized; loading copies the raw name here, and it may hold '|'-separated translations
     * that getLocaleName and getLocaleObject pick from.
     */
    public String localeName = "";
    @Expose
    public String packKey = "";
    @Expose
    public String key = "";
    @Expose
    public String name = "";
    @Expose
    public String author = "";
    @Expose
    public String authorId = "";
    @Expose
    public String ownerId = "";
    @Expose
    public String description = "";
    @Expose
    public String locale = "";
    @Expose
    public int version = DEFAULT_VERSION;
    @Expose
    public String icon = "";
    @Expose
    public String color = "0x258a9d";
    @Expose
    public String typeKey = "";
    @Expose
    public int installation = 0;
    @Expose
    public int isDefault = 0;
    public boolean isFavorite;
    /**
     * Not serialized; holds the loaded document as plaintext, with a decrypted effect list
     * inlined, so initEffectList can rebuild the effects from it.
     */
    public String jsonStr = "";
    public String tags = "";
    public int order = -1;
    /**
     * Volatile makes a list reference swapped in by initEffectList visible to other threads; the
     * list's own contents get no synchronization here.
     */
    @Expose
    public volatile List<Effect> effectList;
    private Bitmap mIconBitmap;
    @Expose
    public long createTime;
    @Expose
    public long lastModifyTime;
    @Expose
    public boolean mIsVisible;
    /**
     * Set by lazyInit. While it is set, toString and toStr reload the effects from jsonStr.
     * clone gives the copy its own flag, starting from the source's current value.
     */
    private AtomicBoolean mRequireInitEffectList = new AtomicBoolean(false);

    /**
     * A new object uses its creation time in milliseconds as both key and timestamps, so two
     * objects made in the same millisecond share a key; loading overwrites these from JSON.
     */
    public CompositeEffect() {
        createTime = System.currentTimeMillis();
        key = String.valueOf(createTime);
        lastModifyTime = createTime;
        locale = Locale.getDefault().toString();
    }

    public static CompositeEffect loadFromJsonStr(String jsonStr) {
        return loadFromJsonStrInner(jsonStr, false);
    }

    public static CompositeEffect loadFromJsonStrForSynchronizaition(String jsonStr) {
        return loadFromJsonStrInner(jsonStr, true);
    }

    /**
     * Empty or single-space input gives null. On a JSONException the error is logged and the
     * partly filled object is still returned. With checkEffectType, one effect with an unknown
     * type key makes the whole load return null; without it, such effects are skipped.
     */
    private static CompositeEffect loadFromJsonStrInner(String jsonStr, boolean checkEffectType) {
        if (jsonStr == null || jsonStr.isEmpty() || jsonStr.equals(" ")) {
            return null;
        }

        // Text not starting with '{' or '[' is treated as hex cipher text and decrypted before
        // parsing.
        if (isJsonStrEncrypt(jsonStr)) {
            jsonStr = AESEncrypt.decrypt(AESEncrypt.parseHexStr2Byte(jsonStr), AESEncrypt.getPassword());
        }

        CompositeEffect ce = null;
        Gson gson = new Gson();
        try {
            ce = new CompositeEffect();
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getString throws if key is missing, which ends parsing and leaves all later fields
            // at their defaults.
            ce.key = jsonObject.getString("key");
            if (jsonObject.has("name")) {
                ce.name = jsonObject.getString("name");
            }
            // Keeps the full, possibly multi-language name before any localization below replaces
            // name.
            ce.localeName = ce.name;

            if (jsonObject.has("author")) {
                ce.author = jsonObject.getString("author");
            }
            if (jsonObject.has("description")) {
                ce.description = jsonObject.getString("description");
            }
            if (jsonObject.has("version")) {
                // The value is read as a string first so a blank value keeps the default; a
                // non-numeric value makes getInt throw and stops parsing.
                String version = jsonObject.getString("version");
                if (version != null && !version.isEmpty() && !version.equals(" ")) {
                    ce.version = jsonObject.getInt("version");
                }
            }
            if (jsonObject.has("icon")) {
                ce.icon = jsonObject.getString("icon");
            }
            if (jsonObject.has("createTime")) {
                // Same blank check as for version, so an empty createTime keeps the constructor's
                // timestamp.
                String createTime = jsonObject.getString("createTime");
                if (createTime != null && !createTime.isEmpty() && !createTime.equals(" ")) {
                    ce.createTime = jsonObject.getLong("createTime");
                }
            }
            if (jsonObject.has("lastModifyTime")) {
                String lastModifyTime = jsonObject.getString("lastModifyTime");
                if (lastModifyTime != null && !lastModifyTime.isEmpty() && !lastModifyTime.equals(" ")) {
                    ce.lastModifyTime = jsonObject.getLong("lastModifyTime");
                }
            }
            if (jsonObject.has("isDefault")) {
                String isDefault = jsonObject.getString("isDefault");
                if (isDefault != null && !isDefault.isEmpty() && !isDefault.equals(" ")) {
                    ce.isDefault = jsonObject.getInt("isDefault");
                }
            }
            if (jsonObject.has("color")) {
                ce.color = jsonObject.getString("color");
            }
            if (jsonObject.has("locale")) {
                ce.locale = jsonObject.getString("locale");
            }
            if (jsonObject.has("tags")) {
                ce.tags = jsonObject.getString("tags");
            }
            if (jsonObject.has("authorId")) {
                ce.authorId = jsonObject.getString("authorId");
            }
            if (jsonObject.has("ownerId")) {
                ce.ownerId = jsonObject.getString("ownerId");
            }
            if (jsonObject.has("packKey")) {
                ce.packKey = jsonObject.getString("packKey");
            }

            if (jsonObject.has("effectList")) {
                JSONArray effectArray = null;
                String encEffectList = jsonObject.getString("effectList");
                if (isJsonStrEncrypt(encEffectList)) {
                    String decryptEffectList = AESEncrypt.decrypt(AESEncrypt.parseHexStr2Byte(encEffectList), AESEncrypt.getPassword());
                    effectArray = new JSONArray(decryptEffectList);
                    // The encrypted field is a quoted hex string; replacing it with the decrypted
                    // array leaves jsonStr fully plaintext, so initEffectList can reload it
                    // without decrypting that field again.
                    String replaceStr = new StringBuilder().append("\"effectList\":").append(decryptEffectList).toString();
                    ce.jsonStr = jsonStr.replaceFirst("\"effectList\":\"\\w*\"", replaceStr);
                } else {
                    effectArray = jsonObject.getJSONArray("effectList");
                    ce.jsonStr = jsonStr;
                }

                ce.effectList = new ArrayList<Effect>();
                // Effects are added in array order.
                for (int i = 0; effectArray != null && i < effectArray.length(); i++) {
                    JSONObject effectObject = effectArray.getJSONObject(i);
                    // A null type means the type key is not known to ResourceManagerUtils.
                    Type effectType = ResourceManagerUtils.getEffectSubTypeByTypeKey(effectObject.getString("type"));
                    if (checkEffectType && effectType == null) {
                        return null;
                    } else if (effectType != null) {
                        Effect effect = gson.fromJson(effectObject.toString(), effectType);
                        if (effect != null) {
                            // The raw param string is kept and then passed to buildParamByParamStr
                            // to fill the effect's parameters.
                            if (effectObject.has("param")) {
                                effect.paramStr = effectObject.getString("param");
                                effect.buildParamByParamStr();
                            }
                            if (effect instanceof TiltShift) {
                                // Effects typed NewTiltShift are converted to one of the three
                                // tilt-shift subclasses chosen by key; a key matching none of them
                                // yields null and the effect is dropped at the next check.
                                if ("NewTiltShift".equals(effect.type)) {
                                    effect = Convert2OriginalTiltShift((TiltShift) effect);
                                }
                            }
                            if (effect != null) {
                                ce.effectList.add(effect);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            GLogger.e(TAG, "load composite effect object from json string failed");
        }
        // A name with several parts, e.g. "A|B", is replaced by a clone localized to the device
        // default locale; a single-part name leaves ce as loaded.
        String[] names = ce.name.split("\\|");
        if (null != names && names.length > 1) {
            ce = ce.getLocaleObject(Locale.getDefault());
        }
        // valid needs a non-empty key and name and at least one effect.
        if (ce.valid()) {
            ce.mRequireInitEffectList.set(false);
        }
        return ce;
    }

    /**
     * Reads only the key field, decrypting the document first when needed; returns null for blank
     * input, a missing key or malformed JSON.
     */
    public static String getFilterKeyFromJson(String jsonStr) {
        if (jsonStr == null || jsonStr.isEmpty() || jsonStr.equals(" ")) {
            return null;
        }

        if (isJsonStrEncrypt(jsonStr)) {
            jsonStr = AESEncrypt.decrypt(AESEncrypt.parseHexStr2Byte(jsonStr), AESEncrypt.getPassword());
        }

        String key = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            key = jsonObject.getString("key");
        } catch (JSONException e) {
            GLogger.e(TAG, "load composite effect object from json string failed");
        }
        return key;
    }

    /**
     * Checks compatibility without building full effects: returns null when the version exceeds
     * SUPPORT_VERSION or any effect type is unknown, and otherwise bare Effect objects holding
     * only type and key. On a JSON error the list built so far is returned, which is null if
     * effectList was missing.
     */
    public static List<Effect> getEffectListForRapidCheckSupport(String jsonStr) {
        if (jsonStr == null || jsonStr.isEmpty() || jsonStr.equals(" ")) {
            return null;
        }

        if (isJsonStrEncrypt(jsonStr)) {
            jsonStr = AESEncrypt.decrypt(AESEncrypt.parseHexStr2Byte(jsonStr), AESEncrypt.getPassword());
        }

        List<Effect> effectList = null;
        try {
            //判断version，大于最大支持的版本，急需返回null
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("version")) {
                String version = jsonObject.getString("version");
                if (!TextUtils.isEmpty(version) && !version.equals(" ")) {
                    int versionInt = jsonObject.getInt("version");
                    if (versionInt > SUPPORT_VERSION) {
                        return null;
                    }
                }
            }

            JSONArray effectArray = null;
            String encEffectList = jsonObject.getString("effectList");
            if (isJsonStrEncrypt(encEffectList)) {
                String decryptEffectList = AESEncrypt.decrypt(AESEncrypt.parseHexStr2Byte(encEffectList), AESEncrypt.getPassword());
                effectArray = new JSONArray(decryptEffectList);
            } else {
                effectArray = jsonObject.getJSONArray("effectList");
            }

            effectList = new ArrayList<Effect>();
            for (int i = 0; effectArray != null && i < effectArray.length(); i++) {
                JSONObject effectObject = effectArray.getJSONObject(i);
                String type = effectObject.getString("type");
                //判断是否已知的类型
                Type effectType = ResourceManagerUtils.getEffectSubTypeByTypeKey(type);
                if (effectType == null) {
                    return null;
                }
                Effect effect = new Effect();
                effect.type = type;
                effect.key = effectObject.getString("key");
                effectList.add(effect);
            }
        } catch (JSONException e) {
            GLogger.e(TAG, "load composite effect object from json string failed");
        }
        return effectList;
    }

    /**
     * Returns the effectList value as text: still the hex string when that field is encrypted,
     * otherwise the array's JSON text.
     */
    public static String getEffectListJson(String jsonStr) {
        if (jsonStr == null || jsonStr.isEmpty() || jsonStr.equals(" ")) {
            return null;
        }
        if (isJsonStrEncrypt(jsonStr)) {
            jsonStr = AESEncrypt.decrypt(AESEncrypt.parseHexStr2Byte(jsonStr), AESEncrypt.getPassword());
        }

        String list = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            list = jsonObject.getString("effectList");
        } catch (JSONException e) {
            GLogger.e(TAG, "load composite effect object from json string failed");
        }
        return list;
    }

    /**
     * Example: "{\"key\":\"k\"}" gives false and a hex string gives true. The argument must not be
     * null, which is why each caller here checks for null first.
     */
    public static boolean isJsonStrEncrypt(String jsonStr) {
        return !jsonStr.startsWith("{") && !jsonStr.startsWith("[");
    }

    public void setIconBitmap(Bitmap bitmap) {
        this.mIconBitmap = bitmap;
    }

    public Bitmap getmIconBitmap() {
        return mIconBitmap;
    }

    /**
     * Creates the list on first use, so effects can be added to an object that never had one.
     */
    public void addEffect(Effect effect) {
        if (this.effectList == null) {
            this.effectList = new ArrayList<Effect>();
        }
        this.effectList.add(effect);
    }

    /**
     * Matches by key and removes only the last matching entry; effect and its key must not be
     * null.
     */
    public void removeEffect(Effect effect) {
        if (this.effectList != null) {
            int index = -1;
            for (int i = 0; i < this.effectList.size(); i++) {
                if (effect.key.equals(this.effectList.get(i).key)) {
                    index = i;
                }
            }
            if (index != -1) {
                this.effectList.remove(index);
            }
        }
    }

    /**
     * Scans the whole list and returns the last effect whose key matches, or null; key must not be
     * null.
     */
    public Effect getEffect(String key) {
        if (this.effectList != null) {
            int index = -1;
            for (int i = 0; i < this.effectList.size(); i++) {
                if (key.equals(this.effectList.get(i).key)) {
                    index = i;
                }
            }
            if (index != -1) {
                return this.effectList.get(index);
            }
        }
        return null;
    }

    /**
     * Returns the last effect of the given type, or null when there is no list or no match; type
     * must not be null.
     */
    public Effect getEffectByType(String type) {
        if (this.effectList != null) {
            int index = -1;
            for (int i = 0; i < this.effectList.size(); i++) {
                if (type.equals(this.effectList.get(i).type)) {
                    index = i;
                }
            }
            if (index != -1) {
                return this.effectList.get(index);
            }
        }
        return null;
    }

    @Override
    public Object clone() {
        CompositeEffect ce = null;
        try {
            // super.clone copies fields shallowly, so strings and the icon bitmap are shared; the
            // flag and the effect list are then replaced by copies of their own.
            ce = (CompositeEffect) super.clone();
            ce.mRequireInitEffectList = new AtomicBoolean(this.mRequireInitEffectList.get());
            List<Effect> effects = new ArrayList<Effect>();
            // Each effect is cloned; when effectList is null the copy's list stays null too.
            if (this.effectList != null) {
                for (Effect item : this.effectList) {
                    effects.add((Effect) item.clone());
                }
                ce.effectList = effects;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // If cloning fails, a fresh default object is returned instead of null.
        if (ce == null) {
            ce = new CompositeEffect();
        }
        return ce;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String toString(boolean needEncrypt) {
        if (requireInitEffectList()) {
            initEffectList();
        }
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String jsonStr = gson.toJson(this);
        if (needEncrypt) {
            byte[] encryptBytes = AESEncrypt.encrypt(jsonStr, AESEncrypt.getPassword());
            GLogger.i("11111111", name + ":length:" + encryptBytes.length);
            jsonStr = AESEncrypt.parseByte2HexStr(encryptBytes);
        }
        return jsonStr;
    }

    /**
     * Produces the same plaintext JSON as toString(false).
     */
    public String toStr() {
        if (requireInitEffectList()) {
            initEffectList();
        }
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String jsonStr = gson.toJson(this);
        return jsonStr;
    }

    /**
     * When the reload gives null or an invalid object, effectList and the flag stay unchanged, so
     * the next serialization tries again.
     */
    public void initEffectList() {
        CompositeEffect ce = loadFromJsonStr(this.jsonStr);
        if (ce != null && ce.valid()) {
            this.effectList = ce.effectList;
            mRequireInitEffectList.set(false);
        }
    }

    public void lazyInit() {
        mRequireInitEffectList.set(true);
    }

    public boolean requireInitEffectList() {
        return mRequireInitEffectList.get();
    }

    /**
     * The same check decides whether loading and initEffectList accept a result.
     */
    private boolean valid() {
        return !this.key.isEmpty() && !this.name.isEmpty() && effectList != null && effectList.size() > 0;
    }

    /**
     * Chooses the converter by comparing key with each subclass's simple name; any other key, or a
     * type other than NewTiltShift, gives null.
     */
    static Effect Convert2OriginalTiltShift(TiltShift newTiltshift) {
        Effect effect = null;

        if ("NewTiltShift".equals(newTiltshift.type)) {
            if (TiltShiftCircle.class.getSimpleName().equals(newTiltshift.key)) {
                effect = TiltShiftCircle.Convert2OriginalTiltShift(newTiltshift);
            } else if (TiltShiftLine.class.getSimpleName().equals(newTiltshift.key)) {
                effect = TiltShiftLine.Convert2OriginalTiltShift(newTiltshift);
            } else if (TiltShiftGauss.class.getSimpleName().equals(newTiltshift.key)) {
                effect = TiltShiftGauss.Convert2OriginalTiltShift(newTiltshift);
            }
        }

        return effect;
    }

    /**
     * Keys ending in "_None", such as COMPOSITE_DEFAULT_NONE, sort first, then newer
     * lastModifyTime first. Example: this at 200 and the other at 100 gives lda -100 and result
     * -1, so this comes first. When both keys end in "_None" the result is -1. An exception is
     * logged and the finally block returns 0.
     */
    @Override
    public int compareTo(CompositeEffect compositeEffect) {
        int result = 0;
        try {
            if (key.endsWith("_None") || compositeEffect.key.endsWith("_None")) {
                if (key.endsWith("_None")) {
                    result = -1;
                } else {
                    result = 1;
                }
            } else {
                long lda = compositeEffect.lastModifyTime - this.lastModifyTime;
                if (lda > 0) {
                    result = 1;
                } else if (lda < 0) {
                    result = -1;
                } else {
                    result = 0;
                }
            }
        } catch (Exception e) {
            GLogger.e("Campare", e.getMessage());
        } finally {
            return result;
        }

    }

    /**
     * Picks the translation at the locale's index, falling back to the first part when the index
     * is past the end. Example: "A|B" gives "B" for index 1 and "A" for index 5.
     */
    public String getLocaleName(Locale locale) {
        int index = getIndex(locale);
        String[] names = localeName.split("\\|");
        String name = this.name;
        if (names != null && names.length > 0) {
            if (index < names.length) {
                name = names[index];
            } else {
                name = names[0];
            }
        }
        return name;
    }

    @Override
    public CompositeEffect getLocaleObject(Locale locale) {
        String localName = "";
        String localDescription = "";
        int localeIndex = getIndex(locale);
        String locStr = getLocaleString(locale);

        CompositeEffect ce = null;
        if (localeName.contains("|")) {
            String[] nameArray = localeName.split("\\|");
            // When the index is past the end of the array, localName stays empty.
            if (nameArray != null && nameArray.length > 0 && localeIndex < nameArray.length) {
                // A blank entry at the index falls back to the first non-blank one; e.g. "|B" at
                // index 0 gives "B".
                if (nameArray[localeIndex] == null || nameArray[localeIndex].equals(" ") || nameArray[localeIndex].equals("")) {
                    for (int i = 0; i < nameArray.length; i++) {
                        if (nameArray[i] != null && !nameArray[i].equals(" ") && !nameArray[i].equals("")) {
                            localName = nameArray[i];
                            break;
                        }
                    }
                } else {
                    localName = nameArray[localeIndex];
                }
            }

            // Descriptions are chosen the same way; a description without '|' leaves
            // localDescription empty.
            if (description != null && description.contains("|")) {
                String[] desArray = description.split("\\|");
                if (desArray != null && desArray.length > 0 && localeIndex < desArray.length) {
                    if (desArray[localeIndex] == null || desArray[localeIndex].equals(" ") || desArray[localeIndex].equals("")) {
                        for (int i = 0; i < desArray.length; i++) {
                            if (desArray[i] != null && !desArray[i].equals(" ") && !desArray[i].equals("")) {
                                localDescription = desArray[i];
                                break;
                            }
                        }
                    } else {
                        localDescription = desArray[localeIndex];
                    }
                }
            }

            ce = (CompositeEffect) this.clone();
            ce.locale = locStr;
            ce.name = localName;
            ce.description = localDescription;
        } else {
            // Single name: for zh_CN the name field is preferred, otherwise localeName, and in
            // this branch the copy's description is set to the empty string.
            ce = (CompositeEffect) this.clone();
            ce.locale = locStr;

            if (locStr.equals("zh_CN")) {
                if (name != null && !name.equals("")) {
                    ce.name = name;
                } else {
                    ce.name = localeName;
                }
            } else {
                if (localeName != null && !localeName.equals("")) {
                    ce.name = localeName;
                } else {
                    ce.name = localName;
                }
            }

            ce.description = localDescription;
        }

        return ce;
    }

    /**
     * Joins the info objects of all effects into one JSON array string, in list order; without
     * effects it returns "[]".
     */
    public String getJsonFilterInfo(Context context) {
        JSONArray jsonArray = new JSONArray();

        if (effectList != null) {
            for (Effect effect : effectList) {
                List<JSONObject> jsonObjects = effect.getEffectInfo(context);
                if (jsonObjects != null) {
                    for (JSONObject jsonObject : jsonObjects) {
                        jsonArray.put(jsonObject);
                    }
                }
            }
        }

        return jsonArray.toString();
    }

    /**
     * Equality rests on key alone; a null key on either object is set to "" in place before the
     * comparison.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (o == null) {
            equal = false;
        } else {
            if (o == this) {
                equal = true;
            } else {
                CompositeEffect mCompositeEffect = (CompositeEffect) o;
                if (mCompositeEffect.key == null) {
                    mCompositeEffect.key = "";
                }
                if (this.key == null) {
                    this.key = "";
                }
                equal = mCompositeEffect.key.equals(this.key);
            }
        }
        return equal;
    }

    public boolean getIsVisible() {
        return mIsVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this.mIsVisible = isVisible;
    }
}
