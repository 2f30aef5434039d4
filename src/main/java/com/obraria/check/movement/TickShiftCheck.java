package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

/**
 * Detects tick timing manipulation via abnormal packet bursts in one game tick.
 *
 * <p>Flags when at least {@link #BURST_PACKETS} movement packets arrive in one
 * tick and their average displacement exceeds {@link #AVG_DISTANCE_PER_PACKET},
 * twice within {@link #STREAK_WINDOW_MS}.
 */
public class TickShiftCheck extends Check {

    /** Minimum packet burst size in one tick to consider. */
    private static final int BURST_PACKETS = 8;
    /** Avg distance per packet above which we flag — deliberately high. */
    private static final double AVG_DISTANCE_PER_PACKET = 0.55;
    /** Time window in which bad bursts are counted together. */
    private static final long STREAK_WINDOW_MS = 4_000L;

    public TickShiftCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName() { return "tickshift"; }
    @Override public String getDisplayName() { return "TickShift"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    /**
     * Runs each movement update. Low TPS and recent riptides disable the check because tick packet
     * counts are unreliable then.
     */
    public void handle(ParagonPlayer pp) {
        // Skip if exempt
        if (pp.isFlying() || pp.isGliding() || pp.isInVehicle()) return;
        // Skip if the player was just knocked back — a single tick burst is plausible then
        if (pp.getVelocityTicks() > 0) return;
        // Never enforce on laggy servers
        if (plugin.isLowTps()) return;
        // Skip legitimate high-speed sources
        if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 2000) return;

        int packets = pp.getPacketsThisTick();
        // Smaller bursts return early and leave any running streak and its window untouched.
        if (packets < BURST_PACKETS) return;

        // For example, 8 packets covering 5.0 blocks gives 0.625 per packet, which is above 0.55
        // and counts as a bad burst.
        double avgPerPacket = pp.getDistanceThisTick() / packets;
        if (avgPerPacket <= AVG_DISTANCE_PER_PACKET) return; // Within realistic range

        long now = System.currentTimeMillis();

        // Require a second bad burst within the window before flagging
        int streak = pp.getBuffer("tickshift");
        // A first burst, or one arriving more than 4000 ms after the window opened, starts a new
        // window with a streak of 1.
        if (streak == 0 || now - pp.getTickShiftWindowStart() > STREAK_WINDOW_MS) {
            pp.setTickShiftWindowStart(now);
            streak = 0;
        }
        pp.setBuffer("tickshift", streak + 1);

        // Only the second bad burst inside the same window reaches 2 and flags.
        if (pp.getBuffer("tickshift") >= 2) {
            flag(pp, 4,
                    String.format("A burst=%dpkts avgDist=%.2f/pkt threshold=%.2f",
                            packets, avgPerPacket, AVG_DISTANCE_PER_PACKET));
            setbackIfEnabled(pp);
            // The reset is unconditional, so a third burst has to start a new window.
            pp.setBuffer("tickshift", 0);
        }
    }
}
