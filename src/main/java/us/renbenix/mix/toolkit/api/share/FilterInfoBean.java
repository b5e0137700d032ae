/*
 * Value holder for a set of image adjustment settings: sharpen, HDR enhance, vignette and center
 * strength, a named effect and a named lighting layer each with an opacity, skin enhance, and
 * color and tone controls. Every value is held as a String with a plain getter and setter, and no
 * range or format is checked. isValid accepts every instance.
 */
package us.renbenix.mix.toolkit.api.share;

import us.renbenix.mix.toolkit.api.BaseBean;

public class FilterInfoBean extends BaseBean<FilterInfoBean> {

    /**
     * These four fields start lowercase, while the remaining fields start with a capital letter;
     * accessor names use the same camel case for both.
     */
    private String sharpen;
    private String HDREnhance;
    private String vignetteStrong;
    private String centerStrong;
    /**
     * The effect is described by name and package name, with its strength in the separate
     * EffectOpacity value.
     */
    private String EffectName;
    private String EffectPackageName;
    private String EffectOpacity;
    private String SkinEnhance;
    /**
     * Lighting mirrors the effect group, with opacity, name and package name.
     */
    private String LightingOpacity;
    private String LightingName;
    private String LightingPackageName;
    /**
     * Color and tone controls; their accessors appear further down, in a different order from
     * these fields.
     */
    private String Hue;
    private String Temperature;
    private String Vibrance;
    private String Highlight;
    private String Shadow;
    private String Saturation;
    private String Contrast;
    private String Exposure;

    /**
     * Always returns true, so the content of any field, including null, passes this check.
     */
    @Override
    protected boolean isValid(FilterInfoBean baseBean) {
        return true;
    }

    /**
     * Each setter stores its argument directly and each getter returns it unchanged; nothing is
     * trimmed, parsed or defaulted, and unset values read as null.
     */
    public String getSharpen() {
        return sharpen;
    }

    public void setSharpen(String sharpen) {
        this.sharpen = sharpen;
    }

    public String getHDREnhance() {
        return HDREnhance;
    }

    public void setHDREnhance(String HDREnhance) {
        this.HDREnhance = HDREnhance;
    }

    public String getVignetteStrong() {
        return vignetteStrong;
    }

    public void setVignetteStrong(String vignetteStrong) {
        this.vignetteStrong = vignetteStrong;
    }

    public String getCenterStrong() {
        return centerStrong;
    }

    public void setCenterStrong(String centerStrong) {
        this.centerStrong = centerStrong;
    }

    public String getEffectName() {
        return EffectName;
    }

    public void setEffectName(String effectName) {
        EffectName = effectName;
    }

    public String getEffectPackageName() {
        return EffectPackageName;
    }

    public void setEffectPackageName(String effectPackageName) {
        EffectPackageName = effectPackageName;
    }

    public String getEffectOpacity() {
        return EffectOpacity;
    }

    public void setEffectOpacity(String effectOpacity) {
        EffectOpacity = effectOpacity;
    }

    public String getSkinEnhance() {
        return SkinEnhance;
    }

    public void setSkinEnhance(String skinEnhance) {
        SkinEnhance = skinEnhance;
    }

    public String getLightingOpacity() {
        return LightingOpacity;
    }

    public void setLightingOpacity(String lightingOpacity) {
        LightingOpacity = lightingOpacity;
    }

    public String getLightingName() {
        return LightingName;
    }

    public void setLightingName(String lightingName) {
        LightingName = lightingName;
    }

    public String getLightingPackageName() {
        return LightingPackageName;
    }

    public void setLightingPackageName(String lightingPackageName) {
        LightingPackageName = lightingPackageName;
    }

    public String getHighlight() {
        return Highlight;
    }

    public void setHighlight(String highlight) {
        Highlight = highlight;
    }

    public String getShadow() {
        return Shadow;
    }

    public void setShadow(String shadow) {
        Shadow = shadow;
    }

    public String getSaturation() {
        return Saturation;
    }

    public void setSaturation(String saturation) {
        Saturation = saturation;
    }

    public String getContrast() {
        return Contrast;
    }

    public void setContrast(String contrast) {
        Contrast = contrast;
    }

    public String getExposure() {
        return Exposure;
    }

    public void setExposure(String exposure) {
        Exposure = exposure;
    }

    public String getHue() {
        return Hue;
    }

    public void setHue(String hue) {
        Hue = hue;
    }

    public String getTemperature() {
        return Temperature;
    }

    public void setTemperature(String temperature) {
        Temperature = temperature;
    }

    public String getVibrance() {
        return Vibrance;
    }

    public void setVibrance(String vibrance) {
        Vibrance = vibrance;
    }
}
