/*
 * Plain holder for a device's model and brand, both empty by default.
 */
package us.renbenix.mix.effects.model.entity;

public class Device {
    private static final String TAG = Device.class.getSimpleName();

    public String model = "";
    public String brand = "";
}
