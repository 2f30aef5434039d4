// Stand-in for Bukkit's BoundingBox: an axis-aligned box with the ray test the server's ray traces use.
package org.bukkit.util;

import org.bukkit.block.BlockFace;

public class BoundingBox {
    private final double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }
    public double getMinX() { return minX; }
    public double getMinY() { return minY; }
    public double getMinZ() { return minZ; }
    public double getMaxX() { return maxX; }
    public double getMaxY() { return maxY; }
    public double getMaxZ() { return maxZ; }

    // Slab method: the first point where the ray enters the box within maxDistance, or null.
    public RayTraceResult rayTrace(Vector start, Vector direction, double maxDistance) {
        // Bukkit rejects a zero-length direction or a negative maxDistance with
        // IllegalArgumentException; neither is checked here, and a zero direction normalizes to
        // NaN.
        Vector d = direction.clone().normalize();
        double[] o = {start.getX(), start.getY(), start.getZ()}, dir = {d.getX(), d.getY(), d.getZ()};
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ};
        double tMin = 0, tMax = maxDistance;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(dir[i]) < 1e-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return null;
                continue;
            }
            double t1 = (lo[i] - o[i]) / dir[i], t2 = (hi[i] - o[i]) / dir[i];
            if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
            if (t1 > tMin) { tMin = t1; axis = i; }
            tMax = Math.min(tMax, t2);
            if (tMin > tMax) return null;
        }
        BlockFace face = switch (axis) {
            case 0 -> dir[0] > 0 ? BlockFace.WEST : BlockFace.EAST;
            case 1 -> dir[1] > 0 ? BlockFace.DOWN : BlockFace.UP;
            case 2 -> dir[2] > 0 ? BlockFace.NORTH : BlockFace.SOUTH;
            default -> null; // the ray starts inside the box
        };
        return new RayTraceResult(start.clone().add(d.multiply(tMin)), null, face);
    }
}
