package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * BedAura — detects automated bed bombing for PvP.
 *
 * Two detection vectors:
 *
 *   A. INTERACT RATE: Bed interactions within the last second above a
 *      ping-scaled maximum of 6/s.
 *
 *   B. MACHINE CADENCE: Interactions from the last 3 seconds (at least 6)
 *      with a mean interval of at most 600ms and an interval stdDev below
 *      20ms = machine pattern.
 */
public class BedAuraCheck extends Check {

    /**
     * Length of the rolling window used for the rate in method A.
     */
    private static final long   WINDOW_MS         = 1000L;
    private static final int    MAX_INTERACTIONS_PER_SEC = 6;

    public BedAuraCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "bedaura";            }
    @Override public String getDisplayName() { return "BedAura";            }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handleBedInteract(ParagonPlayer pp) {
        // Interactions during grace are not recorded at all.
        if (pp.hasGracePeriod()) return;

        long now = System.currentTimeMillis();
        // Recorded before counting, so the current interaction is included in both methods.
        pp.addBedInteract(now);

        // ── Method A: interaction rate ────────────────────────────────────────
        ArrayDeque<Long> times = pp.getBedInteractTimes();
        long windowStart = now - WINDOW_MS;
        int count = 0;
        // Only timestamps at or after the window start count. The deque may also hold older ones.
        for (long t : times) {
            if (t >= windowStart) count++;
        }

        // The ping allowance is capped at +50%. At ping 50 the factor is 1.25, and 7.5 truncates
        // to 7 allowed. At ping 100 or more, 9 are allowed.
        double pingFactor = 1.0 + Math.min(0.5, pp.getPing() / 200.0);
        int maxAllowed = (int)(MAX_INTERACTIONS_PER_SEC * pingFactor);

        if (count > maxAllowed) {
            pp.addBuffer("bedaura", 1);
            // The buffer resets only when flag returns true. Otherwise it keeps counting upward.
            if (pp.getBuffer("bedaura") >= 3) {
                if (flag(pp, 4, String.format("A rate=%d/s max=%d/s streak=%d",
                    count, maxAllowed, pp.getBuffer("bedaura")))) {
                    pp.setBuffer("bedaura", 0);
                }
            }
        } else {
            pp.addBuffer("bedaura", -1);
        }

        // ── Method B: macro cadence detection ────────────────────────────────
        runCadenceCheck(pp);
    }

    private void runCadenceCheck(ParagonPlayer pp) {
        ArrayDeque<Long> times = pp.getBedInteractTimes();
        // Fewer than 6 stored interactions skip the cadence check with no buffer change.
        if (times.size() < 6) return;

        // Collect interactions from the last 3 seconds
        List<Long> window = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (long t : times) {
            if (now - t <= 3000L) window.add(t);
        }
        // The intervals below assume the window holds timestamps in chronological order.
        if (window.size() < 6) { pp.addBuffer("bedaura_macro", -1); return; }

        // Compute mean interval
        double mean = 0;
        for (int i = 1; i < window.size(); i++) {
            mean += (window.get(i) - window.get(i - 1));
        }
        // The sum of gaps reduces to (last - first). Six interactions 200ms apart give 1000 / 5 =
        // 200ms.
        mean /= window.size() - 1;
        if (mean > 600) { pp.addBuffer("bedaura_macro", -1); return; }

        // Compute stdDev
        double variance = 0;
        for (int i = 1; i < window.size(); i++) {
            double interval = window.get(i) - window.get(i - 1);
            variance += (interval - mean) * (interval - mean);
        }
        // Divides by the number of intervals (n - 1), the same count used for the mean.
        double stdDev = Math.sqrt(variance / (window.size() - 1));

        // Very uniform intervals at a fast cadence = macro
        if (stdDev < 20) {
            pp.addBuffer("bedaura_macro", 1);
            // Two uniform, fast evaluations without enough decay between them are needed to flag.
            if (pp.getBuffer("bedaura_macro") >= 2) {
                if (flag(pp, 4, String.format("B macro cadence=%.0fms stdDev=%.1fms ops=%d",
                    mean, stdDev, window.size()))) {
                    pp.setBuffer("bedaura_macro", 0);
                }
            }
        } else {
            pp.addBuffer("bedaura_macro", -1);
        }
    }
}
