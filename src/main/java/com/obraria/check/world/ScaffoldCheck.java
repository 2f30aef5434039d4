package com.obraria.check.world;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.Location;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.util.Vector;

/**
 * ScaffoldCheck
 *
 * Detection strategies for bridging/scaffold hacks:
 *
 * Sub-check A — Timing (inter-place delay):
 *   Flag if two consecutive block places occur with less than the configured
 *   minimum delay between them while the player is moving horizontally.
 *
 * Sub-check B — Tower cadence:
 *   While the player rises and places blocks directly below themselves, the
 *   places within the last 4 seconds are checked. At least 5 places with an
 *   average gap below 300ms and a gap standard deviation below 20ms flag.
 *
 * Sub-check C — Rotation at place time (pitch snap):
 *   If pitch > 78° AND delta pitch > 50° within 300ms of the previous place,
 *   it's suspicious. Enabled through the scaffold rotation config option.
 *
 * Sub-check D — Sight vector (placing without facing the block):
 *   During fast movement, check whether the player's look ray passes near the
 *   placed block center. If it doesn't, it's suspicious. Skipped during grace
 *   period and velocity ticks. Enabled through the scaffold sight config option.
 */
public class ScaffoldCheck extends Check {

    public ScaffoldCheck(ParagonPlugin plugin) {
        super(plugin);
    }

    @Override
    public String getName() {
        return "scaffold";
    }

    @Override
    public String getDisplayName() {
        return "Scaffold";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.WORLD;
    }

