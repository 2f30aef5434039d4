/*
 * Detects three airborne patterns. A is upward movement above PhysicsEngine's vertical range plus
 * a ping-scaled tolerance, B is hovering with almost no vertical change after long air time, and C
 * is net height gained since the last anchor over a time window. Exempt or genuinely supported
 * updates drain the buffers and move the anchor to the current height and time. A ground claim
 * with no block within 0.6 below skips A and B and runs only C.
 */
package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.detection.PhysicsEngine;
import com.obraria.player.ParagonPlayer;

/**
 * Flight Check
 *
 * Detects sustained upward displacement not explained by server physics.
 * Setbacks are only applied when the flag was accepted
 * (flag()/flagHighConfidence() return true).
 */
public class FlightCheck extends Check {

    /**
     * Extra upward allowance on top of the predicted maximum, scaled by ping leniency.
     */
    private static final double TOLERANCE        = 0.11;
    private static final double NET_GAIN_THRESHOLD = 2.5;
    /**
     * Minimum age of the anchor for pattern C; it also serves as the riptide exemption window
     * above.
     */
    private static final long   NET_GAIN_MIN_MS  = 3_000;

    private final PhysicsEngine physics = new PhysicsEngine();

    public FlightCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "flight"; }
    @Override public String getDisplayName() { return "Flight"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp) {
        boolean exempt =
                pp.isFlying() || pp.isGliding() || pp.isInVehicle()
                        || pp.isClimbing() || pp.isInLiquid() || pp.isInBubbleColumn()
                        || pp.isOnPowderSnow() || pp.isWebbed()
                        || pp.hasLevitation() || pp.hasSlowFalling()
                        || pp.getVelocityTicks() > 0
                        || pp.isRiptiding()
                        || System.currentTimeMillis() - pp.getLastRiptideTime() < NET_GAIN_MIN_MS
                        || System.currentTimeMillis() - pp.getLastSlimeBounceTime() < 2000
                        || pp.hasGracePeriod();

        // Treat isOnGround() as ground only when a real collision
        // block is within 0.6 blocks below.
        boolean genuinelySupported = pp.isOnGround()
                && pp.groundDistance(pp.getPlayer(), pp.getLocation()) <= 0.6;

        // Re-anchoring here is what makes pattern C measure height gained since the last
        // legitimate position.
        if (exempt || genuinelySupported) {
            pp.setFlightBuffer(Math.max(0, pp.getFlightBuffer() - 2));
            pp.setBuffer("flight_hover", 0);
            pp.setBuffer("flight_netgain", 0);
            pp.setFlightAnchorY(pp.getLocation().getY());
            pp.setFlightAnchorTime(System.currentTimeMillis());
            return;
        }

        // Ground claimed without a block close below: only the net-gain check applies
        if (pp.isOnGround()) {
            // A spoofed ground claim would keep the air-based patterns quiet, so only the net-gain
            // check judges it.
            runNetGainCheck(pp);
            return;
        }

        double deltaY = pp.getDeltaY();
        double[] range = physics.predictVerticalRange(pp);
        // For example, range[1] 0.42 with a leniency of 1.0 gives 0.42 + 0.11 = 0.53.
        double max = range[1] + TOLERANCE * pingComp.getLeniencyMultiplier(pp);

        // The first two air ticks are ignored.
        if (deltaY > max && pp.getAirTicks() > 2) {
            pp.setFlightBuffer(pp.getFlightBuffer() + 1);
            // Two net excess updates trigger a flag. After an accepted flag the buffer drops to 1,
            // so one more excess update flags again; a rejected flag leaves it at 2 or more.
            if (pp.getFlightBuffer() >= 2) {
                // Set back only when the flag was accepted.
                if (flag(pp, 2, String.format(
                        "A deltaY=%.4f max=%.4f airTicks=%d",
                        deltaY, max, pp.getAirTicks()))) {
                    setbackIfEnabled(pp);
                    pp.setFlightBuffer(1);
                }
            }
        } else {
            pp.setFlightBuffer(Math.max(0, pp.getFlightBuffer() - 1));
        }

        // Pattern B: hover
        if (pp.getAirTicks() > 80 && Math.abs(deltaY) < 1e-3) {
            // A hover is more than 80 air ticks with |deltaY| below 0.001, and it needs 20 net
            // such updates.
            pp.addBuffer("flight_hover", 1);
            if (pp.getBuffer("flight_hover") >= 20) {
                long airMs = pp.getContinuousAirMs(System.currentTimeMillis());
                boolean sustainedAir = airMs > 8000;
                // addBuffer returns the new value. A streak of 2 gives a VL of min(3 + 2, 10) = 5,
                // and sustained air always gives 10.
                int streak = pp.addBuffer("hover_streak", 1);
                int hoverVl = sustainedAir ? 10 : Math.min(3 + streak, 10);
                // Long hovers (sustained air time or over 200 air ticks) are
                // reported as high confidence; shorter ones go through flag().
                boolean accepted = sustainedAir || pp.getAirTicks() > 200
                        ? flagHighConfidence(pp, hoverVl, String.format(
                        "B hover airTicks=%d airMs=%d deltaY=%.5f streak=%d",
                        pp.getAirTicks(), airMs, deltaY, streak))
                        : flag(pp, hoverVl, String.format(
                        "B hover airTicks=%d deltaY=%.5f streak=%d",
                        pp.getAirTicks(), deltaY, streak));
                if (accepted) {
                    // Air time over 8000 ms uses the full setback instead of the optional one.
                    if (sustainedAir) setbackFull(pp); else setbackIfEnabled(pp);
                    // Leaving the buffer at 10 means another 10 hover updates are needed to
                    // re-flag.
                    pp.setBuffer("flight_hover", 10);
                }
            }
        } else {
            // Any non-hover update drains the hover buffer twice as fast as it fills and shortens
            // the flag streak.
            pp.addBuffer("flight_hover", -2);
            pp.addBuffer("hover_streak", -1);
        }

        runNetGainCheck(pp);
    }

    private void runNetGainCheck(ParagonPlayer pp) {
        // For example, an anchor at Y 64.0 and a current Y of 67.0 give a gain of 3.0, which is
        // above 2.5; if the anchor is also older than 3000 ms, it counts as an anomaly.
        double netGain = pp.getLocation().getY() - pp.getFlightAnchorY();
        long sustainedMs = System.currentTimeMillis() - pp.getFlightAnchorTime();
        boolean netAnomaly = netGain > NET_GAIN_THRESHOLD
                && sustainedMs > NET_GAIN_MIN_MS;

        if (!netAnomaly) {
            pp.addBuffer("flight_netgain", -1);
            return;
        }

        pp.addBuffer("flight_netgain", 1);
        // With a threshold of 1, the first anomaly after a non-negative buffer flags immediately.
        if (pp.getBuffer("flight_netgain") >= 1) {
            long airMs = pp.getContinuousAirMs(System.currentTimeMillis());
            boolean sustainedAir = airMs > 8000;
            // Net height gain since the last supported position is always
            // reported as high confidence and set back when accepted.
            if (flagHighConfidence(pp, sustainedAir ? 10 : 4, String.format("C netGain=%.2f sustained=%dms airMs=%d onGroundClaim=%b",
                    netGain, sustainedMs, airMs, pp.isOnGround()))) {
                if (sustainedAir) setbackFull(pp); else setbackIfEnabled(pp);
                pp.setBuffer("flight_netgain", 0);
                // Re-anchoring after an accepted flag starts a fresh window at the current height.
                pp.setFlightAnchorY(pp.getLocation().getY());
                pp.setFlightAnchorTime(System.currentTimeMillis());
            }
        }
    }
}
