package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.SpearUtil;

import java.util.ArrayDeque;

import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Spear Hit Pattern:
 *   - Swap-then-hit pattern: a spear hit within 100ms of a hotbar swap,
 *     flagged after a streak of 5.
 *   - Perfect consistency: with 12+ recorded hits, the latest up-to-16
 *     hit intervals have a standard deviation below 15% of the mean
 *     (mean above 50ms), flagged after a streak of 4.
 *
 * False-positive barriers:
 *   - Skipped during grace periods and velocity grace.
 *   - Irregular intervals (standard deviation of 15% of the mean or
 *     more) drain the consistency streak.
 */
public class SpearLungeCheck extends Check {

    public SpearLungeCheck(ParagonPlugin plugin) {
        super(plugin);
    }

    @Override
    public String getName() {
        return "spearlunge";
    }

    @Override
    public String getDisplayName() {
        return "SpearLunge";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.COMBAT;
    }

    public void handle(ParagonPlayer pp, EntityDamageByEntityEvent event) {
        boolean spear;
        // If the spear test throws, the hit is skipped entirely.
        try { spear = SpearUtil.isHoldingSpear(pp.getPlayer()); } catch (Exception e) { return; }
        if (!spear) return;
        if (pp.hasGracePeriod()) return;
        if (pp.getVelocityTicks() > 0) return;

        long now = System.currentTimeMillis();
        // Recorded before the pattern checks so this hit is part of the intervals; hits skipped
        // above are never recorded.
        pp.addSpearHit(now);

        // --- Swap-then-hit pattern ---
        long sinceSwap = pp.getLastHotbarSwapTime() > 0 ? (now - pp.getLastHotbarSwapTime()) : Long.MAX_VALUE;
        // With no swap recorded, sinceSwap is Long.MAX_VALUE and fails; a negative gap from a
        // clock step back also fails.
        if (sinceSwap >= 0 && sinceSwap <= 100) {
            int v = pp.addBuffer("lunge_swap", 1);
            if (v >= 5) {
                flag(pp, 2, String.format("B swapHit gap=%dms streak=%d", sinceSwap, v));
                pp.setBuffer("lunge_swap", 0);
            }
        } else {
            pp.addBuffer("lunge_swap", -1);
        }

        ArrayDeque<Long> hits = pp.getSpearHitTimes();
        // At least 12 recorded hits are needed before consistency is judged.
        if (hits.size() >= 12) {
            // --- Perfect consistency: compute stddev of intervals ---
            Long[] arr = hits.toArray(new Long[0]);
            // Examine the latest up-to-16 samples.
            int n = Math.min(arr.length, 16);
            // n samples give n - 1 intervals: 16 hits give 15, and exactly 12 hits give 11.
            double[] iv = new double[n - 1];
            double avg = 0;
            for (int i = 0; i < iv.length; i++) {
                // Offsets from arr.length - n, so only the last n entries of the array are used.
                iv[i] = arr[arr.length - n + i + 1] - arr[arr.length - n + i];
                avg += iv[i];
            }
            avg /= iv.length;
            // When the average is 50ms or less, the consistency buffer is left unchanged.
            if (avg > 50) { // only intervals averaging above 50ms
                double var = 0;
                for (double d : iv) var += (d - avg) * (d - avg);
                // Population standard deviation, dividing by the interval count; with a 500ms
                // average it must stay under 75ms to count as consistent.
                double std = Math.sqrt(var / iv.length);
                if (std < avg * 0.15) {
                    int v = pp.addBuffer("lunge_consistent", 1);
                    if (v >= 4) {
                        flag(pp, 2, String.format("A consistent std=%.0fms avg=%.0fms streak=%d",
                                std, avg, v));
                        pp.setBuffer("lunge_consistent", 0);
                    }
                } else {
                    pp.addBuffer("lunge_consistent", -1);
                }
            }
        }
    }
}
