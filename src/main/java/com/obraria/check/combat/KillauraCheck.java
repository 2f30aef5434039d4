package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.SpearUtil;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.util.Vector;

/**
 * Killaura (3 tiers):
 *   A) Multi-target per tick
 *   B) Attack angle (configurable tolerance; ping compensation)
 *   C) Target-switch angle jump with no rotation: switching between two
 *      players more than 35 degrees apart while the rotation moved less
 *      than 5 degrees on both axes.
 *
 * False-positive barriers:
 *   - Multi-target needs a streak of 6 (8 with a spear); sword and spear
 *     hits count with a lower weight.
 *   - Targets within 2 blocks are not checked for attack angle.
 *   - The target-switch check only runs for player targets when a single
 *     entity was attacked this tick, and needs a streak of 3.
 *   - Any rotation of 5 degrees or more during a target switch drains
 *     the streak counter.
 */
public class KillauraCheck extends Check {

    public KillauraCheck(ParagonPlugin plugin) {
        super(plugin);
    }

    @Override
    public String getName() {
        return "killaura";
    }

    @Override
    public String getDisplayName() {
        return "Killaura";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.COMBAT;
    }

    public void handle(ParagonPlayer pp, EntityDamageByEntityEvent event) {
        Entity target = event.getEntity();

        // --- A) Multi-target ---
        if (config.isMultiTargetDetection()) {
            int attacked = pp.getAttackedThisTick().size();
            boolean spear = false;
            try {
                spear = SpearUtil.isHoldingSpear(pp.getPlayer());
            } catch (Exception ignored) {}
            int need = spear ? 8 : 6;

            if (attacked > 1) {
                // Only the first multi-target hit of a tick counts; further hits in the same tick
                // add nothing.
                if (pp.getLastAttackTick() != pp.getLastMultiTick()) {
                    pp.setLastMultiTick(pp.getLastAttackTick());
                    // Swords and spears can legitimately hit several entities, so they add 1;
                    // anything else adds 2, reaching 6 after three multi-target ticks.
                    int weight = (sweepCapable(pp) || spear) ? 1 : 2;
                    int v = pp.addBuffer("killaura_multi", weight);
                    // The buffer is reset only when flag returns true; otherwise it keeps its
                    // value and the next multi-target tick can try again.
                    if (v >= need && flag(pp, 3, "A multiTarget entities=" + attacked
                            + " streak=" + v + (spear ? " spear" : ""))) {
                        pp.setBuffer("killaura_multi", 0);
                    }
                }
            } else {
                // A single-target hit drains 1.
                pp.addBuffer("killaura_multi", -1);
            }
        }

        // --- C) Target-switch angle jump with frozen rotation ---
        // Triggers if we hit a DIFFERENT player than our previous hit,
        // the angular jump between the two targets is large (>35 deg),
        // AND our rotation barely moved (<5 deg).
        Entity lastTarget = pp.getLastAttackedEntity();
        // Only player-to-player switches, and only when this tick had at most one attacked entity,
        // so multi-target ticks never feed this counter.
        if (lastTarget != null && lastTarget != target
                && target instanceof Player && lastTarget instanceof Player
                && pp.getAttackedThisTick().size() <= 1) {
            // Angle between the previous target and the new target,
            // seen from the player's position.
            double angleBetweenTargets = angleBetweenFromPlayer(pp, lastTarget, target);
            // Switches of 35 degrees or less leave the norot buffer unchanged.
            if (angleBetweenTargets > 35.0) {
                // Yaw is wrapped so a turn across the seam counts as small: 179 minus -179 is 358,
                // wrapped to -2, giving 2 degrees.
                float yawDelta = Math.abs(wrapDegrees(pp.getYaw() - pp.getLastAttackYaw()));
                float pitchDelta = Math.abs(pp.getPitch() - pp.getLastAttackPitch());
                if (yawDelta < 5.0f && pitchDelta < 5.0f) {
                    pp.addBuffer("killaura_norot", 1);
                    if (pp.getBuffer("killaura_norot") >= 3 && flag(pp, 4, String.format(
                            "C targetSwitch=%.1f yawMoved=%.1f pitchMoved=%.1f streak=%d",
                            angleBetweenTargets, yawDelta, pitchDelta, pp.getBuffer("killaura_norot")))) {
                        pp.setBuffer("killaura_norot", 0);
                    }
                } else {
                    pp.addBuffer("killaura_norot", -1);
                }
            }
        }
        // Stored after the switch check and before the angle check, so every hit updates the
        // baseline even when the angle check returns early. The target itself is stored by
        // CheckManager after all hit checks, so later checks still see the previous one.
        pp.setLastAttackYaw(pp.getYaw());
        pp.setLastAttackPitch(pp.getPitch());

        // --- B) Attack angle ---
        if (target.getLocation().distanceSquared(pp.getPlayer().getLocation()) < 4) return;

        // Targets within 2 blocks (squared distance under 4) leave the angle buffer unchanged.
        Vector playerDir = pp.getPlayer().getLocation().getDirection();
        playerDir.setY(0);
        // Y is dropped so only horizontal facing counts; looking nearly straight up or down leaves
        // almost no horizontal direction, so the check stops.
        if (playerDir.lengthSquared() <= 0.001) return;
        playerDir.normalize();

        Vector toTarget = target.getLocation().toVector()
                .subtract(pp.getPlayer().getLocation().toVector());
        toTarget.setY(0);
        // A target almost directly above or below has no usable horizontal direction; this also
        // avoids normalizing a zero vector.
        if (toTarget.lengthSquared() <= 0.01) return;
        toTarget.normalize();

        // Rounding can push the dot product slightly past ±1, where acos returns NaN; clamping
        // keeps the angle finite.
        double dot = Math.max(-1.0, Math.min(1.0, playerDir.dot(toTarget)));
        double angle = Math.toDegrees(Math.acos(dot));

        double maxAngle = config.getMaxAttackAngle();
        if (angle > maxAngle) {
            // Each 50ms of ping adds 3 degrees: at 100ms ping the limit rises by 6, and it never
            // exceeds 120.
            double maxWithLeniency = maxAngle + (pp.getPing() / 50.0) * 3.0;
            maxWithLeniency = Math.min(maxWithLeniency, 120.0);
            if (angle > maxWithLeniency) {
                pp.addBuffer("killaura_angle", 1);
                if (pp.getBuffer("killaura_angle") >= 5 && flag(pp, 3, String.format("B angle=%.1f max=%.1f streak=%d",
                        angle, maxWithLeniency, pp.getBuffer("killaura_angle")))) {
                    pp.setBuffer("killaura_angle", 0);
                }
            } else {
                // Within the ping leniency the hit still drains the streak.
                pp.addBuffer("killaura_angle", -1);
            }
        } else {
            pp.addBuffer("killaura_angle", -1);
        }
    }

