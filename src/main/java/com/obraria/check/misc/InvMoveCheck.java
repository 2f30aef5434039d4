/*
 * Watches horizontal movement on each call while the player is marked as having an inventory open.
 * A long list of exemptions returns without touching the buffer: flight, vehicles, gliding,
 * knockback, being airborne, liquid, ice, bubble columns, climbing, recent slime bounces or
 * riptides, and the first second after opening. Otherwise speed above the floor adds one, anything
 * slower takes one off, and reaching eight flags.
 */
package com.obraria.check.misc;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.event.inventory.InventoryType;

/**
 * InvMoveCheck
 *
 * Flags players who keep moving on the ground while an inventory is open.
 *   - Skipped entirely while knockback is active (getVelocityTicks() > 0)
 *   - GRACE_MS after opening the inventory is ignored
 */
public class InvMoveCheck extends Check {

    private static final double SPEED_FLOOR = 0.12;
    private static final long   GRACE_MS    = 1000L;

    public InvMoveCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "invmove"; }
    @Override public String getDisplayName() { return "InvMove"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MISC; }

    public void handle(ParagonPlayer pp) {
        if (!pp.isInventoryOpen()) { pp.setInvMoveBuffer(0); return; }
        try {
            // A crafting-type view is what Bukkit reports when only the player's own inventory is
            // shown, so the open flag is treated as stale and cleared along with the buffer.
            if (pp.getPlayer().getOpenInventory()
                  .getType() == InventoryType.CRAFTING) {
                pp.setInventoryOpen(false);
                pp.setInvMoveBuffer(0);
                return;
            }
        } catch (Throwable ignored) {}

        if (pp.isFlying() || pp.isInVehicle() || pp.isGliding()) return;

        // Skip while knockback is being applied
        if (pp.getVelocityTicks() > 0) return;

        if (!pp.isOnGround())                                     return;
        if (pp.isInLiquid() || pp.isOnIce() || pp.isInBubbleColumn()) return;
        if (pp.isClimbing())                                      return;
        if (System.currentTimeMillis() - pp.getLastSlimeBounceTime() < 1500) return;
        if (pp.isRiptiding() ||
            System.currentTimeMillis() - pp.getLastRiptideTime() < 2000) return;
        if (System.currentTimeMillis() - pp.getInventoryOpenTime() < GRACE_MS) return;

        // Exempt cases leave the buffer as it is, so a streak can resume after them. For example,
        // eight qualifying ticks above 0.12 with no slower tick in between reach the flag.
        if (pp.getDeltaXZ() > SPEED_FLOOR) {
            pp.setInvMoveBuffer(pp.getInvMoveBuffer() + 1);
            if (pp.getInvMoveBuffer() >= 8) {
                flag(pp, 3, String.format(
                    "A speed=%.3f floor=%.3f ticks=%d",
                    pp.getDeltaXZ(), SPEED_FLOOR, pp.getInvMoveBuffer()));
                pp.setInvMoveBuffer(0);
            }
        } else {
            pp.setInvMoveBuffer(Math.max(0, pp.getInvMoveBuffer() - 1));
        }
    }
}
