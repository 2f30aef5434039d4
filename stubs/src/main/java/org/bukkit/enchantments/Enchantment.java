// Stand-in for Bukkit's Enchantment: the enchantments the plugin reads, plus SHARPNESS for attack damage.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public class Enchantment {
    public static final Enchantment SHARPNESS = new Enchantment("sharpness");
    public static final Enchantment SMITE = new Enchantment("smite");
    public static final Enchantment BANE_OF_ARTHROPODS = new Enchantment("bane_of_arthropods");
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency");
    public static final Enchantment AQUA_AFFINITY = new Enchantment("aqua_affinity");
    public static final Enchantment FROST_WALKER = new Enchantment("frost_walker");
    public static final Enchantment SOUL_SPEED = new Enchantment("soul_speed");

    private final NamespacedKey key;
    private Enchantment(String key) { this.key = NamespacedKey.minecraft(key); }
    /**
     * Bukkit's Enchantment returns this key from getKey(); this stub shows it only through
     * toString.
     */
    @Override public String toString() { return key.toString(); }
}
