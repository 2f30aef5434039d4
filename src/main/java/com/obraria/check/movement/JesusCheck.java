/*
 * Detects a player moving across the top of water or lava without sinking, based on a streak kept
 * in the player's jesus buffer. handle exits early for flying, gliding, vehicles, climbing,
 * pending velocity, riptide within the last 2 seconds and the grace period. Being in water, in
 * liquid, in a bubble column or over solid support resets the buffer to 0. A level, moving step
 * over liquid raises the buffer, and any other step lowers it by one. Six such steps in a row flag
 * with weight 3 and trigger a setback.
 */
package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Jesus — walking on water.
 */
public class JesusCheck extends Check {

    public JesusCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "jesus"; }
    @Override public String getDisplayName() { return "Jesus"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp) {
        if (pp.isFlying() || pp.isGliding() || pp.isInVehicle() || pp.isClimbing()) return;
        if (pp.isInBubbleColumn()) { pp.setJesusBuffer(0); return; }

        if (pp.getVelocityTicks() > 0) return;
        if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 2000) return;
        if (pp.hasGracePeriod()) return;

        Player     player = pp.getPlayer();
        Location   loc    = pp.getLocation();
        if (loc == null || loc.getWorld() == null) return;

        // Any Throwable from isInWater is swallowed, so the pp.isInLiquid test below still runs.
        try { if (player.isInWater()) { pp.setJesusBuffer(0); return; } } catch (Throwable ignored) {}
        if (pp.isInLiquid()) { pp.setJesusBuffer(0); return; }

        // A point 0.1 below the feet that is water or lava, while the player is not in liquid,
        // means the player is on the surface.
        Material under = loc.clone().subtract(0, 0.1, 0).getBlock().getType();
        boolean onLiquid = under == Material.WATER || under == Material.LAVA;

        if (!onLiquid) {
            pp.setJesusBuffer(Math.max(0, pp.getJesusBuffer() - 1));
            return;
        }

        // A solid block under any part of the hitbox means the player is standing on something, so
        // the streak is cleared.
        if (hasSupportBelow(loc)) { pp.setJesusBuffer(0); return; }

        try {
            ItemStack boots = player.getInventory().getBoots();
            // Frost Walker boots return without touching the buffer, so an existing streak is kept
            // but not extended.
            if (boots != null && boots.getEnchantmentLevel(Enchantment.FROST_WALKER) > 0) return;
        } catch (Exception ignored) {}

        // For example, dy=0.02 and xz=0.15 count; six such ticks from 0 flag, and resetting to 3
        // lets three more ticks flag again.
        if (Math.abs(pp.getDeltaY()) < 0.1 && pp.getDeltaXZ() > 0.08) {
            pp.setJesusBuffer(pp.getJesusBuffer() + 1);
            if (pp.getJesusBuffer() >= 6) {
                flag(pp, 3, String.format("A liquid=%s xz=%.3f dy=%.4f streak=%d",
                        under, pp.getDeltaXZ(), pp.getDeltaY(), pp.getJesusBuffer()));
                setbackIfEnabled(pp);
                pp.setJesusBuffer(3);
            }
        } else {
            pp.setJesusBuffer(Math.max(0, pp.getJesusBuffer() - 1));
        }
    }

    /**
     * Probes a 3x3 grid at ±0.31 on X and Z, each at 0.1 and 0.5 below, for 18 points in all.
     * Points in unloaded chunks are skipped, and the method returns true at the first non-passable
     * block.
     */
    private boolean hasSupportBelow(Location loc) {
        double[] offsets = {-0.31, 0.0, 0.31};
        for (double ox : offsets) for (double oz : offsets)
            for (double dy : new double[]{-0.1, -0.5}) {
                Location check = loc.clone().add(ox, dy, oz);
                if (!check.getWorld().isChunkLoaded(check.getBlockX() >> 4, check.getBlockZ() >> 4)) continue;
                if (!check.getBlock().isPassable()) return true;
            }
        return false;
    }
}
