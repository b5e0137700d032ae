/*
 * Plain holder pairing an effect type and effect key with an integer order.
 */
package us.renbenix.mix.effects.model.entity;

public class EffectTypeOrder {
    public String effect_type;
    public String effect_key;
    public int effec_order;
}
