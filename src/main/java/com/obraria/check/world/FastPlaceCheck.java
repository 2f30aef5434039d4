package com.obraria.check.world;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import java.util.List;

/**
 * FastPlaceCheck - Detects abnormally fast block placement.
 *
 * Sub-check A — Speed flag:
 *  - Places/second above the configured maximum is abnormal.
 *  - Sustain required: a single spike doesn't flag.
 *
 * Sub-check B — Macro cadence detection:
 *  - Looks at placements within the last 1.5 seconds (at least 6 of them).
 *  - If their average gap is below 150ms AND the standard deviation of
 *    the gaps is below 15ms → macro detected.
 */
public class FastPlaceCheck extends Check {

    public FastPlaceCheck(ParagonPlugin plugin) {
        super(plugin);
    }

    @Override
    public String getName() {
        return "fastplace";
    }

    @Override
    public String getDisplayName() {
        return "FastPlace";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.WORLD;
    }

    /**
     * The sample is recorded before either sub-check runs, so the cadence window already includes
     * this placement.
     */
    public void handle(ParagonPlayer pp) {
        // Track this placement in a rolling window (used by sub-check B)
        pp.addPlaceSample(System.currentTimeMillis());

        // ── Sub-check A: places/second ────────────────────────────────────────
        int placesThisSecond = pp.getBlockPlacesThisSecond();
        int maxPlacesPerSecond = config.getMaxPlacesPerSecond();

        // The buffer rises by one per over-limit placement and falls by one otherwise. A flag
        // needs three net over-limit placements; for example over, over, under, over, over gives
        // 1, 2, 1, 2, 3.
        if (placesThisSecond > maxPlacesPerSecond) {
            pp.addBuffer("fastplace", 1);
            if (pp.getBuffer("fastplace") >= 3) {
                boolean flagged = flag(pp, 2, String.format(
                        "A places/s=%d max=%d streak=%d",
                        placesThisSecond, maxPlacesPerSecond, pp.getBuffer("fastplace")));
                // The streak resets only when flag reports success, so a suppressed flag keeps the
                // streak and the next over-limit placement tries again.
                if (flagged) pp.setBuffer("fastplace", 0);
            }
        } else {
            pp.addBuffer("fastplace", -1);
        }

        // ── Sub-check B: macro cadence detection ──────────────────────────────
        runCadenceCheck(pp);
    }

    /**
     * Detects a macro block placer by its cadence.
     *
     * Macro signature:
     *  - All inter-place gaps cluster tightly → very low standard deviation
     *
     * Algorithm: take the placements from the last 1.5 seconds. If there are
     * at least 6, their average gap is < 150ms AND stdDev < 15ms → flag.
     */
    private void runCadenceCheck(ParagonPlayer pp) {
        List<Long> times = pp.getPlaceTimes();
        // The whole history needs 8 placements before any window is examined. A shorter history
        // leaves the macro buffer unchanged.
        if (times.size() < 8) return; // need at least 8 samples

        // Only look at recent placements (within last 1.5 seconds)
        long now = System.currentTimeMillis();
        int recentCount = 0;

        // Walks back from the newest sample and assumes ascending times. It stops at the first
        // sample older than 1500ms.
        for (int i = times.size() - 1; i >= 0; i--) {
            if (now - times.get(i) > 1500) break;
            recentCount++;
        }

        if (recentCount < 6) {
            pp.addBuffer("fastplace_macro", -1);
            return;
        }

        // The recent placements are the tail of the list, oldest first, so each consecutive
        // difference is a forward gap.
        List<Long> recent = times.subList(times.size() - recentCount, times.size());

        // Compute deltas
        double totalGap = 0;
        for (int i = 1; i < recent.size(); i++) totalGap += recent.get(i) - recent.get(i - 1);
        // n placements give n-1 gaps, and recentCount is at least 6 here, so the divisor is at
        // least 5. Six placements 100ms apart total 500ms, giving an average of 100ms.
        double avgGap = totalGap / (recent.size() - 1);

        // If average gap is 150ms or above, not treated as a macro
        if (avgGap >= 150) {
            pp.addBuffer("fastplace_macro", -1);
            return;
        }

        // Compute standard deviation
        double variance = 0;
        for (int i = 1; i < recent.size(); i++) {
            double gap = recent.get(i) - recent.get(i - 1);
            variance += (gap - avgGap) * (gap - avgGap);
        }
        // This is the population deviation over the gaps. Gaps 100, 110, 90, 100, 100 give
        // variance 200/5 = 40 and stdDev about 6.3, which counts as macro-like.
        double stdDev = Math.sqrt(variance / (recent.size() - 1));

        if (stdDev < 15.0) {
            // Very consistent cadence + fast → macro
            pp.addBuffer("fastplace_macro", 1);
            // The buffer must reach 2 net, so at least two macro-like windows are needed before
            // flagging.
            if (pp.getBuffer("fastplace_macro") >= 2) {
                boolean flagged = flag(pp, 3, String.format(
                        "B macro cadence=%.0fms stdDev=%.1fms places=%d",
                        avgGap, stdDev, recentCount));
                if (flagged) pp.setBuffer("fastplace_macro", 0);
            }
        } else {
            pp.addBuffer("fastplace_macro", -1);
        }
    }
}
