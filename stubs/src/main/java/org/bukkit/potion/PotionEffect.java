// Stand-in for Bukkit's PotionEffect: a type, a duration in ticks and an amplifier.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type; this.amplifier = amplifier;
    }
    public PotionEffectType getType() { return type; }
    public int getAmplifier() { return amplifier; }
}
