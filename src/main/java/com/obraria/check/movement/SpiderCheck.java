package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.BlockUtil;

/**
 * Detects spider-like wall climbing (climbing by pressing against a wall).
 * Only triggers when the player is next to a wall while moving upward
 * in the air for several ticks.
 */
public class SpiderCheck extends Check {

    public SpiderCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName() { return "spider"; }
    @Override public String getDisplayName() { return "Spider"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    /**
     * Runs each movement update. The exemptions come first so that no skipped state touches the
     * "spider" buffer.
     */
    public void handle(ParagonPlayer pp) {
        // Skip legitimate movement states
        if (pp.isFlying() || pp.isGliding() || pp.isInVehicle() || pp.isClimbing()) return;
        if (pp.isInLiquid() || pp.isWebbed() || pp.isInBubbleColumn()) return;
        if (pp.hasLevitation() || pp.hasSlowFalling()) return;
        // Knockback, grace periods and the next two time windows all make upward motion
        // legitimate: 2000 ms after a riptide and 1500 ms after a slime bounce.
        if (pp.getVelocityTicks() > 0 || pp.hasGracePeriod()) return;

        // Skip non-normal movement sources — these legitimately move vertically
        if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 2000) return;
        if (System.currentTimeMillis() - pp.getLastSlimeBounceTime() < 1500) return;

        // On ground? No spider behavior.
        if (pp.isOnGround()) {
            // Ground contact drains the buffer twice as fast as one non-climbing air tick does.
            pp.addBuffer("spider", -2);
            return;
        }

        double dy = pp.getDeltaY();
        // Only sustained upward speed above 0.15 after several air ticks counts
        if (dy > 0.15 && pp.getAirTicks() > 3) {
            // Check if player is actually pressed against a wall
            boolean nearWall;
            try {
                // If the wall lookup throws, the tick is skipped and the buffer stays as it is.
                nearWall = BlockUtil.isNearWall(pp.getLocation());
            } catch (Exception e) { return; }

            if (!nearWall) {
                // Rising without a wall is not wall climbing
                pp.addBuffer("spider", -1);
                return;
            }

            // If they have jump boost and are near a wall, could be legitimate jump-climbing
            // Require sustained airtime before flagging
            if (pp.hasJumpBoost() && pp.getAirTicks() < 6) return;

            // addBuffer returns the updated value, so five qualifying wall-rising ticks are needed
            // for the first flag.
            int v = pp.addBuffer("spider", 1);
            if (v >= 5) {
                flag(pp, 3, String.format("A climb dy=%.3f airTicks=%d streak=%d",
                        dy, pp.getAirTicks(), v));
                setbackIfEnabled(pp);
                // After a flag the streak drops to 2 instead of 0, so three more qualifying ticks
                // flag again.
                pp.setBuffer("spider", 2);
            }
        } else {
            // Falling, slow rising, or fewer than four air ticks each decay the streak by one.
            pp.addBuffer("spider", -1);
        }
    }
}
