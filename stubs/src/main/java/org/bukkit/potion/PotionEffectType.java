// Stand-in for Bukkit's PotionEffectType: the effect types the plugin reads.
package org.bukkit.potion;

import org.bukkit.NamespacedKey;

public class PotionEffectType {
    /**
     * Only eight types are defined here; Bukkit's class has every vanilla effect.
     */
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType SLOWNESS = new PotionEffectType("slowness");
    public static final PotionEffectType HASTE = new PotionEffectType("haste");
    public static final PotionEffectType MINING_FATIGUE = new PotionEffectType("mining_fatigue");
    public static final PotionEffectType STRENGTH = new PotionEffectType("strength");
    public static final PotionEffectType JUMP_BOOST = new PotionEffectType("jump_boost");
    public static final PotionEffectType LEVITATION = new PotionEffectType("levitation");
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("slow_falling");

    private final NamespacedKey key;
    private PotionEffectType(String key) { this.key = NamespacedKey.minecraft(key); }
    @Override public String toString() { return key.toString(); }
}
