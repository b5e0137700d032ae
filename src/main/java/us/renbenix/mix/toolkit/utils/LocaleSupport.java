/*
 * Builds and reads composite names: one string that holds a name for each supported locale, joined
 * by "|" in the order of sSupportLocales (zh_CN, zh_TW, en_US). globalizeCompositeName puts a
 * default-language name in the slot getIndex picks for a parsed locale string and another name in
 * the remaining slots. globalizeCompositeName2NameArray and NameArray2GlobalizeCompositeName split
 * and join such strings, and getLocaleNameFromGlobalizedName picks the slot for the device's
 * default locale. Subclasses supply getLocaleObject to map a locale to a value of type T.
 */
package us.renbenix.mix.toolkit.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class LocaleSupport<T> {

    public static final Locale zh_CN = new Locale("zh", "CN");
    public static final Locale zh_HK = new Locale("zh", "HK");
    public static final Locale zh_TW = new Locale("zh", "TW");
    public static final Locale en_US = new Locale("en", "US");
    public static final Locale th_TH = new Locale("th", "TH");

    /**
     * Regex form of the pipe separator; the pipe is escaped because String.split takes a regular
     * expression.
     */
    public static final String LOCAL_SEPERATOR = "\\|";

    public static final Locale[] sSupportLocales = new Locale[]{
            zh_CN, zh_TW, en_US
    };

    private static final int zh_CN_INDEX = 0;
    private static final int zh_TW_INDEX = 1;
    private static final int en_US_INDEX = 2;
    
    private static Map<Locale, Integer> sLocaleMap = new HashMap<Locale, Integer>();
    static {
        sLocaleMap.put(zh_CN, zh_CN_INDEX);
        sLocaleMap.put(zh_TW, zh_TW_INDEX);
        sLocaleMap.put(en_US, en_US_INDEX);
    }

    /**
     * Static blocks run in textual order, so sSupportLocales is already filled when this loop
     * runs; since getIndex returns 2 for every locale, each pass adds "en_US" and the set ends up
     * with one entry.
     */
    public static final Set<String> sSupportLocaleNames = new HashSet<String>();
    static {
        for(Locale locale : sSupportLocales) {
            sSupportLocaleNames.add(getLocaleString(locale));
        }
    }

    /**
     * Returns 2, the en_US slot, for any argument including null, so every slot lookup in this
     * class lands on the last position.
     */
    public static int getIndex(Locale locale){
        return en_US_INDEX;
    }

    /**
     * Locale.toString gives the language_country form, such as "en_US".
     */
    public static String getLocaleString(Locale locale){
        int idx = getIndex(locale);
        return sSupportLocales[idx].toString();
    }

    public static Locale getCurrentLocale(){
        return Locale.getDefault();
    }

    /**
     * Globalize CompositeName
     *
     * @param defaultLangName  default language name
     * @param otherLangName  other language
     * @param localeString  such as "zh_CN","zh-CN"
     * @return compositeName
     */
    public static String globalizeCompositeName(String defaultLangName, String otherLangName, String localeString) {
        // Early exits: both names null or empty give null; a null or empty locale string gives ""
        // even when names are set; a locale string without "-" or "_" that is neither "en" nor
        // "zh" gives defaultLangName unchanged.
        String compositeName = defaultLangName;
        if ( (defaultLangName == null || defaultLangName.equals(""))
                && (otherLangName== null || otherLangName.equals(""))) {
            return null;
        }
        if (localeString == null || localeString.equals("")){
            return "";
        }

        String[] languageInfo = new String[2];
        // Example: "zh-CN" splits to ["zh", "CN"], and the case fixes below make "ZH_cn" the same
        // as "zh_CN".
        if (localeString.contains("-")) {
            languageInfo = localeString.split("-");
        }else if (localeString.contains("_")) {
            languageInfo = localeString.split("_");
        } else if (localeString.equalsIgnoreCase("en")) {
            languageInfo[0] = "en";
            languageInfo[1] = "US";
        } else if (localeString.equalsIgnoreCase("zh")) {
            languageInfo[0] = "zh";
            languageInfo[1]= "CN";
        } else {
            return compositeName;
        }

        //local format language_country
        languageInfo[0] = languageInfo[0].toLowerCase();
        languageInfo[1] = languageInfo[1].toUpperCase();
        Locale locale = new Locale(languageInfo[0], languageInfo[1]);

        if (locale != null) {

            String globalizedName = "";
            // Example: defaultLangName "Hi", otherLangName "Ni hao" and slot 2 chosen give "Ni
            // hao|Ni hao|Hi". A null name becomes a single space so the result still has three
            // slots.
            for (int i = 0;i < sSupportLocales.length; i++){
                if (i == getIndex(locale)) {
                    if (defaultLangName== null) {
                        defaultLangName = " ";
                    }
                    //last data does not add "|"
                    if (i != sSupportLocales.length - 1) {
                        globalizedName += defaultLangName+ "|";
                    }else{
                        globalizedName += defaultLangName;
                    }
                }else {
                    if (otherLangName== null) {
                        otherLangName= " ";
                    }
                    //last data does not add "|"
                    if (i != sSupportLocales.length - 1) {
                        globalizedName += otherLangName + "|";
                    }else{
                        globalizedName += otherLangName;
                    }
                }
            }

            compositeName = globalizedName;
        }

        return compositeName;
    }

    /**
     * Reads the slot for the default locale and falls back to slot 0 when the name has fewer
     * slots; for example "A|B" with index 2 gives "A". Null or empty input gives "".
     */
    public static String getLocaleNameFromGlobalizedName(String globalizedName){
        Locale locale = Locale.getDefault();
        int idx = getIndex(locale);
        String localeName = "";
        String nameArray[] = globalizeCompositeName2NameArray(globalizedName);
        if(nameArray != null && nameArray.length > 0){
            if(idx < nameArray.length){
                localeName = nameArray[idx];
            }else{
                localeName = nameArray[0];
            }
        }

        return localeName;
    }

    public static String[] globalizeCompositeName2NameArray(String compositeName) {
        String[] nameArray = null;
        if (compositeName == null || compositeName.equals("")){
            return null;
        }else {
            if (compositeName.contains("|")) {
                // split drops trailing empty strings, so "A|B|" gives two elements, while an empty
                // middle slot as in "A||C" is kept.
                nameArray = compositeName.split("\\|");
            }else {
                //can be a single string
                nameArray = new String[1];
                nameArray[0] = compositeName;
            }
        }
        return nameArray;
    }

    /**
     * Joins with "|" and no trailing separator; null gives null, an empty array gives "", and a
     * single element is returned as it is.
     */
    public static String NameArray2GlobalizeCompositeName(String[] nameArray) {
        String compositeName = "";
        if (nameArray == null) {
            return null;
        } else if (nameArray.length == 1) {
            compositeName = nameArray[0];
        } else {
            for (int i = 0;i < nameArray.length; i++){
                //last data does not add "|"
                if (i != (nameArray.length - 1)){
                    compositeName += nameArray[i] + "|";
                } else {
                    compositeName += nameArray[i];
                }
            }
        }
        return compositeName;
    }

    public abstract T getLocaleObject(Locale locale);
}
