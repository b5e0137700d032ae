/*
 * Plain data holder for a curve record: two names, value, icon and install info.
 */
package us.renbenix.mix.effects.model.entity;

public class Curve {
    public String id;
    public String userId;
    public String key;
    public String name1;
    public String name2;
    public String value;
    public String icon;
    public String installTime;
    public int isDefault;
}
