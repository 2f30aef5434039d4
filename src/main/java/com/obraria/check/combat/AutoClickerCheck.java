/*
 * Evaluates the player's click timestamp deque. It first trims entries older than the sample
 * window, then computes clicks per second and runs up to four tests with rising data needs. The
 * CPS test always runs; the interval-spread test needs at least 10 clicks at 8 CPS or more; the
 * duplicate and alternating tests need 15 or more intervals. Each test has its own named buffer
 * that adds one per suspicious evaluation and subtracts one otherwise, flagging and resetting at
 * its threshold. Trimming mutates the shared deque, so later readers see only the window.
 */
package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Four sub-checks for auto-clicker detection:
 *  - CPS cap (buffer 8) -- clicks/sec over max
 *  - Variance (buffer 5) -- click interval stddev too low
 *  - Duplicate intervals (buffer 4) -- >=70% of intervals share the same rounded ms value
 *  - Alt pattern (buffer 4) -- even-index and odd-index intervals differ in mean, each tight
 */
public class AutoClickerCheck extends Check {

    public AutoClickerCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "autoclicker"; }
    @Override public String getDisplayName() { return "AutoClicker"; }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handle(ParagonPlayer pp) {
        ArrayDeque<Long> clicks = pp.getClickTimes();
        if (clicks.size() < 5) return;

        // The sample window is in ticks; multiplying by 50 gives ms, so 20 ticks is 1000 ms.
        long windowMs = config.getSampleWindow() * 50L;
        long now = System.currentTimeMillis();

        while (!clicks.isEmpty() && now - clicks.peekFirst() > windowMs) {
            clicks.removeFirst();
        }
        if (clicks.size() < 5) return;

        // This assumes the deque is oldest first; a zero duration, with every click in the same
        // ms, returns early to avoid dividing by zero.
        long duration = clicks.peekLast() - clicks.peekFirst();
        if (duration <= 0) return;
        // Example: 11 clicks spread over 1000 ms give 10 intervals, so 10 CPS.
        double cps = (clicks.size() - 1) / (duration / 1000.0);

        // CPS check -- gate: normal buffer
        int maxCps = config.getMaxCps();
        if (cps > maxCps) {
            pp.addBuffer("autoclicker_cps", 1);
            if (pp.getBuffer("autoclicker_cps") >= 8) {
                flag(pp, 2, String.format("A cps=%.1f max=%d streak=%d",
                        cps, maxCps, pp.getBuffer("autoclicker_cps")));
                pp.setBuffer("autoclicker_cps", 0);
            }
        } else {
            pp.addBuffer("autoclicker_cps", -1);
        }

        if (clicks.size() >= 10 && cps >= 8.0) {
            Long[] arr = clicks.toArray(new Long[0]);
            double[] intervals = new double[arr.length - 1];
            double avgInterval = 0;
            for (int i = 0; i < intervals.length; i++) {
                intervals[i] = arr[i + 1] - arr[i];
                avgInterval += intervals[i];
            }
            avgInterval /= intervals.length;

            // Check B: too-consistent variance (low stddev)
            double variance = 0;
            for (double iv : intervals) variance += (iv - avgInterval) * (iv - avgInterval);
            // Population spread. The test fails when it falls below a configured fraction of the
            // mean interval; for example, a ratio of 0.1 at a 100 ms average means under 10 ms.
            double stdDev = Math.sqrt(variance / intervals.length);

            double minVarianceRatio = config.getMinCpsVariance();
            if (stdDev < avgInterval * minVarianceRatio) {
                pp.addBuffer("autoclicker_variance", 1);
                if (pp.getBuffer("autoclicker_variance") >= 5) {
                    flag(pp, 1, String.format("B consistency stdDev=%.1fms avg=%.1fms cps=%.1f streak=%d",
                            stdDev, avgInterval, cps, pp.getBuffer("autoclicker_variance")));
                    pp.setBuffer("autoclicker_variance", 0);
                }
            } else {
                pp.addBuffer("autoclicker_variance", -1);
            }

            if (intervals.length >= 15) {
                Map<Long, Integer> buckets = new HashMap<>();
                // Intervals are rounded to whole ms and counted per value; with 20 intervals, the
                // largest bucket must hold at least 14 to match.
                for (double iv : intervals) buckets.merge(Math.round(iv), 1, Integer::sum);
                int maxBucket = 0;
                for (int c : buckets.values()) maxBucket = Math.max(maxBucket, c);

                // Gate: normal buffer (>=70%)
                if (maxBucket >= intervals.length * 0.7) {
                    pp.addBuffer("autoclicker_dup", 1);
                    if (pp.getBuffer("autoclicker_dup") >= 4) {
                        flag(pp, 2, String.format("C macroInterval dup=%d/%d cps=%.1f streak=%d",
                                maxBucket, intervals.length, cps, pp.getBuffer("autoclicker_dup")));
                        pp.setBuffer("autoclicker_dup", 0);
                    }
                } else {
                    pp.addBuffer("autoclicker_dup", -1);
                }

                // Alt pattern detection: even-index and odd-index means differ while both are tight
                double evenAvg = 0, oddAvg = 0;
                int evenN = 0, oddN = 0;
                for (int i = 0; i < intervals.length; i++) {
                    if (i % 2 == 0) { evenAvg += intervals[i]; evenN++; }
                    else { oddAvg += intervals[i]; oddN++; }
                }
                // Dividing by max(1, n) guards against zero, though with 15 or more intervals both
                // halves have entries.
                evenAvg /= Math.max(1, evenN);
                oddAvg  /= Math.max(1, oddN);

                double evenVar = 0, oddVar = 0;
                for (int i = 0; i < intervals.length; i++) {
                    if (i % 2 == 0) evenVar += (intervals[i] - evenAvg) * (intervals[i] - evenAvg);
                    else oddVar += (intervals[i] - oddAvg) * (intervals[i] - oddAvg);
                }
                double evenStd = Math.sqrt(evenVar / Math.max(1, evenN));
                double oddStd  = Math.sqrt(oddVar / Math.max(1, oddN));

                double meanGap = Math.abs(evenAvg - oddAvg);
                // Example: intervals alternating 60 and 90 ms give means of 60 and 90, a gap of 30
                // and both spreads 0, so this matches; a steady 75 ms stream has a gap of 0 and
                // does not.
                if (meanGap > 15.0 && evenStd < 4.0 && oddStd < 4.0) {
                    pp.addBuffer("autoclicker_alt", 1);
                    if (pp.getBuffer("autoclicker_alt") >= 4) {
                        flag(pp, 3, String.format("D altPattern a=%.0fms b=%.0fms stdA=%.1f stdB=%.1f streak=%d",
                                evenAvg, oddAvg, evenStd, oddStd, pp.getBuffer("autoclicker_alt")));
                        pp.setBuffer("autoclicker_alt", 0);
                    }
                } else {
                    pp.addBuffer("autoclicker_alt", -1);
                }
            }
        }
    }
}
