package com.obraria.xray;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Shared ray-trace visibility primitive.
 */
public final class VisibilityChecker {

    private VisibilityChecker() {
    }

    /**
     * Returns true if a ray from the given eye position reaches the block at {@code block}.
     * Missing arguments or an unloaded chunk count as visible.
     */
    public static boolean isVisible(World world, Vector eye, Location block) {
        return isVisible(world, eye, block, null);
    }

    /**
     * As {@link #isVisible(World, Vector, Location)} but, when {@code lookDir} is non-null, also
     * retries from a start point 4 blocks behind and 2 blocks ahead of the eye along that direction.
     */
    public static boolean isVisible(World world, Vector eye, Location block, Vector lookDir) {
        if (world == null || eye == null || block == null) return true; // cannot check -> assume visible
        // The >> 4 shift gives the chunk coordinate and floors negatives: block x = -1 is chunk
        // -1, and x = 17 is chunk 1.
        int bx = block.getBlockX(), bz = block.getBlockZ();
        if (!world.isChunkLoaded(bx >> 4, bz >> 4)) return true; // don't load chunks; assume visible
        Location eyeLoc = new Location(world, eye.getX(), eye.getY(), eye.getZ());
        // Pass 1: straight from the eye.
        if (rayReaches(eyeLoc, block)) return true;
        // Pass 2: with a look direction, try starts shifted behind and ahead of the eye.
        if (lookDir != null && lookDir.lengthSquared() > 1.0E-3D) {
            Vector l = lookDir.clone().normalize();
            Vector behind = eye.clone().subtract(l.clone().multiply(4.0));
            if (rayReaches(new Location(world, behind.getX(), behind.getY(), behind.getZ()), block)) return true;
            Vector ahead = eye.clone().add(l.clone().multiply(2.0));
            if (rayReaches(new Location(world, ahead.getX(), ahead.getY(), ahead.getZ()), block)) return true;
        }
        return false;
    }

    /**
     * Traces rays to nine sample points on the target block (center and near the eight corners).
     * True if any ray is unobstructed or first hits the target block itself.
     */
    private static boolean rayReaches(Location eye, Location block) {
        // Center + 8 near-corner samples (9 samples).
        double[][] p = {
                {0.5, 0.5, 0.5},
                {0.05, 0.05, 0.05}, {0.95, 0.05, 0.05}, {0.05, 0.95, 0.05}, {0.95, 0.95, 0.05},
                {0.05, 0.05, 0.95}, {0.95, 0.05, 0.95}, {0.05, 0.95, 0.95}, {0.95, 0.95, 0.95},
        };
        int bx = block.getBlockX(), by = block.getBlockY(), bz = block.getBlockZ();
        for (double[] s : p) {
            Vector target = new Vector(bx + s[0], by + s[1], bz + s[2]);
            Vector d = target.clone().subtract(eye.toVector());
            double dist = d.length();
            // An eye within 1 mm of a sample counts as visible, which also avoids normalizing a
            // zero vector.
            if (dist < 1.0e-3D) return true;
            // Samples beyond 128 blocks are skipped; if all nine are skipped, the block counts as
            // not visible.
            if (dist > 128D) continue;
            Vector dir = d.normalize();
            RayTraceResult r;
            try {
                // Fluids are ignored and passable blocks are skipped, so only solid blocks can
                // obstruct.
                r = eye.getWorld().rayTraceBlocks(eye, dir, dist, FluidCollisionMode.NEVER, true);
            } catch (Exception e) {
                // A trace failure counts as visible, like the other cases that can't be checked.
                return true;
            }
            if (r == null || r.getHitBlock() == null) return true; // clear view of target
            Block hit = r.getHitBlock();
            // Hitting the target block itself means the ray reached it.
            if (hit.getX() == bx && hit.getY() == by && hit.getZ() == bz) return true;
        }
        return false;
    }

    /**
     * True if any of the 6 neighbors is a non-occluding block (e.g. air, water, transparent blocks).
     * An unloaded neighbor chunk or a lookup error returns false.
     * @return true if the block at (x,y,z) has a non-occluding neighbor; false otherwise.
     */
    public static boolean isExposedToAir(World world, int x, int y, int z) {
        int[][] off = {
                {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}
        };
        for (int[] o : off) {
            int nx = x + o[0], ny = y + o[1], nz = z + o[2];
            // An unloaded neighbor chunk returns false at once, even if a later neighbor would
            // have been exposed.
            if (!world.isChunkLoaded(nx >> 4, nz >> 4)) return false;
            try {
                if (!world.getBlockAt(nx, ny, nz).getType().isOccluding()) return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
