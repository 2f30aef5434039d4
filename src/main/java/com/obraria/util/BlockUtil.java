package com.obraria.util;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;

/**
 * Reads the world's real blocks around a position (the packet's position, not the player's
 * stored one). The player's box is 0.6 wide (0.3 each side of x and z) and 1.8 tall.
 */
public final class BlockUtil {

    /** Blocks searched below the feet by getDistanceToGround; also its result when none is found. */
    private static final int GROUND_SEARCH_DEPTH = 32;
    /** Touching faces and float noise smaller than this do not count as an overlap. */
    private static final double EPS = 1.0E-3;

    private BlockUtil() {}

    /** Water or lava in the feet or head block; never looks below the feet. */
    public static boolean isInLiquid(Location loc) {
        return isLiquid(type(loc, 0)) || isLiquid(type(loc, 1));
    }

    public static boolean isInWeb(Location loc) {
        return type(loc, 0) == Material.COBWEB || type(loc, 1) == Material.COBWEB;
    }

    public static boolean isInBubbleColumn(Location loc) {
        return type(loc, 0) == Material.BUBBLE_COLUMN || type(loc, 1) == Material.BUBBLE_COLUMN;
    }

    /** Any ice just under the feet or up to a block below. */
    public static boolean isOnIce(Location loc) {
        return isIce(type(loc, -0.1)) || isIce(type(loc, -1));
    }

    public static boolean isOnSlime(Location loc) {
        return type(loc, -0.1) == Material.SLIME_BLOCK;
    }

    /** The honey block is lower than a full block, so the feet block counts too. */
    public static boolean isOnHoney(Location loc) {
        return type(loc, 0) == Material.HONEY_BLOCK || type(loc, -0.1) == Material.HONEY_BLOCK;
    }

    /** Powder snow in the feet block or just under the feet. */
    public static boolean isOnPowderSnow(Location loc) {
        return type(loc, 0) == Material.POWDER_SNOW || type(loc, -0.1) == Material.POWDER_SNOW;
    }

    /** A bed in the feet block or within half a block below the feet. */
    public static boolean isOnBed(Location loc) {
        return isBed(type(loc, 0)) || isBed(type(loc, -0.5));
    }

    /** Ladder, vines, scaffolding and the like at the feet. */
    public static boolean isClimbable(Location loc) {
        Material m = type(loc, 0);
        return m != null && Tag.CLIMBABLE.isTagged(m);
    }

    /**
     * Drop from loc's y to the highest collidable block top under the footprint (a slab top is
     * 0.5 into its block). Standing on something gives 0; nothing within GROUND_SEARCH_DEPTH
     * blocks gives GROUND_SEARCH_DEPTH.
     */
    public static double getDistanceToGround(Player player, Location loc) {
        World w = loc.getWorld() != null ? loc.getWorld() : player.getWorld();
        double y = loc.getY();
        int top = floor(y + EPS);
        double best = Double.NaN;
        for (int bx = floor(loc.getX() - 0.3); bx <= floor(loc.getX() + 0.3); bx++) {
            for (int bz = floor(loc.getZ() - 0.3); bz <= floor(loc.getZ() + 0.3); bz++) {
                for (int by = top; by >= top - GROUND_SEARCH_DEPTH; by--) {
                    Block b = w.getBlockAt(bx, by, bz);
                    if (b.isPassable()) continue;
                    double blockTop = b.getBoundingBox().getMaxY();
                    // A block reaching above the feet is beside or inside the player, not under.
                    if (blockTop > y + EPS) continue;
                    if (Double.isNaN(best) || blockTop > best) best = blockTop;
                    break;
                }
            }
        }
        if (Double.isNaN(best)) return GROUND_SEARCH_DEPTH;
        return y - best < EPS ? 0 : y - best;
    }

    /** Any water in the cube of the given radius around loc, below included. */
    public static boolean isNearWater(Location loc, double radius) {
        World w = loc.getWorld();
        if (w == null) return false;
        for (int bx = floor(loc.getX() - radius); bx <= floor(loc.getX() + radius); bx++)
            for (int by = floor(loc.getY() - radius); by <= floor(loc.getY() + radius); by++)
                for (int bz = floor(loc.getZ() - radius); bz <= floor(loc.getZ() + radius); bz++)
                    if (w.getBlockAt(bx, by, bz).getType() == Material.WATER) return true;
        return false;
    }

    /** A solid block within 0.1 of the hitbox's sides, between feet and head height. */
    public static boolean isNearWall(Location loc) {
        double x = loc.getX(), y = loc.getY(), z = loc.getZ();
        return collides(loc.getWorld(), x - 0.4, y + 0.1, z - 0.4, x + 0.4, y + 1.7, z + 0.4);
    }

    /** A solid block over the footprint from the head (y + 1.8) up to dist above it. */
    public static boolean hasCeiling(Location loc, double dist) {
        double x = loc.getX(), y = loc.getY() + 1.8, z = loc.getZ();
        return collides(loc.getWorld(), x - 0.3, y, z - 0.3, x + 0.3, y + dist, z + 0.3);
    }

    /** The box (halfWidth each side, height up from the feet) overlaps a block; standing on one does not count. */
    public static boolean isInsideSolidBlock(Location loc, double halfWidth, double height) {
        double x = loc.getX(), y = loc.getY(), z = loc.getZ();
        return collides(loc.getWorld(), x - halfWidth, y, z - halfWidth, x + halfWidth, y + height, z + halfWidth);
    }

    /** Water or lava in the block at loc or in any block down to depth below it. */
    public static boolean isLiquidBelow(Location loc, double depth) {
        World w = loc.getWorld();
        if (w == null) return false;
        for (int by = floor(loc.getY()); by >= floor(loc.getY() - depth); by--)
            if (isLiquid(w.getBlockAt(floor(loc.getX()), by, floor(loc.getZ())).getType())) return true;
        return false;
    }

    /**
     * True when a non-passable block's collision box overlaps the given box by more than EPS.
     * The layer below is read too, since fences and walls reach 1.5 blocks up.
     */
    private static boolean collides(World w, double minX, double minY, double minZ,
                                    double maxX, double maxY, double maxZ) {
        if (w == null) return false;
        for (int bx = floor(minX); bx <= floor(maxX); bx++)
            for (int by = floor(minY) - 1; by <= floor(maxY); by++)
                for (int bz = floor(minZ); bz <= floor(maxZ); bz++) {
                    Block b = w.getBlockAt(bx, by, bz);
                    if (b.isPassable()) continue;
                    BoundingBox bb = b.getBoundingBox();
                    if (bb.getMinX() < maxX - EPS && bb.getMaxX() > minX + EPS
                            && bb.getMinY() < maxY - EPS && bb.getMaxY() > minY + EPS
                            && bb.getMinZ() < maxZ - EPS && bb.getMaxZ() > minZ + EPS) return true;
                }
        return false;
    }

    /** Type of the block dy above loc's feet, or null without a world. */
    private static Material type(Location loc, double dy) {
        World w = loc.getWorld();
        if (w == null) return null;
        return w.getBlockAt(floor(loc.getX()), floor(loc.getY() + dy), floor(loc.getZ())).getType();
    }

    private static int floor(double v) { return (int) Math.floor(v); }

    private static boolean isLiquid(Material m) { return m == Material.WATER || m == Material.LAVA; }

    private static boolean isIce(Material m) {
        return m == Material.ICE || m == Material.PACKED_ICE || m == Material.BLUE_ICE || m == Material.FROSTED_ICE;
    }

    private static boolean isBed(Material m) { return m != null && m.name().endsWith("_BED"); }
}
