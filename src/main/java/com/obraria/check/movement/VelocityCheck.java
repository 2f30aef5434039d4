package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.BlockUtil;

import org.bukkit.util.Vector;

/**
 * Detects Velocity/AntiKnockback cheats by tracking whether the player's actual
 * movement absorbs expected server-sent knockback.
 */
public class VelocityCheck extends Check {

    public VelocityCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName() { return "velocity"; }
    @Override public String getDisplayName() { return "Velocity"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    /**
     * Evaluated once per knockback, after the velocity window has closed. Peak values gathered
     * during the window are compared with the expected vector.
     */
    public void handle(ParagonPlayer pp) {
        if (!pp.isSentKnockback()) return;
        if (pp.getVelocityTicks() > 0) return; // Window still open — keep accumulating
        if (pp.getExpectedVelocity() == null) return;

        Vector expected = pp.getExpectedVelocity();
        // Horizontal magnitude only. For example, x=0.3 and z=0.4 gives 0.5.
        double expectedH = Math.sqrt(expected.getX() * expected.getX() + expected.getZ() * expected.getZ());

        // Consume flags before any early returns so state never bleeds across positions
        pp.setSentKnockback(false);
        pp.setExpectedVelocity(null);

        // Ignore negligible velocity
        if (expectedH < 0.15) return;
        // Liquid/web/climb breaks the comparison
        if (pp.isInLiquid() || pp.isClimbing() || pp.isWebbed() || pp.isInBubbleColumn()) return;
        if (pp.isFlying() || pp.isGliding() || pp.isInVehicle()) return;
        if (pp.hasGracePeriod()) return;

        double acceptance = config.getMinVelocityAcceptance();

        // Next to a wall, horizontal travel can be blocked legitimately, so only the vertical test
        // runs there.
        if (!BlockUtil.isNearWall(pp.getLocation())) {
            // XZ speed ratio check using peak horizontal speed, not end position
            double peakH  = pp.getKbPeakXZ();
            double ratio  = peakH / expectedH;
            if (ratio < acceptance) {
                // The shortfall is scaled by 10 and capped at 4. For example, 0.2/0.5 = 0.4
                // against an acceptance of 0.8 gives ceil(4.0) = 4.
                int vl = (int) Math.ceil((acceptance - ratio) * 10.0);
                flag(pp, Math.min(vl, 4),
                        String.format("A peak=%.3f expected=%.3f absorbed=%.0f%% min=%.0f%%",
                                peakH, expectedH, ratio * 100.0, acceptance * 100.0));
            }
        }

        // Y check: significant upward knockback should result in detectable height.
        // If the peak stayed below half of it, vertical knockback is being absorbed.
        double expectedY = expected.getY();
        // A ceiling within 2 blocks can cap the rise, so the vertical test needs headroom.
        if (expectedY > 0.25 && !BlockUtil.hasCeiling(pp.getLocation(), 2.0)) {
            double peakY = pp.getKbPeakY();
            // For example, expectedY = 0.4 requires a peak of at least 0.2.
            if (peakY < expectedY * 0.50) {
                flag(pp, 3,
                        String.format("B peakY=%.3f expectedY=%.3f absorbed=%.0f%%",
                                peakY, expectedY, (peakY / expectedY) * 100.0));
            }
        }
    }
}
