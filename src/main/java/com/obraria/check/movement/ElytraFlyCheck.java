/*
 * Checks gliding players against PhysicsEngine's predicted elytra motion in two independent ways.
 * Sub-check A compares horizontal speed with the predicted maximum scaled by ping leniency.
 * Sub-check B looks for climbing at low horizontal speed with no elytra boost in the last five
 * seconds. Each sub-check has its own buffer, which rises on a suspicious update, falls on any
 * other update and is cleared after a flag.
 */
package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.detection.PhysicsEngine;
import com.obraria.player.ParagonPlayer;

/**
 * ElytraFly Check
 * <ul>
 *   <li>A – Elytra horizontal speed exceeds maximum possible gliding speed</li>
 *   <li>B – Sustained climbing during elytra without fireworks</li>
 * </ul>
 */
public class ElytraFlyCheck extends Check {

    /**
     * Window after the last elytra boost during which sub-check B ignores climbing.
     */
    private static final long BOOST_GRACE_MS = 5_000L;

    public ElytraFlyCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "elytrafly"; }
    @Override public String getDisplayName() { return "ElytraFly"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp) {
        if (!pp.isGliding()) return;
        if (pp.isInVehicle()) return;
        if (pp.getVelocityTicks() > 0) return;
        if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 3_000) return;
        if (pp.hasLevitation() || pp.hasGracePeriod()) return;

        boolean recentBoost = (System.currentTimeMillis() - pp.getLastElytraBoostTime()) < BOOST_GRACE_MS;
        // The leniency multiplies the predicted maximum, so a maxH of 2.0 with a leniency of 1.1
        // allows 2.2.
        double leniency = pingComp.getLeniencyMultiplier(pp);
        PhysicsEngine  physics  = new PhysicsEngine();
        PhysicsEngine.ElytraState predicted = physics.predictElytra(pp);
        double actualH    = pp.getDeltaXZ();

        // Sub-check A: speed above physical maximum
        if (actualH > predicted.maxH() * leniency) {
            pp.addBuffer("elytra_a", 1);
            // Five net over-speed updates are needed; the buffer is cleared whether or not the
            // flag is accepted.
            if (pp.getBuffer("elytra_a") >= 5) {
                flag(pp, 2, String.format("A elytraH=%.3f max=%.3f", actualH, predicted.maxH()));
                pp.setBuffer("elytra_a", 0);
            }
        } else pp.addBuffer("elytra_a", -1);

        // Sub-check B: climbing at low horizontal speed without fireworks
        if (!recentBoost && pp.getDeltaY() > 0.15 && actualH < 0.35 && pp.getAirTicks() > 20) {
            // For example, deltaY 0.2 at h 0.3 after 25 air ticks, with the last boost 6 s ago,
            // adds one; eight net such updates flag.
            pp.addBuffer("elytra_b", 1);
            if (pp.getBuffer("elytra_b") >= 8) {
                flag(pp, 3, String.format("B climbNoEnergy deltaY=%.3f h=%.3f noBoost",
                        pp.getDeltaY(), actualH));
                pp.setBuffer("elytra_b", 0);
            }
        } else pp.addBuffer("elytra_b", -1);
    }
}
