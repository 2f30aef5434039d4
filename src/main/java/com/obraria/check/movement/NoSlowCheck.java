/*
 * Catches a player who moves at full ground speed while using an item that should slow them down.
 * The item-use state is cleared when the player is not using an item, when neither hand holds a
 * slowing item, or when the use has lasted more than 4 seconds. After the exemptions, the first
 * 400 ms of use and airborne ticks are ignored. Horizontal speed is then compared with a cap of
 * 0.19, plus 0.05 per Speed level, times ping leniency. Twelve net ticks over the cap flag with
 * weight 2 and reset the counter.
 */
package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * NoSlow — using items while NOT slowing the player down.
 */
public class NoSlowCheck extends Check {

    // Item use older than this is treated as stale and cleared.
    private static final long MAX_USE_MS = 4000L;

    public NoSlowCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "noslow"; }
    @Override public String getDisplayName() { return "NoSlow"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp) {
        if (!pp.isUsingItem()) { pp.setNoSlowOverTicks(0); return; }

        Player player = pp.getPlayer();
        // Clearing usingItem makes later ticks stop at the first line until a new use begins.
        if (!slowsMovement(player.getInventory().getItemInMainHand().getType()) &&
            !slowsMovement(player.getInventory().getItemInOffHand().getType())) {
            pp.setUsingItem(false);
            pp.setNoSlowOverTicks(0);
            return;
        }

        if (System.currentTimeMillis() - pp.getItemUseStartTime() > MAX_USE_MS) {
            pp.setUsingItem(false);
            pp.setNoSlowOverTicks(0);
            return;
        }

        if (pp.isFlying() || pp.isGliding() || pp.isInVehicle()) return;
        if (pp.isInLiquid() || pp.isWebbed() || pp.isOnIce() || pp.isInBubbleColumn()) return;
        if (pp.getVelocityTicks() > 0) return;
        if (System.currentTimeMillis() - pp.getLastSlimeBounceTime() < 1500) return;
        if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 2000) return;

        // The first 400 ms are skipped because the slowdown may not have taken effect yet.
        if (System.currentTimeMillis() - pp.getItemUseStartTime() < 400) return;

        if (!pp.isOnGround()) return;

        double cap = 0.19;
        // For example, Speed II has amplifier 1, which gives 0.19 + 0.05 * 2 = 0.29 before
        // leniency.
        if (pp.hasSpeed()) cap += 0.05 * (pp.getSpeedAmplifier() + 1);
        cap *= pingComp.getLeniencyMultiplier(pp);

        if (pp.getDeltaXZ() > cap) {
            pp.setNoSlowOverTicks(pp.getNoSlowOverTicks() + 1);
            if (pp.getNoSlowOverTicks() >= 12) {
                flag(pp, 2, String.format("A speed=%.3f cap=%.3f ticks=%d",
                        pp.getDeltaXZ(), cap, pp.getNoSlowOverTicks()));
                pp.setNoSlowOverTicks(0);
            }
        } else {
            // Ticks under the cap only lower the count by one, so occasional slow ticks do not
            // erase a run.
            pp.setNoSlowOverTicks(Math.max(0, pp.getNoSlowOverTicks() - 1));
        }
    }

    /**
     * Edible materials and the listed use items count as slowing; everything else returns false.
     */
    private boolean slowsMovement(Material type) {
        if (type.isEdible()) return true;
        return switch (type) {
            case BOW, CROSSBOW, TRIDENT, SHIELD,
                 SPYGLASS, GOAT_HORN, POTION, HONEY_BOTTLE,
                 MILK_BUCKET -> true;
            default -> false;
        };
    }
}
