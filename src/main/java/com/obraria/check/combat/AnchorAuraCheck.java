/*
 * Tracks respawn anchor interactions per player. Each interaction is appended to the player's
 * timestamp deque. A rate test then counts the entries in the last second, and a cadence test
 * measures the spread of the gaps over the last three seconds. Both use named per-player buffers
 * that add one on a suspicious sample and subtract one otherwise; they flag at 3 and 2 and reset
 * only when flag returns true.
 */
package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * AnchorAura flags Respawn Anchor abuse: interactions per second exceeding a limit
 * and metronome-tight tap cadence (macro behavior).
 */
public class AnchorAuraCheck extends Check {

    private static final long WINDOW_MS = 1000L;
    private static final int MAX_INTERACTIONS_PER_SEC = 8;

    public AnchorAuraCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "anchoraura"; }
    @Override public String getDisplayName() { return "AnchorAura"; }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handleAnchorInteract(ParagonPlayer pp) {
        long now = System.currentTimeMillis();
        pp.addAnchorInteract(now);

        ArrayDeque<Long> times = pp.getAnchorInteractTimes();

        long cutoff = now - WINDOW_MS;
        int count = 0;
        for (long t : times) if (t >= cutoff) count++;

        // Account for ping: raise the threshold by up to 50% for higher ping
        double pingFactor = 1.0 + Math.min(0.5, pp.getPing() / 200.0);
        // Example: at 40 ms ping the factor is 1.2, giving a threshold of (int) 9.6 = 9; from 100
        // ms upward it caps at 1.5, giving 12.
        int threshold = (int)(MAX_INTERACTIONS_PER_SEC * pingFactor);

        // Sub-check A: rate
        if (count > threshold) {
            pp.addBuffer("anchoraura", 1);
            if (pp.getBuffer("anchoraura") >= 3) {
                // The buffer resets only when flag succeeds, so a suppressed flag, for example
                // from an exempt player, leaves the streak growing.
                if (flag(pp, 4, String.format("A rate=%d/s max=%d/s streak=%d",
                        count, threshold, pp.getBuffer("anchoraura")))) {
                    pp.setBuffer("anchoraura", 0);
                }
            }
        } else {
            pp.addBuffer("anchoraura", -1);
        }

        // Sub-check B: cadence stddev (macro detection)
        runCadenceCheck(pp);
    }

    private void runCadenceCheck(ParagonPlayer pp) {
        ArrayDeque<Long> times = pp.getAnchorInteractTimes();
        // This early return leaves the macro buffer unchanged, unlike the later returns, which
        // decay it.
        if (times.size() < 6) return;

        // Use timestamps from the last 3 seconds
        List<Long> window = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (long t : times) {
            if (now - t <= 3000L) window.add(t);
        }
        if (window.size() < 6) {
            pp.addBuffer("anchoraura_macro", -1);
            return;
        }

        // Compute intervals
        double mean = 0;
        // Gaps are taken between neighbours in deque order, which assumes timestamps were added
        // oldest first.
        for (int i = 1; i < window.size(); i++) {
            mean += (window.get(i) - window.get(i - 1));
        }
        mean /= (window.size() - 1);

        // Only flag at fast cadence (mean interval of at most 600ms)
        if (mean > 600) {
            pp.addBuffer("anchoraura_macro", -1);
            return;
        }

        double variance = 0;
        for (int i = 1; i < window.size(); i++) {
            double gap = window.get(i) - window.get(i - 1);
            variance += (gap - mean) * (gap - mean);
        }
        // Population spread over the gaps. Example: gaps of 200, 210, 190, 200 and 200 ms give a
        // mean of 200, a variance of 200 / 5 = 40 and a stdDev of about 6.3, which counts as
        // suspicious.
        double stdDev = Math.sqrt(variance / (window.size() - 1));

        // Suspicious: very consistent intervals (macro behavior)
        if (stdDev < 20.0) {
            pp.addBuffer("anchoraura_macro", 1);
            if (pp.getBuffer("anchoraura_macro") >= 2) {
                if (flag(pp, 4, String.format("B macro cadence=%.0fms stdDev=%.1fms ops=%d",
                        mean, stdDev, window.size()))) {
                    pp.setBuffer("anchoraura_macro", 0);
                }
            }
        } else {
            pp.addBuffer("anchoraura_macro", -1);
        }
    }
}
