package com.obraria.detection;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * REACH CALCULATOR
 *
 * Calculates the exact 3D distance between an attacker's eye position and
 * the nearest point on the target entity's bounding box.
 *
 * COORDINATE SYSTEM NOTE:
 *   - attacker.getEyeLocation() returns Y at the eye
 *   - target.getBoundingBox() returns world-space absolute coords
 *   - the eye is clamped to the AABB in world space
 *   - Both are in the same world-space frame — no offset needed
 */
public class ReachCalculator {

    /**
     * Calculates the distance from the attacker's eye position to the closest
     * point on the target's bounding box. This approximates vanilla reach
     * without performing a full raycast.
     *
     * @param attacker The attacking player
     * @param target The target entity
     * @return The effective reach distance in blocks
     */
    public static double calculateReach(Player attacker, Entity target) {
        Vector eyePos = attacker.getEyeLocation().toVector();
        BoundingBox targetBox = target.getBoundingBox();

        // Find the closest point on the target's bounding box to the eye position.
        // We skip the ray and test directly against the AABB (no angle assumption).
        double closestX = Math.max(targetBox.getMinX(), Math.min(eyePos.getX(), targetBox.getMaxX()));
        double closestY = Math.max(targetBox.getMinY(), Math.min(eyePos.getY(), targetBox.getMaxY()));
        double closestZ = Math.max(targetBox.getMinZ(), Math.min(eyePos.getZ(), targetBox.getMaxZ()));

        Vector closest = new Vector(closestX, closestY, closestZ);
        // Example: eye at x=0, box x from 2.7 to 3.3, with y and z inside the box, gives a reach
        // of 2.7.
        return eyePos.distance(closest);
    }

    /**
     * Calculates the maximum allowed reach given the player's ping.
     *
     * Higher ping means the server's view of positions lags behind. We add a
     * configurable per-50ms leniency to absorb this.
     *
     * @param baseReach The base allowed reach
     * @param pingMs Player's ping in milliseconds
     * @param leniencyPer50ms Extra blocks allowed per 50ms of ping
     * @return The ping-adjusted maximum allowed reach
     */
    public static double getMaxAllowedReach(double baseReach, int pingMs, double leniencyPer50ms) {
        // Leniency grows linearly with ping. Example: 150 ms at 0.1 per 50 ms adds 0.3. A ping of
        // 0 adds nothing, and a negative ping lowers the limit.
        double pingLeniency = (pingMs / 50.0) * leniencyPer50ms;
        return baseReach + pingLeniency;
    }
}
