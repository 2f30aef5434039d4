/*
 * Runs two horizontal-speed tests per update with a PhysicsEngine limit. After the exemptions,
 * including the first 10 ground ticks after gliding, moves under 0.05 only decay the speed buffer.
 * Test A compares speed with the engine maximum times the config multiplier and ping leniency, and
 * four ticks over it flag with weight 2. Test B counts consecutive ticks above the sustained
 * ceiling. Twelve of them flag with a weight that grows with the streak buffer.
 */
package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.detection.PhysicsEngine;
import com.obraria.player.ParagonPlayer;

public class SpeedCheck extends Check {

    private final PhysicsEngine physics = new PhysicsEngine();

    public SpeedCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName() { return "speed"; }
    @Override public String getDisplayName() { return "Speed"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp) {
        if (pp.isFlying() || pp.isGliding() || pp.isInVehicle() || pp.isClimbing()) return;
        if (pp.isInLiquid() || pp.isWebbed() || pp.isInBubbleColumn()) return;
        if (pp.getVelocityTicks() > 0) return;
        if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 2000) return;

        if (System.currentTimeMillis() - pp.getLastSlimeBounceTime() < 1500) return;

        if (pp.wasGliding() && pp.getGroundTicks() < 10) return;

        double actualSpeed = pp.getDeltaXZ();
        // This early return also skips test B, so the sustained tick count is not reset on
        // near-still ticks.
        if (actualSpeed < 0.05) {
            pp.setSpeedBuffer(Math.max(0, pp.getSpeedBuffer() - 1));
            return;
        }

        double leniency = pingComp.getLeniencyMultiplier(pp);
        double maxAllowed = physics.getMaxHorizontalSpeed(pp) * config.getMaxSpeedMultiplier() * leniency;

        if (actualSpeed > maxAllowed) {
            pp.setSpeedBuffer(pp.getSpeedBuffer() + 1);
            if (pp.getSpeedBuffer() >= 4) {
                if (flag(pp, 2, String.format("A speed=%.3f max=%.3f buf=%d",
                        actualSpeed, maxAllowed, pp.getSpeedBuffer()))) {
                    setbackIfEnabled(pp);
                    // Setting the buffer to 2 means two more over-limit ticks reach 4 again.
                    pp.setSpeedBuffer(2);
                }
            }
        } else {
            pp.setSpeedBuffer(Math.max(0, pp.getSpeedBuffer() - 1));
        }

        double ceiling = physics.getSustainedSpeedCeiling(pp) * leniency;
        if (actualSpeed > ceiling) {
            pp.setSustainedSpeedTicks(pp.getSustainedSpeedTicks() + 1);
            if (pp.getSustainedSpeedTicks() >= 12) {
                int streak = pp.addBuffer("speed_sustain_streak", 1);
                // Uses the value addBuffer returns; for example, a streak of 1 gives 4, and 7 or
                // more is capped at 10.
                int vl = Math.min(3 + streak, 10);
                if (flag(pp, vl, String.format("B sustained=%.3f ceiling=%.3f ticks=%d streak=%d",
                        actualSpeed, ceiling, pp.getSustainedSpeedTicks(), streak))) {
                    setbackIfEnabled(pp);
                    // Setting the count to 6 means six more ticks over the ceiling reach 12 again.
                    pp.setSustainedSpeedTicks(6);
                }
            }
        } else {
            // One tick at or below the ceiling breaks the run completely, unlike the gradual decay
            // in test A.
            pp.setSustainedSpeedTicks(0);
            pp.addBuffer("speed_sustain_streak", -1);
        }
    }
}
