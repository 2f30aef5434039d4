package com.obraria.detection;

import com.obraria.util.MathUtil;

import java.util.ArrayDeque;

/**
 * Processes rotation deltas to detect GCD (Greatest Common Divisor) mouse
 * patterns.
 *
 * Legitimate mouse input always produces rotations that are multiples of a
 * sensitivity-based value. Aim assist and rotation hacks produce values that
 * break this pattern.
 *
 * Algorithm:
 * 1. Collect recent rotation deltas
 * 2. Compute GCD of the absolute non-zero deltas
 * 3. Compare the GCD against expected mouse granularity
 */
public class RotationProcessor {

    /**
     * Compute the GCD of a set of absolute rotation deltas.
     * Deltas of 0.001 or less are ignored.
     *
     * @param deltas The recent rotation deltas (yaw or pitch)
     * @return The estimated GCD (1.0 if fewer than two deltas, 0 = all zeroes, low = suspicious)
     */
    public static double computeGCD(ArrayDeque<Float> deltas) {
        // With fewer than two samples there is nothing to compare, so 1.0 is returned. This is a
        // non-suspicious value.
        if (deltas.size() < 2)
            return 1.0;

        double gcd = 0;

        for (float d : deltas.toArray(new Float[0])) {
            double val = Math.abs(d);
            // Tiny deltas are skipped so they cannot drive the GCD toward zero. If every delta is
            // skipped, the result stays 0.
            if (val > 0.001) {
                gcd = (gcd == 0) ? val : MathUtil.gcd(gcd, val);
            }
        }
        return gcd;
    }

    /**
     * Check if a rotation snap occurred (sudden large rotation in one tick).
     *
     * @param deltaYaw    Yaw change this tick
     * @param deltaPitch  Pitch change this tick
     * @param snapThreshold Maximum allowed rotation per tick (degrees)
     * @return true if a rotation snap is detected
     */
    public static boolean isSnapRotation(float deltaYaw, float deltaPitch, float snapThreshold) {
        // The comparison is strict, so a delta exactly equal to the threshold is not a snap.
        // Either axis alone can trigger it.
        return Math.abs(deltaYaw) > snapThreshold || Math.abs(deltaPitch) > snapThreshold;
    }

    /**
     * Check if rotation values are NaN, Infinite, or the pitch is out of range.
     * Used to detect rotation-based exploits.
     *
     * @param yaw   Current yaw
     * @param pitch Current pitch
     * @return true if rotation values are invalid
     */
    public static boolean isInvalidRotation(float yaw, float pitch) {
        // The pitch bounds are inclusive, so exactly ±90 is valid.
        return Float.isNaN(yaw) || Float.isNaN(pitch)
                || Float.isInfinite(yaw) || Float.isInfinite(pitch)
                || pitch < -90f || pitch > 90f;
    }

    // ═══════════════════════════════════════════
    //  MOUSE SENSITIVITY ESTIMATION
    // ═══════════════════════════════════════════

    /**
     * Estimate the player's mouse sensitivity from their GCD.
     *
     * The GCD is divided by 0.15, then the cube root of (that / 0.6)
     * minus 1/3 gives the estimate.
     *
     * @param averageGCD The computed GCD of recent rotation deltas
     * @return Estimated sensitivity value
     */
    public static double getMouseSensitivity(double averageGCD) {
        double sensitivity = averageGCD / 0.15;
        // Example: a GCD of 0.09 gives 0.6, then cube root of 1 is 1, minus 1/3 gives ≈ 0.667. A
        // GCD of 0 gives -1/3.
        return Math.pow(sensitivity / 0.6, 1.0 / 3.0) - 1.0 / 3.0;
    }
}
