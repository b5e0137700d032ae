/*
 * Requirement extended with a list of Device entries marked unsupported.
 */
package us.renbenix.mix.effects.model.entity;

import java.util.ArrayList;
import java.util.List;

public class EffectRequirement extends Requirement {
    public List<Device> unsupport = new ArrayList<>();
}
