package com.obraria.detection;

import com.obraria.ParagonPlugin;
import com.obraria.player.ParagonPlayer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;

/**
 * Attack validation with lag compensation.
 *
 * The target's box is tested at its current position and, for players with a tracked position
 * history, moved to each of its recent positions, so a hit the attacker saw on a lagging screen
 * still counts. Boxes are kept as {minX, minY, minZ, maxX, maxY, maxZ}.
 */
public class HitValidation {

    /** Distance from the attacker's eye to the nearest point of the target's current box. */
    public static double getAttackDistance(Player attacker, Entity target) {
        return ReachCalculator.calculateReach(attacker, target);
    }

    /**
     * Position-history steps to look back for this ping: one per 50 ms plus one, capped by
     * lag-compensation.position-history-ticks. 120 ms gives 3.
     */
    public static int backtrackTicksFor(int ping) {
        ParagonPlugin plugin = ParagonPlugin.getInstance();
        int cap = plugin != null ? plugin.getParagonConfig().getPositionHistoryTicks() : 20;
        return Math.max(0, Math.min(Math.max(0, ping) / 50 + 1, cap));
    }

    /**
     * The smallest eye-to-box distance over the current box and the backtracked ones. Returns 0
     * (never flags) if even the current distance cannot be read.
     */
    public static double getBestAttackDistance(Player attacker, Entity target, ParagonPlayer targetPp, int backtrackTicks) {
        try {
            double best = getAttackDistance(attacker, target);
            Location eye = attacker.getEyeLocation();
            double[] e = {eye.getX(), eye.getY(), eye.getZ()};
            List<double[]> boxes = boxes(target, targetPp, backtrackTicks, 0);
            // Index 0 is the current box, already measured above.
            for (int i = 1; i < boxes.size(); i++) best = Math.min(best, distance(e, boxes.get(i)));
            return best;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Whether the look ray from the attacker's eye, within maxDistance, meets the target's box
     * grown by tolerance, at its current or any backtracked position, for either the current or
     * the previous packet rotation. An eye inside the box is a hit; so is any failure.
     */
    public static boolean rayHitsWithFullCompensation(Player attacker, Entity target, ParagonPlayer attackerPp,
                                                      ParagonPlayer targetPp, double maxDistance,
                                                      double tolerance, int backtrackTicks) {
        try {
            Location eye = attacker.getEyeLocation();
            double[] e = {eye.getX(), eye.getY(), eye.getZ()};
            float[][] rotations = attackerPp == null
                    ? new float[][] {{eye.getYaw(), eye.getPitch()}}
                    : new float[][] {{attackerPp.getYaw(), attackerPp.getPitch()},
                                     {attackerPp.getLastYaw(), attackerPp.getLastPitch()}};
            List<double[]> boxes = boxes(target, targetPp, backtrackTicks, tolerance);
            for (float[] rot : rotations) {
                double yaw = Math.toRadians(rot[0]), pitch = Math.toRadians(rot[1]);
                double[] dir = {-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)};
                for (double[] box : boxes) if (rayHits(e, dir, box, maxDistance)) return true;
            }
            return false;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * The target's box grown by grow on each side, then copies moved to the newest backtrackTicks
     * history positions (newest first). A history that cannot be read adds nothing.
     */
    private static List<double[]> boxes(Entity target, ParagonPlayer targetPp, int backtrackTicks, double grow) {
        BoundingBox bb = target.getBoundingBox();
        double[] cur = {bb.getMinX() - grow, bb.getMinY() - grow, bb.getMinZ() - grow,
                bb.getMaxX() + grow, bb.getMaxY() + grow, bb.getMaxZ() + grow};
        List<double[]> out = new ArrayList<>();
        out.add(cur);
        if (targetPp == null || backtrackTicks <= 0) return out;
        try {
            Location at = target.getLocation();
            List<Location> hist = new ArrayList<>(targetPp.getPositionHistory());
            for (int i = hist.size() - 1, n = 0; i >= 0 && n < backtrackTicks; i--, n++) {
                Location h = hist.get(i);
                if (h == null || h.getWorld() != at.getWorld()) continue;
                double dx = h.getX() - at.getX(), dy = h.getY() - at.getY(), dz = h.getZ() - at.getZ();
                out.add(new double[] {cur[0] + dx, cur[1] + dy, cur[2] + dz, cur[3] + dx, cur[4] + dy, cur[5] + dz});
            }
        } catch (Exception ignored) {}
        return out;
    }

    private static double distance(double[] p, double[] box) {
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            double d = p[i] - Math.max(box[i], Math.min(p[i], box[i + 3]));
            sum += d * d;
        }
        return Math.sqrt(sum);
    }

    /** Slab test: the ray from o along the unit vector d enters the box within max (or starts in it). */
    private static boolean rayHits(double[] o, double[] d, double[] box, double max) {
        double near = 0, far = max;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < box[i] || o[i] > box[i + 3]) return false;
                continue;
            }
            double t1 = (box[i] - o[i]) / d[i], t2 = (box[i + 3] - o[i]) / d[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return false;
        }
        return true;
    }
}
