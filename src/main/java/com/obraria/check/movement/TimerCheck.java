package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

/**
 * Detects Timer cheats by measuring sustained movement packet throughput.
 *
 * <p>A Timer client sends movement packets faster than normal (20/s base).
 *
 * <p>The threshold is 20× the configured max rate (e.g. max_timer_rate=1.5
 * → limit of 30 packets/s), and a rate must exceed it by more than one packet/s.
 *
 * <p>Requires 3 counted seconds over the limit before flagging.
 */
public class TimerCheck extends Check {

    private static final int SUSTAINED_SECONDS = 3;

    public TimerCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName() { return "timer"; }
    @Override public String getDisplayName() { return "Timer"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    /**
     * Runs on movement updates. Only vehicles and the grace period are exempt.
     */
    public void handle(ParagonPlayer pp) {
        if (pp.isInVehicle()) return;
        if (pp.hasGracePeriod()) return;

        double packetsPerSecond = pp.getMovementPacketsPerSecond();
        // Normal = 20/s; the limit scales with the configured max timer rate.
        double maxRate = 20.0 * config.getMaxTimerRate();

        // The extra one packet/s absorbs jitter. With maxRate 30, a rate of 30.5 neither counts
        // nor resets.
        if (packetsPerSecond > maxRate + 1.0) {
            // Count each new rate sample only once
            if (pp.getLastCountedTimerRate() != packetsPerSecond) {
                // MovementProcessor clears the last counted rate when it takes a new sample, so
                // each sampled second counts once, even at an unchanged rate.
                pp.setLastCountedTimerRate(packetsPerSecond);
                pp.setTimerOverSeconds(pp.getTimerOverSeconds() + 1);
            }

            if (pp.getTimerOverSeconds() >= SUSTAINED_SECONDS) {
                // The excess is halved, rounded up and capped at 5. For example, 34/s against 30/s
                // gives ceil(2.0) = 2.
                int vl = (int) Math.min(5, Math.ceil((packetsPerSecond - maxRate) * 0.5));
                flag(pp, vl, String.format("A rate=%.1f/s max=%.1f/s sustained=%ds",
                        packetsPerSecond, maxRate, pp.getTimerOverSeconds()));
                pp.setTimerOverSeconds(0); // Reset sustained counter after flag
            }
        } else if (packetsPerSecond > 0 && packetsPerSecond <= maxRate) {
            // Confirmed back to normal — reset sustained counter
            pp.setTimerOverSeconds(0);
        }
    }
}