    /**
     * Any material whose name ends in _SWORD counts; if reading the held item throws, it is
     * treated as a sword, giving the lower weight.
     */
    private boolean sweepCapable(ParagonPlayer pp) {
        try {
            Material held = pp.getPlayer().getInventory().getItemInMainHand().getType();
            return held.name().endsWith("_SWORD");
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Horizontal angle from 0 to 180 between the two targets; returns 0 when either is within 0.1
     * blocks horizontally, which never passes the 35-degree test.
     */
    private double angleBetweenFromPlayer(ParagonPlayer pp, Entity a, Entity b) {
        Vector origin = pp.getPlayer().getLocation().toVector();
        Vector toA = a.getLocation().toVector().subtract(origin);
        Vector toB = b.getLocation().toVector().subtract(origin);
        toA.setY(0); toB.setY(0);
        if (toA.lengthSquared() < 0.01 || toB.lengthSquared() < 0.01) return 0;
        toA.normalize(); toB.normalize();
        double dot = Math.max(-1.0, Math.min(1.0, toA.dot(toB)));
        return Math.toDegrees(Math.acos(dot));
    }

    /**
     * Maps an angle to -180..180; the loops handle values more than one turn away.
     */
    private float wrapDegrees(float angle) {
        while (angle > 180.0f) angle -= 360.0f;
        while (angle < -180.0f) angle += 360.0f;
        return angle;
    }
}
