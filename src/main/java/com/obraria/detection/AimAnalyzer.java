/*
 * Static tests over a player's recorded rotation deltas, rotation histories, attack time and click
 * times, each returning a verdict or a score. They hold no state and only read values that the
 * movement listener writes into the player object, such as the wrapped yaw and pitch deltas and
 * the rotation samples.
 */
package com.obraria.detection;

import com.obraria.player.ParagonPlayer;

import java.util.ArrayDeque;

public class AimAnalyzer {

    public static boolean hasLowGCD(ParagonPlayer pp, int minSamples, double threshold) {
        if (pp.getYawHistory().size() < minSamples) return false;
        if (pp.getPitchHistory().size() < minSamples) return false;

        // Both histories must reach minSamples first, so a short history never reports a positive
        // result.
        double gcdYaw = RotationProcessor.computeGCD(pp.getYawHistory());
        double gcdPitch = RotationProcessor.computeGCD(pp.getPitchHistory());

        // A zero result on either axis counts as no detection, so both axes need a strictly
        // positive value below the threshold.
        return (gcdYaw > 0 && gcdYaw < threshold) && (gcdPitch > 0 && gcdPitch < threshold);
    }

    public static boolean hasSnapAim(ParagonPlayer pp, long maxTimeSinceAttackMs) {
        float absYaw = Math.abs(pp.getDeltaYaw());
        float absPitch = Math.abs(pp.getDeltaPitch());
        long timeSinceAttack = System.currentTimeMillis() - pp.getLastAttackTime();

        // Needs a large turn on both axes inside the attack window. For example, a 40° yaw and 20°
        // pitch change 100 ms after an attack, with a 200 ms window, returns true.
        return absYaw > 30.0F && absPitch > 15.0F && timeSinceAttack < maxTimeSinceAttackMs;
    }

    public static boolean hasLockedAim(ParagonPlayer pp, long maxTimeSinceAttackMs) {
        float absYaw = Math.abs(pp.getDeltaYaw());
        float absPitch = Math.abs(pp.getDeltaPitch());
        long timeSinceAttack = System.currentTimeMillis() - pp.getLastAttackTime();

        // Aim counts as locked only when both axes moved at most 0.5° and the target is still
        // moving, with a squared velocity above 0.01.
        if (absYaw > 0.5D || absPitch > 0.5D) return false;
        if (timeSinceAttack > maxTimeSinceAttackMs) return false;

        if (pp.getLastAttackedEntity() == null || !pp.getLastAttackedEntity().isValid()) return false;

        return pp.getLastAttackedEntity().getVelocity().lengthSquared() > 0.01;
    }

    /**
     * Returns the coefficient of variation of click intervals, the population standard deviation
     * divided by the mean, and expects timestamps in ascending order. Timestamps 0,100,200,300,400
     * give intervals of 100 each and a result of 0.0. Fewer than 5 timestamps return 1.0.
     */
    public static double getClickConsistency(ArrayDeque<Long> clickTimes) {
        if (clickTimes.size() < 5) return 1.0;

        Long[] times = clickTimes.toArray(new Long[0]);
        double[] intervals = new double[times.length - 1];
        double sum = 0;

        for (int i = 0; i < intervals.length; i++) {
            intervals[i] = times[i + 1] - times[i];
            sum += intervals[i];
        }

        double avg = sum / intervals.length;
        if (avg == 0) return 0.0;

        double varianceSum = 0;
        for (double interval : intervals) {
            varianceSum += (interval - avg) * (interval - avg);
        }

        double stdDev = Math.sqrt(varianceSum / intervals.length);
        return stdDev / avg;
    }
}
