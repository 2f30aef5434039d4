package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.SchedulerCompat;

import java.util.ArrayDeque;

import org.bukkit.Material;

/**
 * AutoTotem — detects automated re-equipping of totems after a pop.
 *
 *   A. REACTION SNIPER: Totem equipped < 80ms after a totem pop.
 *
 *   B. STATISTICAL UNIFORMITY: After at least 10 re-totem events, a standard
 *      deviation of the reaction times below 25ms indicates a locked macro.
 *
 *   C. LOW AVERAGE REACTION: Mean reaction over the samples under 110ms.
 *
 *   D. LOW OUTLIERS: 6 or more samples with a reaction under 90ms.
 *
 *   E. CLOSED INVENTORY: Off-hand swaps via an inventory slot while no
 *      inventory is open.
 */
public class AutoTotemCheck extends Check {

    // A: Per-sample reaction threshold
    private static final long BLATANT_THRESHOLD_MS    = 80L;

    // Re-totem window: how soon after a pop we count as a totem-swap
    private static final long MONITOR_WINDOW_MS       = 3_000L;
    // Deduplication: swaps within this window count as one event
    private static final long DEDUPE_MS               = 60L;

    // B: Statistical checks require at least this many samples
    private static final int  MIN_SAMPLES             = 10;
    // B: Standard deviation below this → macro
    private static final double MAX_MACHINE_STDDEV_MS = 25.0;

    // C: If the mean of all samples falls this low → suspect
    private static final double MIN_HUMAN_AVERAGE_MS  = 110.0;

    // D: Count of samples below this threshold → bot pattern
    private static final long OUTLIER_MS              = 90L;
    /**
     * Works with OUTLIER_MS: at least 6 samples under 90ms trigger D.
     */
    private static final int  OUTLIER_COUNT_TO_FLAG   = 6;

    public AutoTotemCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "autototem";          }
    @Override public String getDisplayName() { return "AutoTotem";          }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    /** Called on an off-hand swap that did not come from an inventory slot. */
    public void handleOffhandSwap(ParagonPlayer pp) {
        // Passes false, so check E never runs through this overload.
        handleOffhandSwap(pp, false);
    }

    public void handleOffhandSwap(ParagonPlayer pp, boolean viaInventorySlot) {
        long now = System.currentTimeMillis();

        long lastSwap = pp.getLastOffhandSwapTime();
        // Swaps less than 60ms after the last accepted one are dropped entirely. With swaps every
        // 30ms, the swaps at 0 and 60 count and the one at 30 does not.
        if (now - lastSwap < DEDUPE_MS) return;
        // Updated only for accepted swaps, so dropped swaps never extend the dedupe window.
        pp.setLastOffhandSwapTime(now);

        // ── E: slot swap while no inventory is open ─────────────────────────
        if (viaInventorySlot && !pp.isInventoryOpen()) {
            // The streak rises by one per slot swap made with no inventory open. It flags at 3 and
            // then resets.
            pp.addBuffer("autototem_seq", 1);
            if (pp.getBuffer("autototem_seq") >= 3) {
                flag(pp, 4, String.format("E slotClickWithClosedInventory streak=%d",
                    pp.getBuffer("autototem_seq")));
                pp.setBuffer("autototem_seq", 0);
            }
        }

        // ── Re-totem sample ──────────────────────────────────────────────────
        long lastPop = pp.getLastTotemPopTime();
        // A non-positive pop time means no pop has been recorded.
        if (lastPop <= 0) return;

        long timeSincePop = now - lastPop;
        // Only swaps within 3s after a pop become samples. A negative value means the pop time is
        // later than now.
        if (timeSincePop < 0 || timeSincePop > MONITOR_WINDOW_MS) return;

        // The offhand is inspected one tick later. Only swaps that leave a totem in the offhand
        // become samples.
        SchedulerCompat.runDelayedEntity(plugin, pp.getPlayer(), () -> {
            if (pp.getPlayer() == null || !pp.getPlayer().isOnline()) return;

            if (pp.getPlayer().getInventory().getItemInOffHand().getType() != Material.TOTEM_OF_UNDYING) return;

            // The sample is the delay measured at swap time, not when this task runs.
            pp.addRetotemSample(timeSincePop);

            // Method A: per-sample reaction sniper
            if (timeSincePop < BLATANT_THRESHOLD_MS) {
                flag(pp, 5, String.format("A reaction=%dms threshold=%dms",
                    timeSincePop, BLATANT_THRESHOLD_MS));
            }

            runStatisticalChecks(pp);

        }, 1L);
    }

    private void runStatisticalChecks(ParagonPlayer pp) {
        ArrayDeque<Long> samples = pp.getRetotemSamples();
        // With fewer than 10 samples, none of B, C or D is evaluated.
        if (samples.size() < MIN_SAMPLES) return;

        double sum = 0;
        for (long s : samples) sum += s;
        double mean = sum / samples.size();

        double variance = 0;
        for (long s : samples) variance += (s - mean) * (s - mean);
        // Population standard deviation, dividing by n.
        double stdDev = Math.sqrt(variance / samples.size());

        // Method D: count low-reaction outliers
        int outlierCount = 0;
        for (long s : samples) {
            if (s < OUTLIER_MS) outlierCount++;
        }

        // Method B: low stddev = machine-generated timing
        if (stdDev < MAX_MACHINE_STDDEV_MS) {
            flag(pp, 5, String.format("B stdDev=%.1fms mean=%.0fms samples=%d",
                stdDev, mean, samples.size()));
            // Clearing means any further statistical flag needs 10 new samples.
            samples.clear();
            return;
        }

        // Method C: sustained sub-human reaction
        if (mean < MIN_HUMAN_AVERAGE_MS) {
            flag(pp, 4, String.format("C mean=%.0fms min=%.0fms samples=%d",
                mean, MIN_HUMAN_AVERAGE_MS, samples.size()));
            samples.clear();
            return;
        }

        // Method D: cluster of outlier-fast samples
        if (outlierCount >= OUTLIER_COUNT_TO_FLAG) {
            flag(pp, 3, String.format("D lowOutliers=%d/%d under=%dms",
                outlierCount, samples.size(), OUTLIER_MS));
            samples.clear();
        }
    }

    public void handleTotemPop(ParagonPlayer pp) {
        pp.setLastTotemPopTime(System.currentTimeMillis());
    }
}
