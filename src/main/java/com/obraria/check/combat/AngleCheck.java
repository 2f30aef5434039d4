/*
 * On a damage event, measures the horizontal angle between where the attacker faces and where the
 * victim stands. Hits beyond a configured maximum plus ping leniency are counted. A per-player
 * "angle" buffer adds one per wide hit and subtracts one otherwise; at four it flags and resets.
 */
package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.util.Vector;

/**
 * Flags hits on targets at a large horizontal angle from the player's facing direction.
 */
public class AngleCheck extends Check {

    public AngleCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "angle"; }
    @Override public String getDisplayName() { return "Angle"; }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handle(ParagonPlayer pp, EntityDamageByEntityEvent event) {
        Entity target = event.getEntity();

        // Safety: if target is very close, bbox overlap may interfere; skip
        if (target.getLocation().distanceSquared(pp.getPlayer().getLocation()) < 6) return;

        // Y is zeroed on both vectors so only yaw matters; looking straight up or down leaves a
        // near-zero horizontal direction, and the hit is skipped.
        Vector playerDir = pp.getPlayer().getLocation().getDirection();
        playerDir.setY(0);
        if (playerDir.lengthSquared() < 0.001) return;
        playerDir.normalize();

        Vector toTarget = target.getLocation().toVector().subtract(
                pp.getPlayer().getLocation().toVector());
        toTarget.setY(0);
        if (toTarget.lengthSquared() < 0.01) return;
        toTarget.normalize();

        // Angle between facing direction and direction to target
        double dot = Math.max(-1.0, Math.min(1.0, playerDir.dot(toTarget)));
        // The dot product is clamped first because rounding can push it just past ±1, where acos
        // returns NaN.
        double angle = Math.toDegrees(Math.acos(dot));

        double maxAngle = config.getMaxBehindAngle();

        // Example: 100 ms ping adds 6 degrees; the leniency reaches its 20 degree cap at about 334
        // ms.
        double leniency = Math.min(20.0, (pp.getPing() / 50.0) * 3.0);
        double effectiveMax = maxAngle + leniency;

        if (angle > effectiveMax) {
            pp.addBuffer("angle", 1);
            if (pp.getBuffer("angle") >= 4) {
                flag(pp, 3, String.format("A angle=%.1f max=%.1f ping=%dms streak=%d",
                        angle, effectiveMax, pp.getPing(), pp.getBuffer("angle")));
                pp.setBuffer("angle", 0);
            }
        } else {
            pp.addBuffer("angle", -1);
        }
    }
}
