/*
 * Runs on each rotation update. It first tests the current yaw and pitch change for a snap just
 * after an attack, then, within three seconds of an attack, takes the GCD of the stored pitch
 * changes. The GCD test empties the sample deque each time it runs. It also keeps a per-player
 * buffer that rises on each small GCD and decays otherwise, flagging at five.
 */
package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.MathUtil;

import java.util.ArrayDeque;

/**
 * AimAssist detects aim-correction cheats.
 * Method B (snap) flags large yaw+pitch corrections right after attacking;
 * Method A (GCD) looks for very small common step-sizes in pitch changes.
 */
public class AimAssistCheck extends Check {

    public AimAssistCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "aimassist"; }
    @Override public String getDisplayName() { return "AimAssist"; }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handle(ParagonPlayer pp) {
        if (pp.hasGracePeriod()) return;

        int minSamples = config.getGcdMinSamples();

        float absYaw = Math.abs(pp.getDeltaYaw());
        float absPitch = Math.abs(pp.getDeltaPitch());
        long timeSinceAttack = System.currentTimeMillis() - pp.getLastAttackTime();

        // A snap needs both axes to move sharply in the same update, within 80 ms of the last
        // attack.
        if (absYaw > 35f && absPitch > 15f && timeSinceAttack < 80) {
            flag(pp, 2, String.format("B snap yaw=%.1f pitch=%.1f attackMs=%d",
                    absYaw, absPitch, timeSinceAttack));
        }

        if (!config.isAimAssistGcdEnabled()) return;

        if (timeSinceAttack > 3000) return;

        ArrayDeque<Float> pitchDeltas = pp.getPitchDeltas();
        if (pitchDeltas.size() < minSamples) return;

        double gcdPitch = computeGCD(pitchDeltas);

        double threshold = config.getGcdSensitivity();
        // The deque is cleared whatever the result, so each batch of at least minSamples deltas is
        // judged once.
        pitchDeltas.clear();

        if (gcdPitch > 0 && gcdPitch < threshold) {
            pp.setGcdBuffer(pp.getGcdBuffer() + 1);
            if (pp.getGcdBuffer() >= 5) {
                flag(pp, 2, String.format("A GCD pitch=%.8f thr=%.6f windows=%d", gcdPitch, threshold, pp.getGcdBuffer()));
                pp.setGcdBuffer(0);
            }
        } else {
            pp.setGcdBuffer(Math.max(0, pp.getGcdBuffer() - 1));
        }
    }

    private double computeGCD(ArrayDeque<Float> deltas) {
        double gcd = 0;
        for (float d : deltas) {
            double val = Math.abs(d);
            // Near-zero deltas are skipped so a still pitch does not collapse the GCD; if every
            // delta is that small the result stays 0 and fails the gcd > 0 test.
            if (val < 0.0001) continue;
            gcd = gcd == 0 ? val : MathUtil.gcd(gcd, val);
        }
        return gcd;
    }
}
