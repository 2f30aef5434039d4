package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.detection.PhysicsEngine;
import com.obraria.player.ParagonPlayer;

/**
 * HighJump Check — Jump height abuse detection.
 *
 * Compares the take-off vertical speed against the maximum jump velocity
 * from PhysicsEngine plus a ping-scaled tolerance. Skipped while climbing,
 * in liquid, webs, bubble columns or powder snow, with levitation,
 * velocity, riptide, slime and during the grace period.
 */
public class HighJumpCheck extends Check {

    private final PhysicsEngine physics = new PhysicsEngine();

    public HighJumpCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "highjump"; }
    @Override public String getDisplayName() { return "HighJump"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp) {
        if (pp.isFlying() || pp.isGliding() || pp.isInVehicle()) return;
        if (pp.isClimbing() || pp.isInLiquid() || pp.isWebbed()) return;
        if (pp.isInBubbleColumn() || pp.isOnPowderSnow()) return;
        if (pp.hasLevitation()) return;
        if (pp.getVelocityTicks() > 0) return;
        if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 2000) return;
        if (pp.isOnSlime() || System.currentTimeMillis() - pp.getLastSlimeBounceTime() < 2000) return;
        if (pp.hasGracePeriod()) return;

        boolean justLeftGround = pp.isLastOnGround() && !pp.isOnGround();
        // Only the take-off tick is checked.
        if (!justLeftGround) return;

        double dy = pp.getDeltaY();
        // A zero or negative delta, such as stepping off a ledge, cannot be a high jump.
        if (dy <= 0) return;

        // Example: a max jump velocity of 0.42 with leniency 1.5 allows 0.42 + 0.09 = 0.51.
        double maxAllowed = physics.getMaxJumpVelocity(pp)
                + (0.06 * pingComp.getLeniencyMultiplier(pp));

        if (dy > maxAllowed) {
            pp.setHighJumpBuffer(pp.getHighJumpBuffer() + 1);
            // Two excess take-offs are needed, each normal take-off removes one, and the buffer is
            // cleared after flagging.
            if (pp.getHighJumpBuffer() >= 2) {
                // The amplifier is shown plus one, so amplifier 1 prints as +2.
                flag(pp, 4, String.format("A takeoff=%.4f max=%.4f jumpBoost=%s",
                        dy, maxAllowed, pp.hasJumpBoost() ? "+" + (pp.getJumpBoostAmplifier() + 1) : "none"));
                setbackIfEnabled(pp);
                pp.setHighJumpBuffer(0);
            }
        } else {
            pp.setHighJumpBuffer(Math.max(0, pp.getHighJumpBuffer() - 1));
        }
    }
}
