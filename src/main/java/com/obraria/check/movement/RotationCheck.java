/*
 * Checks the player's rotation each update. A NaN or infinite yaw or pitch flags with weight 10,
 * and a pitch beyond ±90.05 flags with weight 8. Two window tests then read the delta queues kept
 * by ParagonPlayer. Forty yaw deltas are summed and the queue is cleared; sums over the scaled
 * spin threshold feed the "rotation_spin" buffer. When the GCD option is on, forty pitch deltas
 * with a GCD above 0 but below the configured sensitivity feed gcdBuffer.
 */
package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.MathUtil;

import java.util.ArrayDeque;

public class RotationCheck extends Check {

    public RotationCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "rotation"; }
    @Override public String getDisplayName() { return "Rotation"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp) {
        if (pp.hasGracePeriod()) return;

        float yaw   = pp.getYaw();
        float pitch = pp.getPitch();

        if (Float.isNaN(yaw) || Float.isNaN(pitch) || Float.isInfinite(yaw) || Float.isInfinite(pitch)) {
            flag(pp, 10, "B NaN/Inf yaw=" + yaw + " pitch=" + pitch);
            return;
        }

        // The extra 0.05 past the ±90 limit allows for float rounding.
        if (pitch < -90.05f || pitch > 90.05f) {
            flag(pp, 8, "A invalidPitch=" + pitch);
            return;
        }

        ArrayDeque<Float> yawDeltasSpin = pp.getYawDeltas();
        // For example, forty deltas of 70° each sum to 2800, which is over 2600 at a multiplier of
        // 1. Two such windows in a row flag.
        if (yawDeltasSpin.size() >= 40) {
            float totalSpin = 0f;
            for (float d : yawDeltasSpin) totalSpin += Math.abs(d);
            pp.getYawDeltas().clear();
            float threshold = 2600f * (float) pingComp.getLeniencyMultiplier(pp);
            if (totalSpin > threshold) {
                pp.addBuffer("rotation_spin", 1);
                int spinBuf = pp.getBuffer("rotation_spin");
                if (spinBuf >= 2) {
                    flag(pp, 3, String.format("D spin=%.0f\u00B0/2s threshold=%.0f (~%.1f revolutions) windows=%d",
                            totalSpin, threshold, totalSpin / 360f, spinBuf));
                    pp.setBuffer("rotation_spin", 0);
                }
            } else {
                pp.addBuffer("rotation_spin", -1);
            }
            // The tick that processes a spin window returns here, so the GCD test waits for a
            // later tick.
            return;
        }

        if (!config.isRotationGcdEnabled()) return;

        ArrayDeque<Float> pitchDeltas = pp.getPitchDeltas();
        if (pitchDeltas.size() < 40) return;

        float totalPitchChange = 0f;
        for (float d : pitchDeltas) totalPitchChange += Math.abs(d);
        // When the total change is under 5°, the pitch queue is left uncleared.
        if (totalPitchChange < 5f) return;

        double gcdPitch  = computeGCD(pitchDeltas);
        double threshold = config.getGcdSensitivity();
        pitchDeltas.clear();

        // A GCD of 0 means every delta was under 0.0001, which is treated as clean.
        if (gcdPitch > 0 && gcdPitch < threshold) {
            pp.setGcdBuffer(pp.getGcdBuffer() + 1);
            if (pp.getGcdBuffer() >= 5) {
                flag(pp, 2, String.format("C GCD pitch=%.8f threshold=%.6f windows=%d",
                        gcdPitch, threshold, pp.getGcdBuffer()));
                pp.setGcdBuffer(0);
            }
        } else {
            pp.setGcdBuffer(Math.max(0, pp.getGcdBuffer() - 1));
        }
    }

    /**
     * Folds MathUtil.gcd over the absolute deltas, skipping those under 0.0001 and seeding with
     * the first nonzero value. It returns 0 if there is none.
     */
    private double computeGCD(ArrayDeque<Float> samples) {
        double gcd = 0.0;
        for (float s : samples) {
            double val = Math.abs(s);
            if (val < 0.0001) continue;
            gcd = (gcd == 0.0) ? val : MathUtil.gcd(gcd, val);
        }
        return gcd;
    }
}
