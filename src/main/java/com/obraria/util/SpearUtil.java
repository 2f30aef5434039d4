package com.obraria.util;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Spear awareness for entity-reach checks.
 * <p>
 * Detection is name-based so it keys on the held item directly and has no hard dependency on a
 * particular enum constant existing in the compile target.
 */
public final class SpearUtil {

    /** Reach cap used while a spear is held. */
    public static final double SPEAR_MAX_REACH = 4.5;
    /** Smallest spear reach. */
    public static final double SPEAR_MIN_REACH = 2.0;
    /** Reach cap without a spear. */
    public static final double NORMAL_MAX_REACH = 3.0;

    private SpearUtil() {}

    /**
     * Matches by enum name, so no spear constant is needed at compile time. "SPEAR" or any name
     * ending in "_SPEAR" counts; null and AIR never do.
     */
    public static boolean isSpear(Material mat) {
        if (mat == null || mat == Material.AIR) return false;
        String n = mat.name();
        return n.equals("SPEAR") || n.endsWith("_SPEAR");
    }

    /** True when either hand holds a spear. */
    public static boolean isHoldingSpear(Player player) {
        if (player == null) return false;
        // Any failure reading the inventory counts as not holding a spear, so the normal cap
        // applies.
        try {
            ItemStack main = player.getInventory().getItemInMainHand();
            if (main != null && isSpear(main.getType())) return true;
            ItemStack off = player.getInventory().getItemInOffHand();
            return off != null && isSpear(off.getType());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The reach cap to use for this player: the larger of the configured fallback (at least 3) and
     * the attribute reach, raised to 4.5 while a spear is held.
     */
    public static double vanillaReachFor(Player player, double attributeReach, double configuredFallback) {
        // The cap is never below 3.0. Example: fallback 2.5 and attribute 3.2 give 3.2. With a
        // spear that becomes 4.5, while an attribute of 5.0 stays 5.0.
        double base = Math.max(configuredFallback, NORMAL_MAX_REACH);
        try {
            base = Math.max(base, attributeReach);
        } catch (Exception ignored) {
        }
        if (isHoldingSpear(player)) base = Math.max(base, SPEAR_MAX_REACH);
        return base;
    }
}
