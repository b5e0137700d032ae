package us.renbenix.mix.modules.saveshare;

/**
 * One row of a filter's parameter list on FilterDetails: the localized parameter name (key), its
 * pack and effect names, the value with its minimum, an optional angle, the sort order and the
 * row type (0 text row, other values a seek bar row).
 */
public class ParamInfoBean {
    private String key;
    private String packName;
    private String name;
    private String value;
    private float minValue;
    private String angleValue;
    private float angleMinValue;
    private int order;
    private int type;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public String getAngleValue() {
        return angleValue;
    }

    public void setAngleValue(String angleValue) {
        this.angleValue = angleValue;
    }

    public float getAngleMinValue() {
        return angleMinValue;
    }

    public void setAngleMinValue(float angleMinValue) {
        this.angleMinValue = angleMinValue;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
