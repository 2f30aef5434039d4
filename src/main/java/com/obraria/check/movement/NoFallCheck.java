/*
 * Catches a claimed ground landing after a real fall while the server still finds the player more
 * than 0.6 blocks above the ground. handle skips many movement states, and a recent slime bounce,
 * slime or honey underfoot, or water within 1.5 blocks resets the noFall buffer. Only a tick with
 * onGround set, last deltaY below -0.4 and a drop of at least 3 blocks in the position history is
 * examined further. Five such ticks flag with weight 3, and the buffer is cleared only when flag
 * returns true.
 */
package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.BlockUtil;

import org.bukkit.Location;
import org.bukkit.Material;

/**
 * NoFall — onGround spoofing / fall damage prevention.
 */
public class NoFallCheck extends Check {

    // Ignore window after a glide stops.
    private static final long CLUTCH_GRACE_MS = 500L;
    // Ignore window after a slime bounce.
    private static final long BOUNCE_GRACE_MS = 1500L;

    public NoFallCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "nofall"; }
    @Override public String getDisplayName() { return "NoFall"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp) {
        if (pp.isFlying() || pp.isGliding() || pp.isInVehicle() || pp.isClimbing()) return;
        if (pp.isInLiquid() || pp.isWebbed() || pp.isInBubbleColumn() || pp.isOnPowderSnow()) return;
        if (pp.hasLevitation() || pp.hasSlowFalling()) return;
        if (pp.getVelocityTicks() > 0) return;
        if (pp.hasGracePeriod()) return;
        if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 2000) return;

        if (System.currentTimeMillis() - pp.getLastSlimeBounceTime() < BOUNCE_GRACE_MS) {
            pp.setNoFallBuffer(0);
            return;
        }

        // Unlike the bounce window above, this window returns without resetting the buffer.
        if (System.currentTimeMillis() - pp.getLastGlideStopTime() < CLUTCH_GRACE_MS) return;

        Material below = pp.getLocation().clone().subtract(0, 0.1, 0).getBlock().getType();
        if (below == Material.SLIME_BLOCK || below == Material.HONEY_BLOCK) {
            pp.setNoFallBuffer(0); return;
        }
        if (BlockUtil.isNearWater(pp.getLocation(), 1.5)) {
            pp.setNoFallBuffer(0); return;
        }

        // Only a claimed landing after a fast descent is examined.
        if (!pp.isOnGround() || pp.getLastDeltaY() >= -0.4) {
            pp.setNoFallBuffer(Math.max(0, pp.getNoFallBuffer() - 1));
            return;
        }

        // For example, a history peak of y=70 with the player now at 66 gives a drop of 4, which
        // passes; a peak of 68 gives 2, which decays the buffer.
        if (observedDrop(pp) < 3.0) { pp.setNoFallBuffer(Math.max(0, pp.getNoFallBuffer() - 1)); return; }

        double distToGround = pp.groundDistance(pp.getPlayer(), pp.getLocation());
        if (distToGround > 0.6) {
            pp.setNoFallBuffer(pp.getNoFallBuffer() + 1);
            if (pp.getNoFallBuffer() >= 5) {
                // If flag returns false the buffer stays at 5 or more, so the next qualifying tick
                // tries to flag again.
                if (flag(pp, 3, String.format("A spoofGround distAbove=%.3f drop=%.2f lastDY=%.4f streak=%d",
                        distToGround, observedDrop(pp), pp.getLastDeltaY(), pp.getNoFallBuffer())))
                    pp.setNoFallBuffer(0);
            }
        } else {
            pp.setNoFallBuffer(Math.max(0, pp.getNoFallBuffer() - 1));
        }
    }

    /**
     * Takes the highest Y in the position history from the same world and subtracts the current Y,
     * never going below 0. An exception yields 0, which falls under the 3-block minimum, so it
     * counts as no fall. It is called twice per flag, once more for the message.
     */
    private double observedDrop(ParagonPlayer pp) {
        try {
            double top = pp.getLocation().getY();
            for (Location h : pp.getPositionHistory()) {
                if (h.getWorld() != pp.getLocation().getWorld()) continue;
                if (h.getY() > top) top = h.getY();
            }
            return Math.max(0, top - pp.getLocation().getY());
        } catch (Exception e) { return 0; }
    }
}