    public void handle(ParagonPlayer pp, BlockPlaceEvent event) {
        Location blockLoc = event.getBlock().getLocation();
        long now = System.currentTimeMillis();
        long timeSinceLast = now - pp.getLastBlockPlaceTime();

        // Feed the history buffer for Sub-check B (tower cadence)
        pp.addScaffoldPlace(now);

        // ── Sub-check A: Timing ───────────────────────────────────────────────
        if (timeSinceLast > 0 && timeSinceLast < config.getMinPlaceDelayMs()) {
            // The timing sub-check counts only while horizontal speed exceeds 0.12. A zero or
            // negative interval never counts.
            if (pp.getDeltaXZ() > 0.12) {
                pp.addBuffer("scaffold_a", 1);
                if (pp.getBuffer("scaffold_a") >= 4) {
                    boolean flagged = flag(pp, 2, String.format(
                            "A interval=%dms min=%dms speed=%.3f",
                            timeSinceLast, config.getMinPlaceDelayMs(), pp.getDeltaXZ()));
                    if (flagged) pp.setBuffer("scaffold_a", 0);
                }
            } else {
                pp.addBuffer("scaffold_a", -1);
            }
        } else {
            pp.addBuffer("scaffold_a", -1);
        }

        // ── Sub-check B: Tower cadence ─────────────────────────────────────────
        // Detect placement that happens directly below the player while rising.
        Location playerLoc = pp.getLocation();
        // The placed block must be in the player's own column, with a Y value below the player's
        // position.
        boolean placingDirectlyBelow = blockLoc.getBlockX() == playerLoc.getBlockX()
                && blockLoc.getBlockZ() == playerLoc.getBlockZ()
                && blockLoc.getY() < playerLoc.getY();

        if (placingDirectlyBelow && pp.getDeltaY() > 0.1) {
            // Recent places (within the last 4 seconds)
            Long[] recent = pp.getScaffoldPlaceTimes().stream()
                    .filter(t -> now - t < 4000)
                    .toArray(Long[]::new);

            // At least 5 places are required, which gives 4 gaps. The times keep their history
            // order.
            if (recent.length >= 5) {
                // Compute cadence across recent places
                double[] gaps = new double[recent.length - 1];
                double cadenceSum = 0;
                for (int i = 0; i < gaps.length; i++) {
                    gaps[i] = recent[i + 1] - recent[i];
                    cadenceSum += gaps[i];
                }
                double avgCadence = cadenceSum / gaps.length;

                // Compute std deviation of cadences
                double variance = 0;
                for (double g : gaps) variance += (g - avgCadence) * (g - avgCadence);
                // This is the population deviation. Gaps 250, 250, 260, 240 average 250, with
                // variance 200/4 = 50 and stdDev about 7.1, so they flag.
                double stdDev = Math.sqrt(variance / gaps.length);

                // Very consistent cadence (low stdDev) + fast + upward = tower scaffold
                if (stdDev < 20.0 && avgCadence < 300) {
                    // There is no buffer here, so the first matching place flags. A successful
                    // flag clears the history, and 5 fresh places are needed before it can flag
                    // again.
                    boolean flagged = flag(pp, 3, String.format(
                            "B tower cadence=%.0fms stdDev=%.1fms places=%d",
                            avgCadence, stdDev, recent.length));
                    if (flagged) pp.getScaffoldPlaceTimes().clear();
                }
            }
        }

        // ── Sub-check C: Rotation at place time ──────────────────────────────
        // If pitch > 78° and there's a large rotation delta at the same moment
        // as the place, that's suspicious.
        if (config.isScaffoldRotationCheck()) {
            float pitch = pp.getPitch();
            float deltaPitch = Math.abs(pp.getDeltaPitch());
            // A pitch above 78 means looking nearly straight down. A delta above 50 within 300ms
            // of the previous place counts as a snap.
            if (pitch > 78f && deltaPitch > 50f && timeSinceLast < 300) {
                pp.addBuffer("scaffold_c", 1);
                // Five net snaps are needed before flagging.
                if (pp.getBuffer("scaffold_c") >= 5) {
                    boolean flagged = flag(pp, 2, String.format(
                            "C rotSnap pitch=%.1f delta=%.1f streak=%d",
                            pitch, deltaPitch, pp.getBuffer("scaffold_c")));
                    if (flagged) pp.setBuffer("scaffold_c", 0);
                }
            } else {
                pp.addBuffer("scaffold_c", -1);
            }
        }

        // ── Sub-check D: Sight vector ──────────────────────────────────────────
        // After a block is placed, check if the player's current look vector
        // passes near the placed block. If they're moving fast but not looking
        // at the place, it's suspicious.
        if (config.isScaffoldSightCheck()) {
            // Only runs during fast movement
            if (pp.getDeltaXZ() > 0.15
                    && blockLoc.getY() <= playerLoc.getY() + 0.5
                    && !pp.hasGracePeriod()
                    && pp.getVelocityTicks() <= 0) {
                boolean seesBlock = canSeePlacement(pp, blockLoc);
                if (!seesBlock) {
                    pp.addBuffer("scaffold_d", 1);
                    if (pp.getBuffer("scaffold_d") >= 5) {
                        boolean flagged = flag(pp, 4, String.format(
                                "D blindPlace streak=%d speed=%.3f",
                                pp.getBuffer("scaffold_d"), pp.getDeltaXZ()));
                        if (flagged) pp.setBuffer("scaffold_d", 0);
                    }
                } else {
                    pp.addBuffer("scaffold_d", -1);
                }
            } else {
                // Places outside the sight conditions decay the buffer by 2, so the streak drains
                // twice as fast as a seen placement drains it.
                pp.addBuffer("scaffold_d", -2); // decay faster when not relevant
            }
        }
    }

    /**
     * Returns true if a point on the player's look ray (sampled every 0.25
     * blocks from 0.5 to 5.5 blocks out) comes within sqrt(0.55) blocks of
     * the placed block center.
     */
    private boolean canSeePlacement(ParagonPlayer pp, Location blockLoc) {
        try {
            Location eye = pp.getPlayer().getEyeLocation();
            // Points in different worlds cannot be compared, so the placement counts as seen.
            if (eye.getWorld() != blockLoc.getWorld()) return true; // can't check, pass

            // The direction is normalized so that the multiplier below equals the distance in
            // blocks.
            Vector lookDir = eye.getDirection().normalize();
            Vector blockCenter = blockLoc.clone().add(0.5, 0.5, 0.5).toVector();
            Vector eyeOrigin = eye.toVector();

            // Check points along look ray at 0.25-block intervals
            for (double dist = 0.5; dist <= 5.5; dist += 0.25) {
                // The ray is sampled at 21 points from 0.5 to 5.5 blocks out.
                Vector point = eyeOrigin.clone().add(lookDir.clone().multiply(dist));
                // This compares squared distance, so 0.55 corresponds to a radius of about 0.74
                // blocks around the center.
                if (point.distanceSquared(blockCenter) < 0.55) {
                    return true; // look ray passes near the block
                }
            }
            return false; // never came near the block — player didn't look at it
        } catch (Exception e) {
            return true; // on exception, don't flag
        }
    }
}
