/*
 * Constants for the banner advertisement feature: three banner area identifiers, the folder name
 * used under the app's files directory, and two built-in banner records in JSON for the home and
 * store areas. Each JSON record's guid equals the matching area constant, and each describes a
 * single banner entry.
 */
package us.renbenix.mix.modules.landingpage.advertisement;

public class AdvConstants {
    public static final int TITLE_VIEW_START = 10000;
    /**
     * Area identifiers: HOME_BANNER_AREA matches the guid inside HOME_LOCAL_JSON_1, and
     * STORE_BANNER_AREA matches the one inside STORE_LOCAL_JSON_2.
     */
    public static final String HOME_BANNER_AREA = "71f68112aecca128ccad1afc3288c6c4";
    public static final String STORE_BANNER_AREA = "3e1799cd14c6909493718faa8dacecda";
    public static final String SAVE_BANNER_AREA = "be93f27cfdc5feeaf5883cf99f4f7b48";

    /**
     * AdvImageCache appends this to the app's files directory path.
     */
    public static final String ROOT_PATH = "/banner";

    /**
     * One banner record with a single imageList entry whose imageUrl is empty. Its clickUrl is
     * itself a JSON object stored as an escaped string: each \\\" in the source becomes \" in the
     * JSON text, which decodes to a quote inside the string value. Expiry and operation times
     * appear both as text and as epoch seconds. The spaces between fragments only add whitespace
     * between JSON tokens.
     */
    public static final String HOME_LOCAL_JSON_1 = "{"
            + "                \"description\": \"安卓pics craft banner shop\","
            + "                \"expireTime\": \"2016-04-21 00:00:00\","
            + "                \"guid\": \"71f68112aecca128ccad1afc3288c6c4\","
            + "                \"height\": 1,"
            + "                \"imageList\": ["
            + "                    {"
            + "                        \"imageUrl\": \"\","
            + "                        \"clickUrl\": \"{\\\"package_id\\\" : \\\"0d743d5719bba7d3037256ae\\\"}\","
            + "                        \"interval\": 3,"
            + "                        \"index\": \"\","
            + "                        \"isApp\": 0"
            + "                    }"
            + "                ],"
            + "                \"name\": \"安卓pics craft banner shop\","
            + "                \"opTime\": \"2016-04-06 16:30:35\","
            + "                \"showStyle\": \"1\","
            + "                \"status\": \"1\","
            + "                \"width\": 1,"
            + "                \"opTimeStamp\": 1459931435,"
            + "                \"expireTimeStamp\": 1461168000,"
            + "                \"areaId\": \"570f55b38852d63a62bf5b40\""
            + "            }";

    /**
     * Same shape and values as HOME_LOCAL_JSON_1 except for the guid, which is the store area, and
     * the package_id inside clickUrl; the areaId is shared.
     */
    public static final String STORE_LOCAL_JSON_2 = "{"
            + "                \"description\": \"安卓pics craft banner shop\","
            + "                \"expireTime\": \"2016-04-21 00:00:00\","
            + "                \"guid\": \"3e1799cd14c6909493718faa8dacecda\","
            + "                \"height\": 1,"
            + "                \"imageList\": ["
            + "                    {"
            + "                        \"imageUrl\": \"\","
            + "                        \"clickUrl\": \"{\\\"package_id\\\" : \\\"013e45571846c4d5037255d6\\\"}\","
            + "                        \"interval\": 3,"
            + "                        \"index\": \"\","
            + "                        \"isApp\": 0"
            + "                    }"
            + "                ],"
            + "                \"name\": \"安卓pics craft banner shop\","
            + "                \"opTime\": \"2016-04-06 16:30:35\","
            + "                \"showStyle\": \"1\","
            + "                \"status\": \"1\","
            + "                \"width\": 1,"
            + "                \"opTimeStamp\": 1459931435,"
            + "                \"expireTimeStamp\": 1461168000,"
            + "                \"areaId\": \"570f55b38852d63a62bf5b40\""
            + "            }";
}
