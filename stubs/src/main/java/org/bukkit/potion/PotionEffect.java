// Stand-in for Bukkit's PotionEffect: made from a type, a duration in ticks and an amplifier; the plugin reads the amplifier.
package org.bukkit.potion;

public class PotionEffect {
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.amplifier = amplifier;
    }
    public int getAmplifier() { return amplifier; }
}
